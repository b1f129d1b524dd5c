package com.ralmeto.adoosapp.activities;

import com.ralmeto.adoosapp.AppTestSupport;

import org.json.JSONObject;

/** Talks to the backend stand-in's HTTP API the way the app's requests do (seeding and checking state). */
final class SellHttp {
    private final AppTestSupport.BackendClient http;

    SellHttp(String base) {
        http = new AppTestSupport.BackendClient(base);
    }

    /** Signs in as a Facebook user, keeping the session cookie for later calls. */
    SellHttp logIn(String facebookId, String name) throws Exception {
        call("POST", "users/login", new JSONObject().put("facebookID", facebookId).put("facebookToken", "t-" + facebookId)
                .put("name", name).put("latitude", "40.4").put("longitude", "-3.7"));
        return this;
    }

    JSONObject call(String method, String path, JSONObject body) throws Exception {
        return http.json(method, path, body);
    }
}
