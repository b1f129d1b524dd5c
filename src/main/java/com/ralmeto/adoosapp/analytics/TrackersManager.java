/*
 * The enum constant builds its five trackers once, when INSTANCE is first touched, reading the
 * stored flag and the application context at that moment. trackEvent and identifyUser loop over
 * every tracker. The four lifecycle calls reach only those trackers that also implement
 * AnalyticTracker, and that subset is filtered again on each call. The enabled flag is shared
 * state checked by every forwarding path except tearDownTrackers.
 */
package com.ralmeto.adoosapp.analytics;

import android.app.Activity;
import android.content.Context;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the trackers of this package, each with its events map from RalmetoAnalyticsEvents, and
 * forwards events, the user and the activity lifecycle to them while the "trackers_enabled"
 * preference (default true) is on.
 */
public enum TrackersManager {
    INSTANCE;

    public static final String PREF_TRACKERS_ENABLED = "trackers_enabled";

    private final List<EventTracker> trackers = new ArrayList<>();
    /**
     * Set from the stored preference in the constructor and later only by enable; turning it off
     * stops forwarding but never tears trackers down.
     */
    private boolean enabled;

    TrackersManager() {
        // A missing preference reads as true, so forwarding is on until enable(false) is called
        // once.
        enabled = PreferencesManager.INSTANCE.read().getBoolean(PREF_TRACKERS_ENABLED, true);
        Context context = RalmetoApplication.getApplication();
        // The order of these adds is the order in which each event, user and lifecycle call
        // reaches the trackers.
        trackers.add(new FacebookTracker(context, RalmetoAnalyticsEvents.facebookTrackerEvents()));
        trackers.add(new AmplitudeTracker(context, RalmetoAnalyticsEvents.amplitudeTrackerEvents()));
        trackers.add(new AppsFlyerTracker(context, RalmetoAnalyticsEvents.appsFlyerTrackerEvents()));
        trackers.add(new AdWordsTracker(context, RalmetoAnalyticsEvents.adWordsTrackerEvents()));
        trackers.add(new BranchTracker(context, RalmetoAnalyticsEvents.branchTrackerEvents()));
    }

    public void enable(boolean enable) {
        enabled = enable;
        // The in-memory flag changes at once, so the next call already sees it, while apply()
        // writes the preference asynchronously for the next process start.
        PreferencesManager.INSTANCE.edit().putBoolean(PREF_TRACKERS_ENABLED, enable).apply();
    }

    public void trackEvent(String event, Map<String, String> params) {
        if (!enabled) {
            return;
        }
        for (EventTracker tracker : trackers) {
            tracker.trackEvent(event, params);
        }
    }

    public void identifyUser(User user) {
        if (!enabled) {
            return;
        }
        for (EventTracker tracker : trackers) {
            tracker.identifyUser(user);
        }
    }

    public void startAnalytics(Activity activity) {
        for (AnalyticTracker tracker : analyticTrackers()) {
            tracker.onAnalyticStart(activity);
        }
    }

    public void stopAnalytics(Activity activity) {
        for (AnalyticTracker tracker : analyticTrackers()) {
            tracker.onAnalyticStop(activity);
        }
    }

    public void pauseAnalytics(Activity activity) {
        for (AnalyticTracker tracker : analyticTrackers()) {
            tracker.onAnalyticPause(activity);
        }
    }

    public void resumeAnalytics(Activity activity) {
        for (AnalyticTracker tracker : analyticTrackers()) {
            tracker.onAnalyticResume(activity);
        }
    }

    /**
     * Not gated by enabled, so tearDown reaches all trackers even while forwarding is off.
     */
    public void tearDownTrackers() {
        for (EventTracker tracker : trackers) {
            tracker.tearDown();
        }
    }

    /**
     * Returns a fresh, empty list while disabled, which makes the lifecycle loops do nothing
     * without each checking the flag.
     */
    private List<AnalyticTracker> analyticTrackers() {
        List<AnalyticTracker> result = new ArrayList<>();
        if (enabled) {
            for (EventTracker tracker : trackers) {
                if (tracker instanceof AnalyticTracker) {
                    result.add((AnalyticTracker) tracker);
                }
            }
        }
        return result;
    }
}
