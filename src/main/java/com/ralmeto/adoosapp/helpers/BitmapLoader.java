/*
 * Loads, downsamples, rotates and encodes images for the app. View loading first checks a shared
 * in-memory bitmap cache keyed by resource id or path and hands cache misses to background worker
 * tasks that get the same cache. The synchronous helpers read image size from EXIF or a
 * bounds-only decode to pick a power-of-two sample size toward 1400 pixels, then decode and
 * optionally rotate by the EXIF orientation. They compress the result to JPEG and Base64-encode
 * it. On OutOfMemoryError they retry once with lower quality, and return an empty string or null
 * when that fails too.
 */
package com.ralmeto.adoosapp.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.ralmeto.adoosapp.interfaces.OnFileError;
import com.ralmeto.adoosapp.tasks.BitmapFileWorkerTask;
import com.ralmeto.adoosapp.tasks.BitmapResourceWorkerTask;
import com.ralmeto.adoosapp.utils.Base64;
import com.ralmeto.adoosapp.utils.MemoryCacheManager;
import com.ralmeto.adoosapp.utils.RoundImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Single-constant enum, so every caller shares one loader and therefore one bitmap cache.
 */
public enum BitmapLoader {

    INSTANCE();

    private final String TAG = "BitmapLoader";
    /**
     * Target bound for file decodes: sampling halves the image while both halved sides stay above
     * these values.
     */
    private final static int DESIRED_WIDTH = 1400;
    private final static int DESIRED_HEIGHT = 1400;

    /**
     * Shared by the cache lookups below and by every worker task this loader starts, so a bitmap
     * cached under a key is seen by later requests for that key.
     */
    private final MemoryCacheManager<Bitmap> bitmapCache = new MemoryCacheManager<Bitmap>();

    public void loadBitmapFromResource(int id,
                                        ImageView resultView,
                                        Context c,
                                        int width,
                                        int height,
                                        Boolean setAsRoundImage) {

        // Resource ids are cached under their decimal string, so id 42 uses the key "42".
        if (loadBitmapFromCache(id + "", resultView, setAsRoundImage)) {
            return;
        }

        // Runs only on a cache miss; the task gets the same cache instance this loader reads from.
        final BitmapResourceWorkerTask task = new BitmapResourceWorkerTask(resultView, c, width, height, setAsRoundImage);
        task.setBitmapCacheManager(bitmapCache);
        task.execute(id);
    }

    public void loadBitmapFromFile(String imageUrl,
                                        ImageView resultView,
                                        Context c,
                                        int width,
                                        int height,
                                        Boolean setAsRoundImage,
                                        OnFileError onFileError) {
        // The cache is checked before the null test, so a null imageUrl still reaches
        // getFromCache; a null path then starts no task and leaves the view unchanged.
        if (loadBitmapFromCache(imageUrl, resultView, setAsRoundImage)) return;

        if (imageUrl != null) {
            final BitmapFileWorkerTask task = new BitmapFileWorkerTask(resultView, c, width, height, setAsRoundImage);
            task.setErrorListener(onFileError);
            task.setBitmapCacheManager(bitmapCache);
            task.execute(imageUrl);
        }
    }

    public void loadBitmapFromFile(String imageUrl,
                                        ImageView resultView,
                                        Context c,
                                        int width,
                                        int height,
                                        Boolean setAsRoundImage) {
        // Same as the method above, with no error listener.
        loadBitmapFromFile(imageUrl, resultView, c, width, height, setAsRoundImage, null);
    }

    /**
     * Returns true only when a cached bitmap was found and already placed in the view.
     * setAsRoundImage is unboxed on a hit, so it must not be null then.
     */
    private Boolean loadBitmapFromCache(String key, ImageView resultView, Boolean setAsRoundImage) {
        Bitmap cachedBitmap = bitmapCache.getFromCache(key);
        Boolean loaded = true;
        if (cachedBitmap != null) {
            Log.i(TAG, "se cargo desde cache");
            if (setAsRoundImage) {
                resultView.setImageDrawable(new RoundImage(cachedBitmap));
            } else {
                resultView.setImageBitmap(cachedBitmap);
            }
        } else {
            loaded = false;
        }
        return loaded;
    }

    /**
     * Unlike imageToBase64, the path is used as given with no prefix stripping. Returns null when
     * decoding runs out of memory.
     */
    public Bitmap imageToBitmapResized(String nameFile) {
        Bitmap parsedImage = null;
        Log.d(TAG, nameFile);
        ExifInterface exif = getExifInterface(nameFile);
        BitmapFactory.Options bmOptions = getOptionsToLoadPath(nameFile, exif);

        try {
            Bitmap currentBitmap = BitmapFactory.decodeFile(nameFile, bmOptions);
            parsedImage = getBitmapCorrectlyRotated(exif, currentBitmap);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Se capturo otro OutOfMemoryException: no se carga la imagen.");
        }
        return parsedImage;
    }

    public String imageToBase64(String nameFile) {
        Log.d(TAG, nameFile);
        String stringImage = "";
        nameFile = nameFile.replace("file:///", "").replace("file:/", "");
        ExifInterface exif = getExifInterface(nameFile);
        BitmapFactory.Options bmOptions = getOptionsToLoadPath(nameFile, exif);

        int qualityOfCompress = 90;
        boolean applyExifRotation = true;

        // Returns "" when both attempts run out of memory, and null when the file cannot be
        // decoded.
        try {
            stringImage = decodePathIntoBase64JpegWithQuality(nameFile, exif,
                    bmOptions, qualityOfCompress, applyExifRotation);

        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Se capturó OutOfMemoryException: se comprime al 40% y se reduce la imagen.");

            // Retry with lower quality, half the resolution and no rotation
            qualityOfCompress = 40;
            applyExifRotation = false;
            try {
                // Mutates the shared options, so a sample size of 2 becomes 4 and each side is
                // roughly halved again.
                bmOptions.inSampleSize = bmOptions.inSampleSize * 2;
                stringImage = decodePathIntoBase64JpegWithQuality(nameFile, exif,
                        bmOptions, qualityOfCompress, applyExifRotation);

            } catch (OutOfMemoryError ex2) {
                Log.e(TAG, "Se capturo otro OutOfMemoryException: no se carga la imagen.");
            }
        }
        return stringImage;
    }

    /**
     * Decodes with the given options, rotates only if asked, and encodes as JPEG at the given
     * quality; null means BitmapFactory could not decode the file.
     */
    @Nullable
    private String decodePathIntoBase64JpegWithQuality(String nameFile, ExifInterface exif,
                                                       BitmapFactory.Options bmOptions, int qualityOfCompress, boolean applyExifRotation) {
        String stringImage;
        Bitmap currentBitmap = BitmapFactory.decodeFile(nameFile, bmOptions);

        if (currentBitmap == null) {
            stringImage = null;
        } else {
            Bitmap newBitmap;
            Log.d(TAG, "Bitmap " + nameFile + " Actual size: " + currentBitmap.getWidth() + "x" + currentBitmap.getHeight());

            if (applyExifRotation) {
                newBitmap = getBitmapCorrectlyRotated(exif, currentBitmap);
            } else {
                newBitmap = currentBitmap;
            }

            byte[] byteArray = bitmapToJPEGBytes(newBitmap, qualityOfCompress);

            stringImage = Base64.encodeToString(byteArray, 0);
            // getBytes with a named charset declares a checked exception, so this block exists
            // only for the size logging.
            try {
                Log.d(TAG, "Size Path Image Bytes: " + nameFile + " " + (byteArray.length / 1024.0) + " kb");
                Log.d(TAG, "Size Path Image Base64String: " + nameFile + " " + (stringImage.getBytes("UTF-8").length / 1024.0) + " kb");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringImage;
    }

    /**
     * Builds the options for the real decode: RGB_565 uses two bytes per pixel instead of four,
     * and the sample size comes from the image dimensions.
     */
    @NonNull
    private BitmapFactory.Options getOptionsToLoadPath(String path, ExifInterface exif) {
        int imageHeight;
        int imageWidth;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        String imWidth = exif != null ? exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) : null;
        String imLength = exif != null ? exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) : null;
        // EXIF size tags avoid a decode pass; when either tag is missing, a bounds-only decode
        // fills outWidth and outHeight without allocating pixels.
        if (imWidth != null && imLength != null) {
            imageHeight = Integer.parseInt(imWidth);
            imageWidth = Integer.parseInt(imLength);
        } else {
            // Read only the bounds of the image without decoding it
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            dbo.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, dbo);
            imageHeight = dbo.outHeight;
            imageWidth = dbo.outWidth;
        }
        bmOptions.inJustDecodeBounds = false;
        // With a square 1400 target the sample size does not depend on which value is treated as
        // height or width.
        bmOptions.inSampleSize = calculateInSampleSize(imageHeight, imageWidth);
        Log.d(TAG, "Image Original size: ");
        Log.d(TAG, "Image Original " + path + " size: " + imageWidth + "x" + imageHeight);
        Log.d(TAG, "Image " + path + " Expected size: " +
                Math.round(imageWidth / bmOptions.inSampleSize) + "x" +
                Math.round(imageHeight / bmOptions.inSampleSize));
        bmOptions.inDither = true;
        return bmOptions;
    }

    /**
     * Returns null when the file cannot be read; callers then skip rotation and fall back to a
     * bounds decode for the size.
     */
    @Nullable
    private ExifInterface getExifInterface(String nameFile) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(nameFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exif;
    }

    /**
     * Only the three pure rotation orientations are handled; normal, missing and mirrored
     * orientations return the input bitmap unchanged.
     */
    private Bitmap getBitmapCorrectlyRotated(ExifInterface exif, Bitmap currentBitmap) {
        Bitmap newBitmap = currentBitmap;
        if (exif != null) {
            int degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    newBitmap = rotateImage(currentBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    newBitmap = rotateImage(currentBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    newBitmap = rotateImage(currentBitmap, 270);
                    break;
            }
        }
        return newBitmap;
    }

    /**
     * Rotating by 90 or 270 swaps the result's width and height; the filter flag smooths the
     * resampled pixels.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Decodes the full remote image with no downsampling. Returns null on a network or decode
     * failure, or when the retry also runs out of memory.
     */
    public String imageURLToBase64(String imageURL) {
        String stringImage = null;
        try {
            Log.d(TAG, imageURL);
            int compressionQuality = 90;
            stringImage = loadImageUrlIntoBase64StringWithCompression(imageURL, compressionQuality);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Se capturó OutOfMemoryException: se comprime al 70%");
            // The retry opens the URL again and only lowers JPEG quality from 90 to 70.
            try {
                int compressionQuality = 70;
                stringImage = loadImageUrlIntoBase64StringWithCompression(imageURL, compressionQuality);

            } catch (OutOfMemoryError ex2) {
                Log.e(TAG, "Se capturo otro OutOfMemoryException: no se carga la imagen.");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringImage;
    }

    @NonNull
    private String loadImageUrlIntoBase64StringWithCompression(String imageURL, int compressionQuality) throws IOException {
        String stringImage;
        URL imageUrl = new URL(imageURL);
        InputStream in = imageUrl.openStream();
        Bitmap currentBitmap;
        // The stream is closed even when decoding throws, including on OutOfMemoryError.
        try {
            currentBitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        // decodeStream returns null for unreadable data; raising IOException lets the caller's
        // handler turn it into a null result.
        if (currentBitmap == null) {
            throw new IOException("No se pudo decodificar la imagen: " + imageURL);
        }

        byte[] byteArray = bitmapToJPEGBytes(currentBitmap, compressionQuality);
        stringImage = Base64.encodeToString(byteArray, 0);

        Log.d(TAG, "Size URL Image Bytes: " + imageURL + " " + (byteArray.length / 1024.0) + " kb");
        Log.d(TAG, "Size URL Image Base64String: " + imageURL + " " + (stringImage.getBytes("UTF-8").length / 1024.0) + " kb");
        return stringImage;
    }

    /**
     * Quality ranges from 0 to 100; callers here use 90, 70 and 40.
     */
    private byte[] bitmapToJPEGBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Two-pass decode: the first pass only reads the bounds, and the second decodes at the
     * computed sample size. Note the height-first argument order in the call below.
     */
    public Bitmap decodeSampledBitmapFromArrayBytes(final byte[] data,
                                                    int reqWidth,
                                                    int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = calculateInSampleSize(options.outHeight, options.outWidth, reqHeight, reqWidth);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    // Largest power of two that keeps both dimensions above the requested size
    public int calculateInSampleSize(int currentHeight, int currentWidth, int reqHeight, int reqWidth) {
        int inSampleSize = 1;
        if (currentHeight > reqHeight || currentWidth > reqWidth) {
            while ((currentHeight / (inSampleSize * 2)) > reqHeight
                    && (currentWidth / (inSampleSize * 2)) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Applies the fixed 1400 by 1400 target used by the file-path helpers.
     */
    private int calculateInSampleSize(int imageHeight, int imageWidth) {
        return calculateInSampleSize(imageHeight,
                imageWidth,
                DESIRED_HEIGHT,
                DESIRED_WIDTH);
    }

    /**
     * Uses the same JPEG quality 90 and Base64 flag as the file and URL paths, with no resizing or
     * rotation.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        int qualityOfCompress = 90;
        byte[] byteArray = bitmapToJPEGBytes(bitmap, qualityOfCompress);
        return Base64.encodeToString(byteArray, 0);
    }
}
