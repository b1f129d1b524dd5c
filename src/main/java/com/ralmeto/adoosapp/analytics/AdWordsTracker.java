/*
 * Reports conversions through the AdWords conversion reporter. Each event key is looked up in the
 * events map held by the base class. Only entries with a non-empty name are reported; all others
 * are skipped.
 */
package com.ralmeto.adoosapp.analytics;

import android.content.Context;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.Map;

public class AdWordsTracker extends EventTracker {

    public AdWordsTracker(Context context, Map<String, TrackerEvent> eventsMap) {
        super(context, eventsMap);
    }

    @Override
    public void trackEvent(String event, Map<String, String> customParams) {
        TrackerEvent logEvent = getAnalyticEventToTrack(event);

        if(logEvent == null || logEvent.getName().equals(""))
            return;

        // Boolean.valueOf yields true only for "true" in any letter case, so any other action
        // text, null included, gives false.
        AdWordsConversionReporter.reportWithConversionId(applicationContext, logEvent.getName(),
                logEvent.getScreen(), logEvent.getCategory(), Boolean.valueOf(logEvent.getAction()));

        Log.d(getClass().getName(), "Evento trackeado: " + event + "(ID: " + logEvent.getName() + ")");

    }
}
