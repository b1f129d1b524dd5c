/*
 * Sets up the app-wide services when the process starts. attachBaseContext runs before onCreate
 * and stores the instance, so the static getters work for any code that onCreate goes on to call.
 * onCreate then sets up the image loader, the event bus wrapper, the distance unit and the A/B
 * tests, and registers the chat client and two navigation managers in ObjectContainer. It connects
 * that client when a user is already logged in.
 */
package com.ralmeto.adoosapp;

import android.app.Application;
import android.content.Context;

import com.ralmeto.adoosapp.helpers.ObjectContainer;
import com.ralmeto.adoosapp.utils.ABTestingManager;
import com.ralmeto.adoosapp.utils.DistanceManager;
import com.ralmeto.adoosapp.utils.EventBusBuilder;
import com.ralmeto.adoosapp.utils.ItemNavigationManager;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the application context for the singletons and joins them at start, in
 * the order their constructors need.
 */
public class RalmetoApplication extends Application {

    /**
     * Null until attachBaseContext runs; until then getContext throws NullPointerException.
     */
    private static RalmetoApplication application;

    public static Double ShowAds;
    public static boolean admobEnabled = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored here, not in onCreate, so that anything onCreate calls can already reach the
        // context.
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared ImageLoader must be initialized before first use; this uses the default
        // configuration built from this context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Called only for its effect; the returned wrapper is not kept.
        EventBusBuilder.INSTANCE.getBusWrapper();
        // Reads the saved unit choice, falls back to DistanceManager.KM when none is stored, and
        // sets it in DistanceManager's static state.
        DistanceManager.setMetricSystem(PreferencesManager.INSTANCE.read().getInt(DistanceManager.METRIC_SYSTEM, DistanceManager.KM));

        // Must come before addTest, which registers into the initialized manager.
        ABTestingManager.initialize(this);
        // The numbers of each test's alternatives add up to 1 (0.5 + 0.5, and 0.25 + 0.25 + 0.5
        // below).
        ABTestingManager.addTest(new ABTestingManager.ABTest("Admob",
                new ABTestingManager.ABAlternative("top_ad", 0.5),
                new ABTestingManager.ABAlternative("no_ad", 0.5)));
        ABTestingManager.addTest(new ABTestingManager.ABTest("PostFirstPage",
                new ABTestingManager.ABAlternative("splash_direct", 0.25),
                new ABTestingManager.ABAlternative("no_splash_categories", 0.25),
                new ABTestingManager.ABAlternative("no_splash_direct", 0.5)));

        ObjectContainer container = ObjectContainer.getInstance();
        // All three components are added together, keyed on "LayerClient", so an already filled
        // container is not overwritten.
        if (container.getComponent("LayerClient") == null) {
            container.addComponent("LayerClient", LayerClientWrapper.INSTANCE.getLayerClient());
            // Two separate ItemNavigationManager instances under different keys, so the two
            // navigations do not share one object.
            container.addComponent("ItemNavigationManager", new ItemNavigationManager());
            container.addComponent("UserItemNavigationManager", new ItemNavigationManager());
        }
        // Only a logged-in user's client is connected at start.
        if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
            LayerClientWrapper.INSTANCE.getLayerClient().connect();
        }
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public static Application getApplication() {
        return application;
    }
}
