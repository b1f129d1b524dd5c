package com.ralmeto.adoosapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import backend.BackendStandIn;

/** Seeds the backend stand-in through its HTTP API (as a seller would post), and reads the screen's texts. */
public final class BrowseSeed {
    private BrowseSeed() {}

    /** Logs a seller in by Facebook and returns the session cookie. */
    public static String seller(BackendStandIn backend, String facebookId) throws Exception {
        AppTestSupport.BackendClient http = new AppTestSupport.BackendClient(backend.getBaseUrl());
        http.json("POST", "users/login",
                new JSONObject().put("facebookID", facebookId).put("facebookToken", "t").put("name", "Seller"));
        return http.cookie;
    }

    /** Posts an item with one photo near Madrid; returns the item JSON. */
    public static JSONObject item(BackendStandIn backend, String cookie, String title, int price, int taxonomy)
            throws Exception {
        JSONObject body = new JSONObject().put("title", title).put("description", title).put("price", price)
                .put("currency", "EUR").put("taxonomyID", taxonomy).put("latitude", "40.4168")
                .put("longitude", "-3.7038").put("image1", "AAAA");
        return new JSONObject(call(backend, "items", "POST", cookie, body));
    }

    public static String call(BackendStandIn backend, String path, String method, String cookie, JSONObject body)
            throws Exception {
        AppTestSupport.BackendClient http = new AppTestSupport.BackendClient(backend.getBaseUrl());
        http.cookie = cookie;
        return http.call(method, path, body == null ? null : body.toString());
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
