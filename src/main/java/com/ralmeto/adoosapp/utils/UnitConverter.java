/*
 * Static helpers that convert between pixels, dp and sp, using a density passed in or one read
 * from an activity's display or from the system resources. Integer conversions between kilometres
 * and miles are also included.
 */
package com.ralmeto.adoosapp.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class UnitConverter {

    public static int pxToDp(float desiredDensity, int pixels) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest whole number:
        // 100 px at density 1.5 is 66.67 + 0.5, truncated to 67.
        return (int) ((pixels / desiredDensity) + 0.5f);
    }

    public static int pxToDp(Activity activity, int pixels) {
        DisplayMetrics metrics = new DisplayMetrics();
        // To get the screen density we need the activity.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) ((pixels / metrics.density) + 0.5f);
    }

    public static int dpToPx(float desiredDensity, int dps) {
        return (int) (dps * desiredDensity + 0.5f);
    }

    public static int dpToPx(int dps) {
        // Reads the density from the system resources, so no activity is needed.
        float desiredDensity = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dps * desiredDensity + 0.5f);
    }

    /**
     * The sp conversions return unrounded floats, and their activity overloads use scaledDensity,
     * which follows the user's font size setting.
     */
    public static float pxToSp(float desiredDensity, int pixels) {
        return pixels / desiredDensity;
    }

    public static float pxToSp(Activity activity, int pixels) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return pixels / metrics.scaledDensity;
    }

    public static float spToPx(float desiredDensity, int sp) {
        return sp * desiredDensity;
    }

    public static float spToPx(Activity activity, int sp) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return sp * metrics.scaledDensity;
    }

    static public long kmToMiles(long km) {
        // Approximates km × 0.625 as km/8 + km/2, each division truncating separately: 100 km
        // gives 12 + 50 = 62.
        return (km / 8) + (km / 2);
    }

    static public long milesToKm(long miles) {
        // The cast truncates toward zero: 10 miles gives 16.09, returned as 16.
        return (long) ((double) miles * 1.609);
    }

}
