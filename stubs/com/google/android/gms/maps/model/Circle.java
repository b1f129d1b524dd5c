// Stand-in for Google Maps (com.google.android.gms.maps.model.Circle): a circle held by a GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;
    private final Runnable onChange;
    private boolean removed;

    /** Made by GoogleMap.addCircle; onChange redraws the map and removes the circle once removed. */
    public Circle(CircleOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public CircleOptions getOptions() {
        return options;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
