/*
 * Four per-Activity lifecycle hooks; BranchTracker and FacebookTracker implement each one with an
 * empty body.
 */
package com.ralmeto.adoosapp.analytics;

import android.app.Activity;

public interface AnalyticTracker {

    void onAnalyticStart(Activity activity);

    void onAnalyticStop(Activity activity);

    void onAnalyticPause(Activity activity);

    void onAnalyticResume(Activity activity);
}
