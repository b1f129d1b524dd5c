package com.ralmeto.adoosapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import com.facebook.AccessToken;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import backend.BackendStandIn;

/** Starts the backend stand-in on a loopback port and points the app's API, geocoding, photo-host and static-maps settings at it. */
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
                .putString(RalmetoUrls.PREF_GEOCODING_URL, backend.getBaseUrl())
                .putString(RalmetoUrls.PREF_PHOTOS_URL, backend.getBaseUrl())
                .putString(RalmetoUrls.PREF_STATIC_MAPS_URL, backend.getBaseUrl())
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

    /** Talks to the backend stand-in's HTTP API as the app's requests do: JSON bodies, the session cookie kept. */
    public static final class BackendClient {
        private final String base;
        /** The session cookie ("session=..."), taken from the last Set-Cookie. */
        public String cookie;

        public BackendClient(String base) {
            this.base = base;
        }

        /** One call; returns the answer's body. */
        public String call(String method, String path, String body) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setRequestMethod(method);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            String set = c.getHeaderField("Set-Cookie");
            if (set != null) cookie = set.split(";")[0];
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        }

        public JSONObject json(String method, String path, JSONObject body) throws IOException, JSONException {
            return new JSONObject(call(method, path, body == null ? null : body.toString()));
        }
    }
}
