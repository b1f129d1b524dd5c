package com.ralmeto.adoosapp.activities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Talks to the backend stand-in's HTTP API the way the app's requests do (seeding and checking state). */
final class SellHttp {
    private final String base;
    private String cookie;

    SellHttp(String base) {
        this.base = base;
    }

    /** Signs in as a Facebook user, keeping the session cookie for later calls. */
    SellHttp logIn(String facebookId, String name) throws Exception {
        call("POST", "users/login", new JSONObject().put("facebookID", facebookId).put("facebookToken", "t-" + facebookId)
                .put("name", name).put("latitude", "40.4").put("longitude", "-3.7"));
        return this;
    }

    JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        String text = bytes.toString("UTF-8");
        return new JSONObject(text.isEmpty() ? "{}" : text).put("httpStatus", c.getResponseCode());
    }
}
