/*
 * Inflates the image-selection layout and hosts a PostAdStage1Fragment in its container through
 * the child fragment manager.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;

public class PostAdImagesSelectionFragment extends BaseFragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_postad_images_selection, container, false);

        // When R.id.container holds no child yet, a new PostAdStage1Fragment is put there
        // through this fragment's own child manager.
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            // Skipping this when a child exists keeps the one the child manager restored after
            // recreation instead of replacing it with a fresh stage.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new PostAdStage1Fragment())
                    .commit();
        }

        return rootView;
    }

}
