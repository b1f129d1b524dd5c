package com.ralmeto.adoosapp.utils;

import android.graphics.drawable.Drawable;

/**
 * Holds the image shown while a thumbnail loads (null: nothing is shown meanwhile).
 */
public class ImageTransitionHolder {

    private static Drawable image;

    public static Drawable getImage() {
        return image;
    }
}
