/*
 * Shows one ad image through the Universal Image Loader singleton, so ImageLoader must already be
 * initialised with init before this view is created. The URL comes from the arguments, and
 * URL_PLACEHOLDER_KEY wins over URL_PIC_KEY. When URL_PLACEHOLDER_BITMAP is set, the bytes under
 * "picture" in the host activity's intent are decoded into a bitmap. That bitmap is shown while
 * the URL loads.
 */
package com.ralmeto.adoosapp.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
public class DisplayAdV2ImageFragment extends Fragment {

    public static final String URL_PIC_KEY = "URL_PIC";
    public static final String URL_PLACEHOLDER_KEY = "URL_PLACEHOLDER";
    /**
     * Only whether this argument is non-null matters. The preview bytes themselves are read from
     * the activity intent, not from the arguments.
     */
    public static final String URL_PLACEHOLDER_BITMAP = "URL_PLACEHOLDER:BITMAP";
    public static final String FIT_CENTER = "fit center";


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_displayadv2image, container, false);

        String currentPicUrl = getArguments().getString(URL_PIC_KEY);
        ImageView imageView = rootView.findViewById(R.id.ad_image);

        // View.setBackground exists only from API 16. On older devices the gradient is skipped and
        // the background stays as the layout set it.
        if (Build.VERSION.SDK_INT >= 16)
            imageView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_photo));

        // Example: URL_PIC "a" plus URL_PLACEHOLDER "b" loads "b"; with no URL_PLACEHOLDER, "a" is
        // loaded.
        if (getArguments().getString(URL_PLACEHOLDER_KEY) != null){
            currentPicUrl = getArguments().getString(URL_PLACEHOLDER_KEY);
        }

        if (currentPicUrl != null) {
            Log.d("DisplayAdV2ImageFragmen", currentPicUrl);
            if (getArguments().get(URL_PLACEHOLDER_BITMAP) != null) {
                // getExtras() must be non-null here, so the hosting activity has to be started
                // with extras.
                byte[] imgByte = getActivity().getIntent().getExtras().getByteArray("picture");

                Bitmap bmp = null;
                // bmp stays null when the extra is absent; decodeByteArray also returns null for
                // bytes it cannot decode.
                if (imgByte != null) {
                    bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                }

                // cacheInMemory keeps the loaded bitmap in the loader's memory cache.
                // showImageOnLoading displays the decoded preview until the download completes.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnLoading(new BitmapDrawable(getResources(), bmp))
                        .build();

                // Load and display image
                ImageLoader.getInstance().displayImage(currentPicUrl, imageView, options);
            }
            else{
                // Without a preview flag, the loader's default display options apply.
                com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(currentPicUrl, imageView);
            }
        } else {
            // No URL means no request, and the ImageView keeps only its background.
            Log.d("ImageFragment", "currentPicUrl es NULL");
        }

        return rootView;
    }
}
