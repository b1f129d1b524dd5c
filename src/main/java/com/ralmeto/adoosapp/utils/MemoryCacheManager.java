/*
 * Generic in-memory LRU cache keyed by string, with a budget of one eighth of the app's maximum
 * heap in kilobytes. Bitmaps are weighed by their size in KB and any other value counts as 1, so
 * non-bitmap entries are limited by count rather than by memory.
 */
package com.ralmeto.adoosapp.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Caché en memoria.
 */
public class MemoryCacheManager<T> {

    private final LruCache<String, T> memoryCache;

    public MemoryCacheManager() {
        //Calculo de memoria del cache (en KB)
        final int maxMemoryInKB = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // A 64 MB heap gives maxMemoryInKB 65536 and a budget of 8192 units.
        final int cacheSize = maxMemoryInKB / 8;

        memoryCache = new LruCache<String, T>(cacheSize) {
            @Override
            protected int sizeOf(String key, T value) {
                if (value instanceof Bitmap) {
                    // A 400x300 ARGB_8888 bitmap (480000 bytes) weighs 468; Math.max keeps tiny
                    // bitmaps at weight 1 so they never count as free.
                    return Math.max(1, ((Bitmap) value).getByteCount() / 1024);
                }
                return 1;
            }
        };
    }

    public void addToCache(String key, T entry) {
        if (key != null && entry != null) {
            // An existing entry is kept: adding under a key that is already present does nothing
            // and does not replace its value.
            if (memoryCache.get(key) == null) {
                memoryCache.put(key, entry);
            }
        }
    }

    public T getFromCache(String key) {
        if (key == null) {
            return null;
        } else {
            return memoryCache.get(key);
        }
    }
}
