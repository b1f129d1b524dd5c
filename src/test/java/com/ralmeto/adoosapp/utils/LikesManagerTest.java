/*
 * Posts two items, logs the app in as a buyer, and sends a favourite and then a like for the two
 * hits. It checks that the likes cache in preferences is refilled and that a rating event is
 * logged, then loads that cache into LikesManager to page through it.
 */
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

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A like on an item reaches the backend, refreshes the likes cache and is counted as a rating. */
@RunWith(RobolectricTestRunner.class)
public class LikesManagerTest {

    @Test
    public void likesAreSentCachedAndPagedInACircle() throws Exception {
        AppTestSupport.BackendClient http = new AppTestSupport.BackendClient(AppTestSupport.startBackend().getBaseUrl());
        http.call("POST", "users/login", "{\"facebookID\":\"fb-seller\",\"facebookToken\":\"t\",\"name\":\"Sam\"}");
        http.call("POST", "items", "{\"title\":\"Blue Lamp\",\"price\":\"30\",\"currency\":\"EUR\",\"taxonomyID\":\"23\"}");
        http.call("POST", "items", "{\"title\":\"Green Desk\",\"price\":\"80\",\"currency\":\"EUR\",\"taxonomyID\":\"23\"}");
        // The hits are read with Gson from the backend's index response, newest first.
        List<AlgoliaItem> hits = new Gson().fromJson(new JsonParser().parse(http.call("GET", "1/indexes/ads?query=", null))
                .getAsJsonObject().getAsJsonArray("hits"), new TypeToken<List<AlgoliaItem>>() {}.getType());

        AppTestSupport.logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "fb-buyer", "Bea");
        // Events logged by the login and startup are cleared, so index 0 below is the first like's
        // event.
        AppEventsLogger.LOGGED.clear();
        LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_FAV, hits.get(0));
        // The cache is written asynchronously; the second like is sent only after the first one's
        // cache exists, and the second wait looks for the older item's title so both sends have
        // finished.
        AppTestSupport.waitFor(() -> PreferencesManager.INSTANCE.read().getString("LikesCache", null) != null);
        LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_LIKE, hits.get(1));
        AppTestSupport.waitFor(() -> PreferencesManager.INSTANCE.read().getString("LikesCache", "").contains("Blue Lamp"));
        // Each like is reported to the app events logger as a rating event.
        assertTrue(AppEventsLogger.LOGGED.get(0).startsWith(AppEventsConstants.EVENT_NAME_RATED + " "));

        // The likes screen reads the cache as MyLikesAndViewsFragment does; the counter-offer pager wraps.
        List<Like> likes = new Gson().fromJson(PreferencesManager.INSTANCE.read().getString("LikesCache", null),
                new TypeToken<List<Like>>() {}.getType());
        assertEquals(2, likes.size());
        LikesManager.getInstance().setLikes(new ArrayList<>(likes));
        // With two likes, the next one after the first is the second and the next after the second
        // wraps back to the first.
        assertEquals(likes.get(1).getId(), LikesManager.getInstance().getNextLike(likes.get(0)).getId());
        assertEquals(likes.get(0).getId(), LikesManager.getInstance().getNextLike(likes.get(1)).getId());
    }
}
