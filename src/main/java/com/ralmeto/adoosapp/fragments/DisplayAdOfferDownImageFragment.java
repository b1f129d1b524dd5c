/*
 * Shows one ad image loaded with Glide, with a fallback preview while it downloads. onCreateView
 * reads the arguments bundle, so the fragment must be created with arguments set. The URL comes
 * from the arguments, with URL_PLACEHOLDER_KEY taking precedence over URL_PIC_KEY. If a
 * "previewPic" bitmap was passed, it is shown while loading; otherwise a light gray drawable is
 * shown.
 */
package com.ralmeto.adoosapp.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.helpers.GlideApp;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Displays an image
 */
public class DisplayAdOfferDownImageFragment extends Fragment {

    public static final String URL_PIC_KEY = "URL_PIC";
    /**
     * When this key maps to a non-null string, that string replaces the URL_PIC_KEY value as the
     * URL to load.
     */
    public static final String URL_PLACEHOLDER_KEY = "URL_PLACEHOLDER";

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout.fragment_displayadimage_offerdown, container, false);

        String currentPicUrl = getArguments().getString(URL_PIC_KEY);
        ImageView imageView = rootView.findViewById(R.id.ad_image);

        // Example: URL_PIC "a" and URL_PLACEHOLDER "b" loads "b"; with URL_PLACEHOLDER absent, "a"
        // is loaded.
        if (getArguments().getString(URL_PLACEHOLDER_KEY) != null) {
            currentPicUrl = getArguments().getString(URL_PLACEHOLDER_KEY);
        }

        if (currentPicUrl != null) {
            Log.d("DisplayAdV2ImageFragmen", currentPicUrl);

            // The branch is chosen by the key's presence, not by its value, so a key mapped to
            // null still takes this path.
            if (getArguments().containsKey("previewPic")) {
                Bitmap b = (Bitmap) getArguments().getParcelable("previewPic");
                Drawable drawable = new BitmapDrawable(getResources(), b);
                // dontTransform and dontAnimate show the decoded image as is and swap it in for
                // the placeholder without a crossfade. DiskCacheStrategy.ALL keeps both the source
                // data and the decoded result on disk. The timeout is in milliseconds, so 50000
                // allows 50 seconds.
                GlideApp.with(getContext())
                        .load(currentPicUrl)
                        .dontTransform()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE)
                        .placeholder(drawable)
                            .timeout(50000)
                        .into(imageView);
            }
            else {
                // With no preview bitmap, the only difference from the branch above is the static
                // gray placeholder.
                Log.d(getClass().getName(), "LOG => VP");
                GlideApp.with(getContext())
                        .load(currentPicUrl)
                        .dontTransform()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE)
                        .placeholder(R.drawable.placeholder_light_gray)
                        .timeout(50000)
                        .into(imageView);
            }
        } else {
            // With no URL, the ImageView keeps whatever the layout gave it and nothing is
            // requested.
            Log.d("ImageFragment", "currentPicUrl es NULL");
        }

        return rootView;
    }
}
