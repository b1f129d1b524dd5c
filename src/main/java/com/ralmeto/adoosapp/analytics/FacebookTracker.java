/*
 * Forwards mapped events to a Facebook AppEventsLogger and turns string parameters into a Bundle.
 * The logger lives in a static field that each construction replaces, and getLogger hands it to
 * other code.
 */
package com.ralmeto.adoosapp.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class FacebookTracker extends EventTracker implements AnalyticTracker {

    /**
     * Null until the first FacebookTracker is built; after several constructions it holds the
     * logger created by the most recent one.
     */
    private static AppEventsLogger logger;

    public FacebookTracker(Context applicationContext, Map<String, TrackerEvent> eventsMap) {
        super(applicationContext, eventsMap);

        logger = AppEventsLogger.newLogger(applicationContext);

    }

    @Override
    public void trackEvent(String event, Map<String, String> customParams) {

        TrackerEvent fbEvent = getAnalyticEventToTrack(event);

        if(fbEvent == null)
            return;

        // Every value is stored with putString, so parameters reach Facebook as strings, and a
        // null map sends the bare event name.
        if(customParams != null) {
            Bundle params = new Bundle();
            for(String key : customParams.keySet()) {
                params.putString(key, customParams.get(key));
            }
            logger.logEvent(fbEvent.getName(), params);
        } else {
            logger.logEvent(fbEvent.getName());
        }

        Log.d(getClass().getName(), "Evento trackeado: " + fbEvent.getName());

    }

    public static AppEventsLogger getLogger() {
        return logger;
    }

    @Override
    public void onAnalyticStart(Activity activity) {
    }

    @Override
    public void onAnalyticStop(Activity activity) {
    }

    @Override
    public void onAnalyticPause(Activity activity) {

    }

    @Override
    public void onAnalyticResume(Activity activity) {

    }
}
