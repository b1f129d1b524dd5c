/*
 * Shows one gallery picture by handing the URL_PIC_KEY argument straight to the Universal Image
 * Loader singleton with default options.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmeto.adoosapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Displays an image
 */
public class GalleryImageFragment extends Fragment {

    public static final String URL_PIC_KEY = "URL_PIC";

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout.fragment_galleryimage, container, false);

        // Arguments must be set, and the loader must already be initialised.
        String currentPicUrl = getArguments().getString(URL_PIC_KEY);
        ImageView imageView = rootView.findViewById(R.id.ad_image);
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();
        // No null check is made here, unlike the ad image fragments; the URL goes to the loader as
        // is.
        imageLoader.displayImage(currentPicUrl, imageView);

        return rootView;
    }
}
