/*
 * Shows the picture of one of the user's own ads through the Universal Image Loader singleton,
 * which must be initialised before this view is created. The arguments bundle supplies the URL,
 * and URL_PLACEHOLDER_KEY overrides URL_PIC_KEY. If URL_PLACEHOLDER_BITMAP is present, a preview
 * decoded from the host activity's "picture" extra is shown while the image loads.
 */
package com.ralmeto.adoosapp.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmeto.adoosapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Displays an image
 */
public class DisplayMyAdImageFragment extends Fragment {

    public static final String URL_PIC_KEY = "URL_PIC";
    /**
     * A non-null value under this key is loaded in place of the URL_PIC_KEY value.
     */
    public static final String URL_PLACEHOLDER_KEY = "URL_PLACEHOLDER";

    /**
     * Acts as a flag: the bitmap itself is not in the arguments but in the activity intent under
     * "picture".
     */
    public static final String URL_PLACEHOLDER_BITMAP = "URL_PLACEHOLDER:BITMAP";

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_displaymyad_image, container, false);

        String currentPicUrl = getArguments().getString(URL_PIC_KEY);
        ImageView imageView = rootView.findViewById(R.id.ad_image);

        // setBackground was added in API 16, so below that the gradient background is not applied.
        if (Build.VERSION.SDK_INT >= 16) {
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gradient_photo);
            imageView.setBackground(drawable);
        }

        // Example: URL_PIC "x" and URL_PLACEHOLDER "y" loads "y"; if URL_PLACEHOLDER is missing or
        // null, "x" is kept.
        if (getArguments().getString(URL_PLACEHOLDER_KEY) != null){
            currentPicUrl = getArguments().getString(URL_PLACEHOLDER_KEY);
        }

        if (currentPicUrl != null) {
            Log.d("DisplayAdV2ImageFragmen", currentPicUrl);
            if (getArguments().get(URL_PLACEHOLDER_BITMAP) != null) {
                // Assumes the hosting activity was launched with an extras bundle; getExtras()
                // would otherwise be null.
                byte[] imgByte = getActivity().getIntent().getExtras().getByteArray("picture");

                Bitmap bmp = null;
                // A missing extra leaves bmp null. Undecodable bytes also yield null from
                // decodeByteArray.
                if (imgByte != null){
                    bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                }

                // The preview drawable stays in the view until the loader finishes. The result is
                // kept in the memory cache for later displays of the same URL.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnLoading(new BitmapDrawable(getResources(), bmp))
                        .build();

                // Load and display image
                ImageLoader.getInstance().displayImage(currentPicUrl, imageView, options);
            }
            else{
                // No preview requested, so displayImage runs with the loader's default options.
                com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(currentPicUrl, imageView);
            }
        } else {
            // Without a URL nothing is loaded, and only the gradient background shows.
            Log.d("ImageFragment", "currentPicUrl es NULL");
        }

        return rootView;
    }
}
