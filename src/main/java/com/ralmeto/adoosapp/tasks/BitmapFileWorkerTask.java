/*
 * doInBackground decodes twice, first for dimensions only and then for pixels at a sample size
 * from BitmapLoader. onPostExecute on the main thread reports a null bitmap to the error listener,
 * and otherwise caches the bitmap and shows it. Both setters take effect only if called before
 * execute, and either may be skipped.
 */
package com.ralmeto.adoosapp.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.interfaces.OnFileError;
import com.ralmeto.adoosapp.utils.MemoryCacheManager;
import com.ralmeto.adoosapp.utils.RoundImage;

import java.lang.ref.WeakReference;

/**
 * Decodes an image file, sampled down to the view's size, off the main thread; caches it under
 * its path and shows it (round if asked). A file that cannot be decoded calls the error listener.
 */
public class BitmapFileWorkerTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Weak, so a pending decode does not keep a discarded view alive; the bitmap is still cached
     * when the view is gone.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final int width;
    private final int height;
    /**
     * Null counts as false.
     */
    private final Boolean round;
    private OnFileError errorListener;
    private MemoryCacheManager<Bitmap> bitmapCache;
    private String path;

    public BitmapFileWorkerTask(ImageView imageView, Context context, int width, int height, Boolean round) {
        this.imageViewReference = new WeakReference<>(imageView);
        this.width = width;
        this.height = height;
        this.round = round;
    }

    public void setErrorListener(OnFileError errorListener) {
        this.errorListener = errorListener;
    }

    public void setBitmapCacheManager(MemoryCacheManager<Bitmap> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Kept for onPostExecute, which uses it as the cache key.
        path = params[0];
        String file = path.replace("file:///", "/").replace("file:/", "/");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = BitmapLoader.INSTANCE.calculateInSampleSize(options.outHeight, options.outWidth, height, width);
        options.inJustDecodeBounds = false;
        try {
            // An unreadable file returns null, as does the caught OutOfMemoryError; both end at
            // the error listener.
            return BitmapFactory.decodeFile(file, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            if (errorListener != null) {
                errorListener.onFileError();
            }
            return;
        }
        if (bitmapCache != null) {
            bitmapCache.addToCache(path, bitmap);
        }
        ImageView imageView = imageViewReference.get();
        if (imageView != null) {
            if (Boolean.TRUE.equals(round)) {
                imageView.setImageDrawable(new RoundImage(bitmap));
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
