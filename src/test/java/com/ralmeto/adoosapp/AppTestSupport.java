package com.ralmeto.adoosapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import com.facebook.AccessToken;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;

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

    /** Signs in through the app's Facebook login with the given stand-in account, and waits for it. */
    public static void logIn(Context context, String facebookId, String firstName) throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + facebookId, facebookId,
                Collections.singleton("public_profile"), Collections.<String>emptySet(), null));
        JSONObject me = new JSONObject().put("id", facebookId).put("first_name", firstName)
                .put("last_name", "Tester").put("gender", "female");
        RalmetoLoginManager.INSTANCE.facebookLogInRalmeto(me, context);
        waitFor(() -> RalmetoLoginManager.INSTANCE.isUserLogged());
    }

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 30 s");
    }
}
