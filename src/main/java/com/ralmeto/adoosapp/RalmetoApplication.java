package com.ralmeto.adoosapp;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the application context for the singletons and joins them at start.
 */
public class RalmetoApplication extends Application {

    private static RalmetoApplication application;

    public static Double ShowAds;
    public static boolean admobEnabled;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public static Application getApplication() {
        return application;
    }
}
