/*
 * Marks the app's Glide module and holds a shared timeout constant of 50,000.
 */
package com.ralmeto.adoosapp.helpers;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyGlideApp extends AppGlideModule {

    public static final int TIMEOUT = 50_000;
}
