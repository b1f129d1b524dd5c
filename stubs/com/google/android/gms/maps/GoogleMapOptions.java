// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMapOptions).
package com.google.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMapOptions {

    private boolean liteMode;
    private CameraPosition camera;
    private boolean mapToolbarEnabled = true;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    public boolean getLiteMode() {
        return liteMode;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public boolean getMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    /**
     * This stub saves only lite mode, the toolbar flag and camera target and zoom, dropping
     * bearing and tilt, whereas Google Maps' GoogleMapOptions is Parcelable and keeps the whole
     * CameraPosition.
     */
    Bundle toBundle() {
        Bundle b = new Bundle();
        b.putBoolean("liteMode", liteMode);
        b.putBoolean("mapToolbarEnabled", mapToolbarEnabled);
        if (camera != null) {
            b.putDouble("lat", camera.target.latitude);
            b.putDouble("lng", camera.target.longitude);
            b.putFloat("zoom", camera.zoom);
        }
        return b;
    }

    static GoogleMapOptions fromBundle(Bundle b) {
        GoogleMapOptions options = new GoogleMapOptions();
        if (b == null) return options;
        options.liteMode = b.getBoolean("liteMode");
        options.mapToolbarEnabled = b.getBoolean("mapToolbarEnabled", true);
        if (b.containsKey("lat")) {
            options.camera = new CameraPosition(new LatLng(b.getDouble("lat"), b.getDouble("lng")), b.getFloat("zoom"), 0, 0);
        }
        return options;
    }
}
