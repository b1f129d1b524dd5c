// Stand-in for Google Maps (com.google.android.gms.maps.model.MarkerOptions).
package com.google.android.gms.maps.model;

/**
 * Keeps only position, title and alpha, a subset of Google Maps' options.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private float alpha = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public float getAlpha() {
        return alpha;
    }
}
