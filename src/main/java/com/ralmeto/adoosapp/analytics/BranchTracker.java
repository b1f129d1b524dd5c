/*
 * Meets both the EventTracker and AnalyticTracker contracts while sending nothing. Every lifecycle
 * hook and trackEvent have empty bodies, and identifyUser only writes a log line.
 */
package com.ralmeto.adoosapp.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralmeto.adoosapp.models.User;

import java.util.Map;

@Deprecated
public class BranchTracker extends EventTracker implements AnalyticTracker {

    public BranchTracker(Context applicationContext, Map<String, TrackerEvent> eventsMap) {
        super(applicationContext, eventsMap);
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

    /**
     * Events are discarded whatever the key or parameters, so the contents of the map given to
     * this tracker never change what it reports.
     */
    @Override
    public void trackEvent(String event, Map<String, String> customParams) {
    }

    @Override
    public void identifyUser(User user) {
        Log.i("BranchTracker", "identifyUser");
    }
}
