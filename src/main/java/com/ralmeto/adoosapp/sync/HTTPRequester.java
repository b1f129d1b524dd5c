/*
 * An enum singleton that lazily builds one Volley RequestQueue from the application context, and
 * one ImageLoader that shares that queue. Both getters are synchronized, so simultaneous first
 * calls still create a single instance.
 */
package com.ralmeto.adoosapp.sync;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralmeto.adoosapp.RalmetoApplication;

/**
 * The app's one Volley queue, built from the application context on first use, and an image
 * loader on it with a small memory cache.
 */
public enum HTTPRequester {
    INSTANCE;

    private static final int IMAGE_CACHE_SIZE = 20;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(RalmetoApplication.getContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Goes through getRequestQueue, so the first add also creates the queue.
        getRequestQueue().add(request);
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the cache counts entries rather than bytes. It
                // holds at most 20 bitmaps and evicts the least recently used one first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
