/*
 * Lists items with a cell style and cell height taken from the arguments, and opens a tapped item
 * in either the owner's or a visitor's detail screen. cellStyle controls both the container
 * padding and the adapter's cells.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.activities.DisplayMyAdVintageActivity;
import com.ralmeto.adoosapp.adapters.AlgoliaItemsAdapter;
import com.ralmeto.adoosapp.adapters.AlternativeItemStylesAdapter;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import java.util.Arrays;
import java.util.LinkedList;

public class AlternativeListingFragment extends AlgoliaItemsFragment {

    private int cellStyle;
    private int cellHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Defaults are style 0 and 180 pixels when the arguments omit them.
        cellStyle = b.getInt("cellStyle", 0);
        cellHeight = b.getInt("cellHeightInPixels", 180);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is ignored and the rootView field is returned
        // instead, so this relies on the base class assigning rootView during onCreateView.
        super.onCreateView(inflater, container, savedInstanceState);
        // Style 1 removes the container's padding, so the cells reach the container's edges.
        if (cellStyle == 1){
            rootView.findViewById(R.id.mainv2_postlist_container).setPadding(0, 0, 0, 0);
        }
        return rootView;
    }

    @Override
    protected AlgoliaItemsAdapter getAdapter() {
        LinkedList<View> extraHeaders = new LinkedList<>(Arrays.asList(getActivity().getLayoutInflater().inflate(R.layout.grid_toolbar_header, null, false)));
        return new AlternativeItemStylesAdapter(this, postList, postListContainer, extraHeaders, cellStyle, cellHeight);
    }

    @Override
    public void openPost(AlgoliaItem item) {
        if (item != null && item.getLongID() != null) {
            Log.e("POSTID", item.getLongID());
            Intent goToDisplayAd;
            if (item.getUser() != null && item.getUser().getUserID() != null && item.getUser().getUserID().equals(RalmetoLoginManager.INSTANCE.getUserLongID())) {
                goToDisplayAd = new Intent(getActivity(), DisplayMyAdVintageActivity.class);
            } else {
                goToDisplayAd = new Intent(getActivity(), DisplayAdActivity.class);
            }
            goToDisplayAd.putExtra("postPreload", item);
            startActivity(goToDisplayAd);
        }
    }

}
