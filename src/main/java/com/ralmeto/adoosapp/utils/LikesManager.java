/*
 * Keeps one shared in-memory list of the user's likes, sends new likes to the server and refreshes
 * a cached copy of the user's likes afterwards. sendLikeEvent posts a like, and on success
 * cacheMyLikes fetches the user's likes, stores the raw JSON array in preferences and posts
 * NewMyLikesEvent so listeners can reload. The in-memory list is supplied from outside through
 * setLikes. Index lookups and getNextLike read it, and onLikeDeleted trims it when a
 * LikeDeletionEvent arrives on the default EventBus.
 */
package com.ralmeto.adoosapp.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import com.ralmeto.adoosapp.adapters.LikesAdapter;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.events.LikeDeletionEvent;
import com.ralmeto.adoosapp.events.NewMyLikesEvent;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesManager {

    /**
     * Created lazily by getInstance; this one instance is also the EventBus subscriber.
     */
    private static LikesManager _instance;

    public static LikesManager getInstance() {
        if (_instance == null) {
            _instance = new LikesManager();
        }

        return _instance;
    }

    /**
     * setLikes may set this to null; every reader checks for null and treats it as empty.
     */
    private List<Like> likes = new ArrayList<>();

    private LikesManager() {
        // The singleton registers once, at construction, so onLikeDeleted receives every
        // LikeDeletionEvent posted afterwards.
        EventBus.getDefault().register(this);
    }

    /**
     * These values are passed as source to sendLikeEvent and sent unchanged as the type parameter;
     * for example, LIKE_TYPE_SHARE sends type=4.
     */
    public static final int LIKE_TYPE_TIME = 1;
    public static final int LIKE_TYPE_MAP = 2;
    public static final int LIKE_TYPE_FAV = 3;
    public static final int LIKE_TYPE_SHARE = 4;
    public static final int LIKE_TYPE_LIKE = 5;
    public static final int LIKE_TYPE_CHAT_START = 6;
    public static final int LIKE_TYPE_PHOTOS = 7;
    public static final int LIKE_TYPE_MORE_DATA = 8;
    public static final int LIKE_TYPE_DEEPLINK = 9;
    public static final int LIKE_TYPE_FIRST_ITEM_SESSION = 10;

    /**
     * Does nothing when item is null; otherwise it posts postID, type, latitude and longitude as
     * request parameters.
     */
    public void sendLikeEvent(int source, Item item) {
        if (item != null) {
            Map<String, String> params = new HashMap<>();
            params.put("postID", String.valueOf(item.getShortID()));
            params.put("type", String.valueOf(source));
            params.put("latitude", item.getLat());
            params.put("longitude", item.getLong());
            new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getLikesUrl(), params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The cache refresh runs before the id is read, so a response without an id
                    // still triggers it; the JSONException only skips the log line.
                    cacheMyLikes();
                    try {
                        Log.d(getClass().getSimpleName(), "Like creado con id " + response.getString("id"));
                    } catch (JSONException ignored) {
                    }
                }
            }, new Response.ErrorListener() {
                // A failed post is dropped with no retry and no cache refresh.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }).enqueue();
            // Logged as soon as the request is queued, before any server response, so it is
            // recorded even if the post later fails.
            FacebookTracker.getLogger().logEvent(AppEventsConstants.EVENT_NAME_RATED);
        }
    }

    /**
     * Fetches the user's likes and stores them only as a JSON string under LikesCache; it does not
     * touch the in-memory list, which only setLikes replaces.
     */
    private void cacheMyLikes() {
        new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getMyLikesUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String likes = response.getJSONArray("likes").toString();
                    // Replaces the previous cache with the array text as-is; a response without a
                    // likes array throws before this, leaving the old cache and posting no event.
                    PreferencesManager.INSTANCE.edit().putString("LikesCache", likes).apply();

                    //Notifico a la app que hay nuevos me gusta
                    EventBus.getDefault().post(new NewMyLikesEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }).enqueue();
    }

    public void setLikes(@Nullable List<Like> likes) {
        if (likes == null) {
            this.likes = null;
        } else {
            // The list is wrapped, not copied: the synchronized view is backed by the caller's
            // list, so removals made by onLikeDeleted also change that list.
            this.likes = Collections.synchronizedList(likes);
        }

        Log.d(getClass().getSimpleName(), "Nueva lista de likes (" + (this.likes == null ? 0 : this.likes.size()) + "): " + this.likes);
    }
// Devuelve el índice del like pasado como argumento en la lista
    @Nullable
    public Integer indexOf(Like like) {
        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                // Linear search by id that returns the first match's position, or null when the
                // like is absent or the list is null; the argument's id is the receiver of equals,
                // so it must not be null.
                if (like.getId().equals(likes.get(i).getId())) {
                    Log.d(getClass().getSimpleName(), "Índice " + i + ", like: " + like);
                    return i;
                }
            }

            Log.d(getClass().getSimpleName(), "El like no está en la lista\n " + like);
        }

        return null;
    }

    @Nullable
    public Integer indexOf(String likeId) {
        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                // Same search keyed by the raw id; likeId must not be null.
                if (likeId.equals(likes.get(i).getId())) {
                    Log.d(getClass().getSimpleName(), "Índice " + i + ", like: " + likes.get(i));
                    return i;
                }
            }

            Log.d(getClass().getSimpleName(), "El like con id " + likeId + " no está en la lista\n");
        }

        return null;
    }
// Devuelve el siguiente ítem de like en la lista o [null]
    @Nullable
    public Like getNextLike(Like like) {
        // With fewer than two likes there is no other like to move to, so null is returned even
        // when like is the only entry.
        if (likes == null || likes.size() <= 1) {
            return null;
        }

        Like next;
        Integer indexOfThisLike = indexOf(like);
        // A like that is not in the list yields null.
        if (indexOfThisLike == null) {
            next = null;
        } else if (indexOfThisLike == (likes.size() - 1)) {
            next = likes.get(0);
        } else {
            next = likes.get(indexOfThisLike + 1);
        }

        return next;
    }
    @Subscribe
    public void onLikeDeleted(LikeDeletionEvent event) {
        Log.d(LikesAdapter.class.getSimpleName(), "onLikeDeleted");
        Integer index = indexOf(event.getLikeId());
        if (index != null) {
            // intValue() selects remove(int); passing the Integer would call remove(Object) and
            // look for an Integer element, removing nothing.
            likes.remove(index.intValue());
        }
    }

    public int getCount() {
        // A null list counts as 0.
        return likes == null ? 0 : likes.size();
    }
}
