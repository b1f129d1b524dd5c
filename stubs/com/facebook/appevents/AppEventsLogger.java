// Stand-in for the Facebook SDK (com.facebook.appevents.AppEventsLogger): records each event (in
// LOGGED and the log); nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    /** The events logged in this process: "name value params". */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    private static void record(String eventName, Double value, Bundle parameters) {
        String record = eventName + " " + value + " " + parameters;
        LOGGED.add(record);
        Log.d("AppEventsLogger", record);
    }
}
