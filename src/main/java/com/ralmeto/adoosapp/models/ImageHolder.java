/*
 * Puts different image sources behind one interface that gives a full bitmap, a display bitmap and
 * a Base64 string. The base class returns null from all three. Its loadImageView draws the display
 * bitmap only when one exists. File reads from a uri, Data decodes bytes it holds, and Url
 * downloads on a thread of its own. The bitmaps are transient, so serialization keeps only the
 * source, and bitmaps are rebuilt on demand.
 */
package com.ralmeto.adoosapp.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageHolder implements Serializable{

    public Bitmap getBitmap() {
        return null;
    }

    public Bitmap getBitmapToShow() {
        return null;
    }

    public String toBase64() {
        return null;
    }

    public void loadImageView(ImageView view) {
        Bitmap bitmap = getBitmapToShow();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public static class File extends  ImageHolder {

        private String uri;
        private transient Bitmap bitmapToShow;

        public File(String uri) {
            this.uri = uri;
        }

        @Override
        public Bitmap getBitmap() {
            // Loads again on each call. getBitmapToShow caches the first result.
            Bitmap bitmap = BitmapLoader.INSTANCE.imageToBitmapResized(uri);
            return bitmap;
        }

        @Override
        public Bitmap getBitmapToShow() {
            if (bitmapToShow == null) {
                bitmapToShow = getBitmap();
            }
            return bitmapToShow;
        }

        @Override
        public String toBase64() {
            return BitmapLoader.INSTANCE.imageToBase64(uri);
        }

        public String getUri() {
            return uri;
        }
    }

    public static class Data extends ImageHolder {

        private byte[] data;
        private transient Bitmap bitmapToShow;

        public Data(byte[] data) {
            this.data = data;
        }

        @Override
        public Bitmap getBitmap() {
            // Decodes the bytes at full size on each call. BitmapFactory returns null when the
            // bytes are not an image.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        @Override
        public Bitmap getBitmapToShow() {
            if (bitmapToShow == null) {
                // Decoded once at the 200 by 200 size passed here, then reused.
                bitmapToShow = BitmapLoader.INSTANCE.decodeSampledBitmapFromArrayBytes(data, 200, 200);
            }
            return bitmapToShow;
        }

        public byte[] getData() {
            return data;
        }

        @Override
        public String toBase64() {
            // Encodes from a separate decode at 900 by 900, not from the cached display bitmap.
            return BitmapLoader.INSTANCE.bitmapToBase64(BitmapLoader.INSTANCE.decodeSampledBitmapFromArrayBytes(data, 900, 900));
        }

    }

    public static class Url extends ImageHolder {

        private String url;
        /**
         * Written by the download thread and read by callers, so volatile makes the finished
         * bitmap visible across threads. It stays null until the download ends, and for good if
         * the download fails.
         */
        private transient volatile Bitmap bitmap;

        public Url(String url) {
            this.url = url;
            // The download starts as soon as the object is built. Java deserialization does not
            // run this constructor, so a restored Url keeps a null bitmap.
            getImage(url);
        }

        private void getImage(final String url) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        URL imageSrc = new URL(url);
                        InputStream in = imageSrc.openStream();
                        try {
                            // decodeStream returns null for data that is not an image. The stream
                            // is closed either way.
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public Bitmap getBitmap() {
            return this.bitmap;
        }

        @Override
        public void loadImageView(ImageView view) {
            // Hands the url to the shared ImageLoader instead of using the downloaded bitmap.
            ImageLoader.getInstance().displayImage(url, view);
        }

        @Override
        public Bitmap getBitmapToShow() {
            return getBitmap();
        }

        @Override
        public String toBase64() {
            // Passes the url to BitmapLoader instead of encoding the downloaded bitmap.
            return BitmapLoader.INSTANCE.imageURLToBase64(url);
        }
    }

}
