/*
 * Grid adapter variant that turns the entries at positions 7 and 8 into highlight tiles and gives
 * ad entries this class's own ad view type. getItemViewType picks the type, and onCreateViewHolder
 * builds highlight and ad holders itself, passing every other type to AlgoliaItemsAdapter.
 * onBindViewHolder leaves ad rows unbound and hands all other rows to the base binding.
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
import com.ralmeto.adoosapp.viewholders.NativeAdViewHolder;

import java.util.List;

public class AlgoliaItemsWithHighlightTestAdapter extends AlgoliaItemsAdapter {

    /**
     * These fields hide the base class fields of the same names. References in this class use
     * these values, while the code in AlgoliaItemsAdapter keeps using its own.
     */
    public static final int ITEM_VIEW_TYPE_ITEM_HIGHLIGHT = -2;
    public static final int ITEM_VIEW_TYPE_ITEM_AD = -5;

    public AlgoliaItemsWithHighlightTestAdapter(Fragment fragment, List<AlgoliaItem> postList,
                                                RecyclerView postListContainer,  @Nullable List<View> headerViews) {
        super(fragment, postList, postListContainer, headerViews);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Positions 7 and 8 become highlights only when their entries are neither dummy items nor
        // milestones. For example, a milestone at position 7 falls through to the ad check and
        // then to the base rules.
        if (((position == 7) || (position == 8))
                && !postList.get(position).isDummyItem() && !postList.get(position).isMilestone()) {

            viewType = ITEM_VIEW_TYPE_ITEM_HIGHLIGHT;
        } else {
            if (postList.get(position).isAdItem()) { //Normal ad
                viewType = ITEM_VIEW_TYPE_ITEM_AD;
            } else {
                viewType = super.getItemViewType(position);
            }
        }
        return viewType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v;
        RecyclerView.ViewHolder vh;

        if (viewType == ITEM_VIEW_TYPE_ITEM_HIGHLIGHT) {

            // create a new view
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.post_letgo_gridview_vip, parent, false);
            // The listener is attached once, at creation, and looks up the entry from the view's
            // current layout position on each click, so it follows the row through recycling. It
            // opens the post without passing a picture.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = postListContainer.getChildLayoutPosition(v);

                    if (!postList.isEmpty()) { //open only if there are ads
                        ((AlgoliaItemsFragment) currentFragment).openPost(postList.get(position));
                    }
                }
            });

            vh = new AltPostViewHolder(v);
        } else if (viewType == ITEM_VIEW_TYPE_ITEM_AD) {
            // create a new view
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridview_facebooklike_native_ad, parent, false);

            vh = new NativeAdViewHolder(v);
            // Ad holders are kept out of the recycle pool, so each ad row gets a fresh holder.
            vh.setIsRecyclable(false);

        } else {
            return super.onCreateViewHolder(parent, viewType);
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Ad rows get no binding at all; every other type goes through the base class's binding.
        if (getItemViewType(position) != ITEM_VIEW_TYPE_ITEM_AD) {
            super.onBindViewHolder(holder, position);
        }

    }

}
