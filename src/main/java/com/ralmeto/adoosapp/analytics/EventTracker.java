/*
 * Base for the per-service trackers. It holds the context and the key-to-TrackerEvent map that
 * each subclass consults before sending, and it offers identifyUser and tearDown as optional no-op
 * hooks.
 */
package com.ralmeto.adoosapp.analytics;

import android.content.Context;

import com.ralmeto.adoosapp.models.User;

import java.util.Map;

public abstract class EventTracker {

    protected Map<String, TrackerEvent> eventsMap;
    protected Context applicationContext;

    public EventTracker(Context applicationContext, Map<String, TrackerEvent> eventsMap) {
        this.applicationContext = applicationContext;
        this.eventsMap = eventsMap;
    }

    public abstract void trackEvent(String event, Map<String, String> customParams);

    public void identifyUser(User user){}

    protected TrackerEvent getAnalyticEventToTrack(String eventName) {
        // Returns null for a null or empty map and for a key with no entry; each subclass shown
        // treats null as "send nothing".
        if(eventsMap == null || eventsMap.size() <= 0 || eventsMap.get(eventName) == null)
            return null;
        else
            return eventsMap.get(eventName);
    }

    public void tearDown(){}
}
