/*
 * Sends mapped events to the Amplitude singleton, which the constructor initializes with
 * foreground and session tracking. identifyUser sets the user ID on that same singleton, so events
 * logged afterwards carry it.
 */
package com.ralmeto.adoosapp.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ralmeto.adoosapp.models.User;
import com.amplitude.api.Amplitude;

import java.util.Map;

import org.json.JSONObject;

public class AmplitudeTracker extends EventTracker {

    public AmplitudeTracker(Context applicationContext, Map<String, TrackerEvent> eventsMap) {
        super(applicationContext, eventsMap);
        // The context must be an Application instance, because it is cast for foreground tracking;
        // any other Context throws ClassCastException here.
        Amplitude.getInstance().initialize(applicationContext, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking((Application) applicationContext);
        Amplitude.getInstance().trackSessionEvents(true);
    }

    @Override
    public void identifyUser(User user) {
        Amplitude.getInstance().setUserId(user.getUserNumericID());
        Log.i(getClass().getName(), "Amplitude Num ID: " + user.getUserNumericID());
    }

    @Override
    public void trackEvent(String event, Map<String, String> customParams) {
        TrackerEvent logEvent = getAnalyticEventToTrack(event);

        if(logEvent == null)
            return;

        // Unlike the AdWords and AppsFlyer trackers, this one still logs an entry whose name is
        // empty. A non-null map is sent as event properties through a JSONObject, and a null map
        // sends the bare event name.
        if(customParams != null) {
            JSONObject jsonCustomParams = new JSONObject(customParams);
            Amplitude.getInstance().logEvent(logEvent.getName(), jsonCustomParams);
        } else{
            Amplitude.getInstance().logEvent(logEvent.getName());
        }

        Log.d(getClass().getName(), "Evento trackeado: " + logEvent.getName());
        Log.d(getClass().getName(), "Parametros: " + customParams);

    }
}
