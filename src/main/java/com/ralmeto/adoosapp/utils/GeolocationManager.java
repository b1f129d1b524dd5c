package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.models.Item;

/**
 * The locations the searches use: the device's location (the newest last-known fix of the
 * location providers, kept until cleared) and the "mock" location the user picked in the filters
 * (preferences "latitude"/"longitude", in use while "is_mock_location" is set).
 */
public enum GeolocationManager {
    INSTANCE;

    private Location lastActualLocation;

    /**
     * The device's location, or null when there is none or no location permission.
     */
    public Location getActualLocation() {
        if (lastActualLocation == null) {
            lastActualLocation = readDeviceLocation();
        }
        return lastActualLocation;
    }

    /**
     * Forgets the device location so the next call reads it again.
     */
    public void clearLastActualLocation() {
        lastActualLocation = null;
    }

    /**
     * The location picked by the user, or null when none was stored.
     */
    public Location getMockLocation() {
        SecurePreferences prefs = PreferencesManager.INSTANCE.read();
        if (!prefs.contains("latitude") || !prefs.contains("longitude")) {
            return null;
        }
        Location location = new Location("mock");
        location.setLatitude(prefs.getFloat("latitude", 0));
        location.setLongitude(prefs.getFloat("longitude", 0));
        return location;
    }

    /**
     * The location in use: the mock location while "is_mock_location" is set, else the device's.
     */
    public Location getLastLocation() {
        Location mock = getMockLocation();
        if (PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false) && mock != null) {
            return mock;
        }
        return getActualLocation();
    }

    /**
     * Distance from the location in use to the item, or null when either is unknown.
     */
    public Float getDistanceToItemInMeters(Item item) {
        Location from = getLastLocation();
        if (from == null || item == null || item.getLat() == null || item.getLong() == null) {
            return null;
        }
        try {
            float[] results = new float[1];
            Location.distanceBetween(from.getLatitude(), from.getLongitude(),
                    Double.parseDouble(item.getLat()), Double.parseDouble(item.getLong()), results);
            return results[0];
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Location readDeviceLocation() {
        LocationManager manager = (LocationManager) RalmetoApplication.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return best;
    }
}
