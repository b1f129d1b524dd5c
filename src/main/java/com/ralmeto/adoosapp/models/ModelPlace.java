package com.ralmeto.adoosapp.models;

/**
 * A place in the location picker (a geocoder result or a recently used place), stored with Gson.
 */
public class ModelPlace {

    private String description;
    private String locality;
    private double latitude;
    private double longitude;
    private boolean myLocation;

    public ModelPlace(String description, String locality, double latitude, double longitude, boolean myLocation) {
        this.description = description;
        this.locality = locality;
        this.latitude = latitude;
        this.longitude = longitude;
        this.myLocation = myLocation;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
