// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi).
// The device's location comes from the system property "standin.location" ("lat,lng", e.g.
// "40.4168,-3.7038"); without it, or before the client is connected, getLastLocation answers null.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public static final String LOCATION_PROPERTY = "standin.location";

    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) return null;
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting == null || !setting.contains(",")) return null;
        String[] parts = setting.split(",");
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
