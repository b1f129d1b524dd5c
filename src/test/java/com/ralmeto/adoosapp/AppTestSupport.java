package com.ralmeto.adoosapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralmeto.adoosapp.sync.RalmetoUrls;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendStandIn;

/** Starts the backend stand-in on a loopback port and points the app's API setting at it. */
public final class AppTestSupport {
    private static BackendStandIn backend;

    private AppTestSupport() {}

    public static synchronized BackendStandIn startBackend() throws IOException {
        if (backend == null) {
            backend = BackendStandIn.start();
        }
        RalmetoApplication.getContext().getSharedPreferences(RalmetoUrls.PREFS, Context.MODE_PRIVATE).edit()
                .putString(RalmetoUrls.PREF_PROD_URL, backend.getBaseUrl())
                .putString(RalmetoUrls.PREF_DEV_URL, backend.getBaseUrl())
                .commit();
        return backend;
    }

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
