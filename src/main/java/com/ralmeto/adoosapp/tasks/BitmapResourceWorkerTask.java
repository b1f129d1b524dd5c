/*
 * Makes the same two-pass decode as the file task, from a drawable resource, through Resources
 * taken from the context at construction. onPostExecute on the main thread caches the bitmap and
 * shows it. This task has no error listener, and when the view is already gone it neither caches
 * nor shows anything.
 */
package com.ralmeto.adoosapp.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.utils.MemoryCacheManager;
import com.ralmeto.adoosapp.utils.RoundImage;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource, sampled down to the view's size, off the main thread; caches it
 * under its id (as a decimal string) and shows it (round if asked).
 */
public class BitmapResourceWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    private final Resources resources;
    private final int width;
    private final int height;
    private final Boolean round;
    private MemoryCacheManager<Bitmap> bitmapCache;
    /**
     * Set in doInBackground and read in onPostExecute. The cache key is its decimal string, so id
     * 42 is cached under "42".
     */
    private int resourceId;

    public BitmapResourceWorkerTask(ImageView imageView, Context context, int width, int height, Boolean round) {
        this.imageViewReference = new WeakReference<>(imageView);
        this.resources = context.getResources();
        this.width = width;
        this.height = height;
        this.round = round;
    }

    public void setBitmapCacheManager(MemoryCacheManager<Bitmap> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        resourceId = params[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);
        // The bounds pass leaves outHeight and outWidth, which go to BitmapLoader in that order,
        // with the requested height before the width.
        options.inSampleSize = BitmapLoader.INSTANCE.calculateInSampleSize(options.outHeight, options.outWidth, height, width);
        options.inJustDecodeBounds = false;
        try {
            // A failed decode or a caught OutOfMemoryError yields null, which onPostExecute drops
            // silently.
            return BitmapFactory.decodeResource(resources, resourceId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (bitmap == null || imageView == null) {
            return;
        }
        if (bitmapCache != null) {
            bitmapCache.addToCache(resourceId + "", bitmap);
        }
        // A null round is treated as false.
        if (Boolean.TRUE.equals(round)) {
            imageView.setImageDrawable(new RoundImage(bitmap));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
