/*
 * Runs on the IntentService worker thread, one intent at a time. It copies the "params" extra into
 * a new map, adds each photo that converts to Base64 under numbered image keys, and enqueues a PUT
 * to the item's URL through RequestBuilder. The reply arrives after onHandleIntent has returned.
 * On success, MyAdsUpdateEvent with the item id is posted on the default EventBus; on failure, the
 * error is only logged.
 */
package com.ralmeto.adoosapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmeto.adoosapp.events.MyAdsUpdateEvent;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the edit of an item in the background: the edited fields ("params") plus its photos
 * ("thumbnails": local paths or URLs, sent Base64 as image1, image2, ...) go as a PUT to the item.
 * A successful edit posts MyAdsUpdateEvent.
 */
public class ItemEditionService extends IntentService {

    private static final String TAG = "ItemEditionService";

    public ItemEditionService() {
        super(TAG);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no item id, so nothing is sent.
        if (intent == null) {
            return;
        }
        final String itemId = intent.getStringExtra("itemId");
        // A fresh map means the image keys added below never go into the extra's own map, and a
        // missing "params" extra still leaves a map to send.
        Map<String, String> params = new HashMap<>();
        Map<String, String> edited = (Map<String, String>) intent.getSerializableExtra("params");
        if (edited != null) {
            params.putAll(edited);
        }
        ArrayList<String> thumbnails = intent.getStringArrayListExtra("thumbnails");
        if (thumbnails != null) {
            // imageNumber goes up only when a photo converts, so the keys stay gapless: for
            // ["a.jpg", "", "b.jpg"], the two converted photos become image1 and image2.
            int imageNumber = 1;
            for (String thumbnail : thumbnails) {
                if (thumbnail == null || thumbnail.isEmpty()) {
                    continue;
                }
                // Any string starting with "http", including "https", is fetched as a URL;
                // anything else is read as a local path.
                String image = thumbnail.startsWith("http")
                        ? BitmapLoader.INSTANCE.imageURLToBase64(thumbnail)
                        : BitmapLoader.INSTANCE.imageToBase64(thumbnail);
                if (image != null && !image.isEmpty()) {
                    params.put("image" + imageNumber++, image);
                }
            }
        }

        // The request is only enqueued here, and its listeners run later.
        new RequestBuilder(Request.Method.PUT, RalmetoUrls.INSTANCE.getItemsUrl(itemId), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EventBus.getDefault().post(new MyAdsUpdateEvent(itemId));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Item " + itemId + " not updated: " + error);
                    }
                }).enqueue();
    }
}
