/*
 * This is the title step of the PostAdActivity posting flow, driven through the
 * PostAdFragmentState methods. onCreateView sets up the toolbar and previews the first image from
 * PhotosPostAdManager. It prefills the title either from the item being edited or from the
 * activity's collected post data. isMandatoryDataFulfilled always returns true, so the title never
 * blocks moving on, and gatherData packs the typed title into a Bundle under "title". The next
 * buttons clear skip and call goToNextStage, while the previous button finishes the activity.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.PostAdActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.PostAdFragmentState;
import com.ralmeto.adoosapp.models.ImageHolder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostAdStage2Fragment extends Fragment implements PostAdFragmentState {

    private View rootView;
    /**
     * When true, gatherData returns an empty Bundle and tracks the funnel event without
     * parameters.
     */
    private boolean skip = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this fragment take part in the options menu of the toolbar it installs below.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_postad_stage2, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.MLGVY5);
        // Only prev and next are shown on this step; cancel is hidden.
        toolbar.findViewById(R.id.btn_toolbar_prev).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.btn_toolbar_next).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.btn_toolbar_cancel).setVisibility(View.GONE);

        rootView.findViewById(R.id.btn_next).setVisibility(View.VISIBLE);

        List<ImageHolder> images = PhotosPostAdManager.getInstance().getImages();
        // With no images the preview keeps its layout default.
        if (images != null && !images.isEmpty()) {
            ImageHolder imageHolder = images.get(0);
            imageHolder.loadImageView((ImageView) rootView.findViewById(R.id.item_pic));
        }

        // In edit mode the field shows the edited item's title. Otherwise it restores a title
        // collected earlier, and setSelection puts the cursor at the end.
        if (((PostAdActivity) getActivity()).isEditionMode()) {
            EditText editText = (EditText) rootView.findViewById(R.id.description_edit_text);
            editText.setText(((PostAdActivity) getActivity()).getItemForEdition().getTitle());
            editText.setSelection(editText.length());
        } else {
            String title = ((PostAdActivity) getActivity()).getPostDataCollected().getString("title", "");
            // The "" default means no title was collected yet, so the field stays empty.
            if (!title.isEmpty()) {
                EditText editText = (EditText) rootView.findViewById(R.id.description_edit_text);
                editText.setText(title);
                editText.setSelection(editText.length());
            }
        }

        setListeners();
        return rootView;
    }

    @Override
    public boolean isMandatoryDataFulfilled() {
        return true;
    }

    @Override
    public Bundle gatherData() {
        Bundle trPostDataCollected = new Bundle();
        // A null rootView means the view was never created, so there is no field to read and the
        // Bundle stays empty.
        if (!skip && rootView != null) {
            EditText editText = (EditText) rootView.findViewById(R.id.description_edit_text);
            // In edit mode an empty field falls back to the edited item's current title instead of
            // sending "". For example, clearing "Bike" still yields title "Bike".
            if (((PostAdActivity) getActivity()).isEditionMode() && TextUtils.isEmpty(editText.getText())) {
                trPostDataCollected.putString("title",
                        ((PostAdActivity) getActivity()).getItemForEdition().getTitle()
                );
            } else {
                trPostDataCollected.putString("title", editText.getText().toString());
                // Funnel tracking only applies to users who are not logged in, and it carries the
                // typed title.
                if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("title", editText.getText().toString());
                    TrackersManager.INSTANCE.trackEvent("postFunnel4Title", params);
                }
            }
        } else if (!RalmetoLoginManager.INSTANCE.isUserLogged())
            TrackersManager.INSTANCE.trackEvent("postFunnel4Title", null);

        return trPostDataCollected;
    }

    @Override
    public void loadData() {
    }

    private void setListeners() {
        rootView.findViewById(R.id.btn_next).setOnClickListener(v -> {
            // skip is cleared before advancing so that gatherData reads the field.
            skip = false;
            ((PostAdActivity) getActivity()).goToNextStage();
        });
        rootView.findViewById(R.id.btn_toolbar_next).setOnClickListener(v -> {
            skip = false;
            ((PostAdActivity) getActivity()).goToNextStage();
        });
        rootView.findViewById(R.id.btn_toolbar_prev).setOnClickListener(v -> {
            // Back from this step closes the whole activity, with a left-to-right slide animation.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        });
        EditText editTextDescription = (EditText) rootView.findViewById(R.id.description_edit_text);
        // The delete button only clears the field; the title stays optional.
        rootView.findViewById(R.id.btn_delete_text).setOnClickListener(
                v -> editTextDescription.setText("")
        );
    }
}
