// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker held by a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private final Runnable onChange;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by GoogleMap.addMarker; onChange redraws the map and removes the marker once removed. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public float getAlpha() {
        return options.getAlpha();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
