/*
 * Variant of the grid adapter in which highlight rows look and behave like ordinary post tiles. A
 * viewType of ITEM_VIEW_TYPE_ITEM_HIGHLIGHT gets the same minimalist or standard tile layout as a
 * regular row, with an AltPostViewHolder, and is bound through bindAsRegularItem alone. Every
 * other type is created and bound by AlgoliaItemsAdapter.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.viewholders.AltPostViewHolder;

import java.util.List;

public class AlgoliaItemsNoHighlightAdapter extends AlgoliaItemsAdapter {

    public AlgoliaItemsNoHighlightAdapter(Fragment fragment, List<AlgoliaItem> postList,
                                          RecyclerView postListContainer, @Nullable List<View> headerViews) {
        super(fragment, postList, postListContainer, headerViews);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v;
        AltPostViewHolder vh;

        if (viewType == ITEM_VIEW_TYPE_ITEM_HIGHLIGHT) {

            // Here the fragment must be an AlgoliaItemsFragment, a narrower cast than the
            // ItemsFragment used in the base class.
            if( ((AlgoliaItemsFragment) currentFragment).is3ColumnsTest() ){
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.minimalist_gridview, parent, false);
                vh = new AltPostViewHolder(v);

            } else {
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.post_wallapop_gridview, parent, false);
                vh = new AltPostViewHolder(v);

            }

            return vh;

        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Unlike regular tiles in the base class, these rows skip the PeekAndPopPostAdapter
        // binding and the selected-item blink check.
        if (getItemViewType(position) == ITEM_VIEW_TYPE_ITEM_HIGHLIGHT) {
            bindAsRegularItem((AltPostViewHolder) holder, position);
        } else {
            super.onBindViewHolder(holder, position);
        }

    }
}
