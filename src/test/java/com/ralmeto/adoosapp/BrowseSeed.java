package com.ralmeto.adoosapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

import backend.BackendStandIn;

/** Seeds the backend stand-in through its HTTP API (as a seller would post), and reads the screen's texts. */
public final class BrowseSeed {
    private BrowseSeed() {}

    /** Logs a seller in by Facebook and returns the session cookie. */
    public static String seller(BackendStandIn backend, String facebookId) throws Exception {
        HttpURLConnection c = open(backend, "users/login", "POST", null,
                new JSONObject().put("facebookID", facebookId).put("facebookToken", "t").put("name", "Seller"));
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        read(c);
        return cookie;
    }

    /** Posts an item with one photo near Madrid; returns the item JSON. */
    public static JSONObject item(BackendStandIn backend, String cookie, String title, int price, int taxonomy)
            throws Exception {
        JSONObject body = new JSONObject().put("title", title).put("description", title).put("price", price)
                .put("currency", "EUR").put("taxonomyID", taxonomy).put("latitude", "40.4168")
                .put("longitude", "-3.7038").put("image1", "AAAA");
        return new JSONObject(read(open(backend, "items", "POST", cookie, body)));
    }

    public static String call(BackendStandIn backend, String path, String method, String cookie, JSONObject body)
            throws Exception {
        return read(open(backend, path, method, cookie, body));
    }

    private static HttpURLConnection open(BackendStandIn backend, String path, String method, String cookie,
                                          JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Texts of the shown TextViews under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
