/*
 * doInBackground asks Geocoder for at most one address and joins its lines. onPostExecute sets
 * that text as the marker's title when there is one and adds the marker on the main thread either
 * way.
 */
package com.ralmeto.adoosapp.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Looks up the address of a point off the main thread, titles the marker with it and adds the
 * marker to the map.
 */
public class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {

    private final Context context;
    private final GoogleMap map;
    private final MarkerOptions markerOptions;

    public ReverseGeocodingTask(Context context, GoogleMap map, MarkerOptions markerOptions) {
        // Application context, so the task holds no activity.
        this.context = context.getApplicationContext();
        this.map = map;
        this.markerOptions = markerOptions;
    }

    @Override
    protected String doInBackground(LatLng... params) {
        LatLng latLng = params[0];
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                // The bound is inclusive. With no lines, getMaxAddressLineIndex is -1, the loop
                // never runs and the title becomes "". Two lines give "1 Main St, Springfield".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        text.append(", ");
                    }
                    text.append(address.getAddressLine(i));
                }
                return text.toString();
            }
        } catch (Exception e) {
            // Any failure, such as no geocoding service or bad coordinates, returns null, so the
            // marker is added without a title.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String title) {
        if (title != null) {
            markerOptions.title(title);
        }
        map.addMarker(markerOptions);
    }
}
