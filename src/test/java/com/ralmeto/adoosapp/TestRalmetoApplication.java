package com.ralmeto.adoosapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderApi;

import java.io.IOException;

/**
 * The application of the start and the tests (robolectric.properties): before RalmetoApplication.onCreate
 * sends its first request, it starts the backend stand-in and points the app's settings at it, and it gives
 * the host's device the location that the fused-location stand-in reads from "standin.location", and the
 * Play services package that a phone has, which the item page's map asks for.
 */
public class TestRalmetoApplication extends RalmetoApplication {

    @Override
    public void onCreate() {
        try {
            AppTestSupport.startBackend();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String setting = System.getProperty(FusedLocationProviderApi.LOCATION_PROPERTY);
        if (setting != null && setting.contains(",")) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(setting.split(",")[0].trim()));
            location.setLongitude(Double.parseDouble(setting.split(",")[1].trim()));
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 10298000;
        shadowOf(getPackageManager()).installPackage(playServices);
        super.onCreate();
    }
}
