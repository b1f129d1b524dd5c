package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.models.Like;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A like on an item reaches the backend, refreshes the likes cache and is counted as a rating. */
@RunWith(RobolectricTestRunner.class)
public class LikesManagerTest {

    private String base;
    private String session;

    @Test
    public void likesAreSentCachedAndPagedInACircle() throws Exception {
        base = AppTestSupport.startBackend().getBaseUrl();
        call("POST", "users/login", "{\"facebookID\":\"fb-seller\",\"facebookToken\":\"t\",\"name\":\"Sam\"}");
        call("POST", "items", "{\"title\":\"Blue Lamp\",\"price\":\"30\",\"currency\":\"EUR\",\"taxonomyID\":\"23\"}");
        call("POST", "items", "{\"title\":\"Green Desk\",\"price\":\"80\",\"currency\":\"EUR\",\"taxonomyID\":\"23\"}");
        List<AlgoliaItem> hits = new Gson().fromJson(new JsonParser().parse(call("GET", "1/indexes/ads?query=", null))
                .getAsJsonObject().getAsJsonArray("hits"), new TypeToken<List<AlgoliaItem>>() {}.getType());

        AppTestSupport.logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "fb-buyer", "Bea");
        AppEventsLogger.LOGGED.clear();
        LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_FAV, hits.get(0));
        AppTestSupport.waitFor(() -> PreferencesManager.INSTANCE.read().getString("LikesCache", null) != null);
        LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_LIKE, hits.get(1));
        AppTestSupport.waitFor(() -> PreferencesManager.INSTANCE.read().getString("LikesCache", "").contains("Blue Lamp"));
        assertTrue(AppEventsLogger.LOGGED.get(0).startsWith(AppEventsConstants.EVENT_NAME_RATED + " "));

        // The likes screen reads the cache as MyLikesAndViewsFragment does; the counter-offer pager wraps.
        List<Like> likes = new Gson().fromJson(PreferencesManager.INSTANCE.read().getString("LikesCache", null),
                new TypeToken<List<Like>>() {}.getType());
        assertEquals(2, likes.size());
        LikesManager.getInstance().setLikes(new ArrayList<>(likes));
        assertEquals(likes.get(1).getId(), LikesManager.getInstance().getNextLike(likes.get(0)).getId());
        assertEquals(likes.get(0).getId(), LikesManager.getInstance().getNextLike(likes.get(1)).getId());
    }

    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) {
            c.setRequestProperty("Cookie", session);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        String cookie = c.getHeaderField("Set-Cookie");
        if (cookie != null) {
            session = cookie.split(";")[0];
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
