/*
 * Looks up the device's approximate location from its public IP by requesting a JSON geolocation
 * service and passes the parsed Location to a listener supplied by the caller. The request is
 * asynchronous, so results arrive only through the listener callbacks.
 */
package com.ralmeto.adoosapp.utils;

import com.ralmeto.adoosapp.models.Location;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class LocationFinder {
    public static void findLocation(final OnLocationListener locListener) {
        new RequestBuilder(Request.Method.GET, "http://freegeoip.net/json", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Type type = (new TypeToken<Location>() {
                }).getType();
                // Re-parses the org.json response text with Gson to build a Location; JSON keys
                // with no matching field are ignored.
                Location loc = (new Gson().fromJson(new JsonParser().parse(response.toString()), type));
                locListener.onSuccess(loc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e(error.toString());
                // Network or HTTP failures reach the caller only as onError, without the error
                // detail.
                locListener.onError();
            }
        }).enqueue();
    }

    public abstract static class OnLocationListener {
        public abstract void onSuccess(Location location);

        public abstract void onError();
    }
}
