// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, zoom, 0, 0);
            }
        };
    }

    /** Centres the bounds and picks the largest zoom at which they fit inside padding pixels. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) east += 1;
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
                int[] p = map.getPadding();
                double w = map.getView().getWidth() - p[0] - p[2] - 2.0 * padding;
                double h = map.getView().getHeight() - p[1] - p[3] - 2.0 * padding;
                float zoom = map.getCameraPosition().zoom;
                // When no room is left (a view not yet laid out, or padding too large), this stub
                // keeps the current zoom, whereas Google Maps throws IllegalStateException before
                // the map is laid out.
                if (w > 0 && h > 0) {
                    double unit = Projection.scale(map, 0);
                    double fit = Math.min(w / Math.max((east - west) * unit, 1e-9), h / Math.max((south - north) * unit, 1e-9));
                    zoom = (float) (Math.log(fit) / Math.log(2));
                }
                return new CameraPosition(center, zoom, 0, 0);
            }
        };
    }
}
