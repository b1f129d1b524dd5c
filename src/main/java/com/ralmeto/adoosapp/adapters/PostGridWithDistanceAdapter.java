/*
 * Extends the post grid with a header row, a featured row and distance milestone rows between
 * ordinary items. getItemViewType fixes position 0 as the header and position 1 as the featured
 * slot, then classes the remaining entries as highlighted, milestone or plain; onCreateViewHolder
 * and onBindViewHolder branch on those types and hand plain and highlighted rows to the parent
 * adapter. The hosting fragment is cast to ParallaxItemsFragment throughout, and whether its
 * header is enabled decides which prebuilt view backs position 0.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.ItemListQueryFragment;
import com.ralmeto.adoosapp.fragments.ParallaxItemsFragment;
import com.ralmeto.adoosapp.interfaces.ItemDistanceListener;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.viewholders.MilestoneViewHolder;
import com.ralmeto.adoosapp.viewholders.PostViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PostGridWithDistanceAdapter extends MainV3PostGridAdapter {

    protected static final int ITEM_VIEW_TYPE_ITEM = -1;
    public static final int ITEM_VIEW_TYPE_ITEM_HIGHLIGHT = -2;
    protected static final int ITEM_FEATURED = -3;
    protected static final int ITEM_MILESTONE = -4;


    protected static final int ITEM_VIEW_TYPE_HEADER = 0;
    protected final Boolean featured;
    protected View header;
    protected View featuredHeader;
    protected View milestone;
    public ItemDistanceListener listener;

    public PostGridWithDistanceAdapter(final Fragment currentFragment, List<RalmetoItem> postList,
                                       RecyclerView postListContainer, Integer headerLayoutId,
                                       boolean featured) {
        super(currentFragment, postList, postListContainer);

        // The custom header layout is used only when the fragment enables headers and the id is
        // non-null and non-zero; the null check runs first, so the Integer is never unboxed while
        // null.
        if (((ParallaxItemsFragment) currentFragment).isHeaderEnabled() && headerLayoutId != null && headerLayoutId != 0) {
            this.header = LayoutInflater.from(currentFragment.getActivity())
                    .inflate(headerLayoutId, postListContainer, false);
        } else {
            this.header = LayoutInflater.from(currentFragment.getActivity())
                    .inflate(R.layout.grid_toolbar_header, postListContainer, false);
        }

        // INVISIBLE keeps the header's space in the grid while hiding its content.
        header.setVisibility(View.INVISIBLE);

        this.featuredHeader = LayoutInflater.from(currentFragment.getActivity())
                .inflate(R.layout.upgrade_ad_layout, postListContainer, false);

        this.featured = featured;

        this.milestone = LayoutInflater.from(currentFragment.getActivity())
                .inflate(R.layout.distance_milestone_view, postListContainer, false);

    }

    private double userLatitude, userLongitude;

    /**
     * Both arguments are unboxed into primitive fields, so neither may be null; returns this for
     * chaining.
     */
    public PostGridWithDistanceAdapter setLocation(Double latitude, Double longitude) {
        this.userLatitude = latitude;
        this.userLongitude = longitude;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // Header and featured views are single instances built in the constructor. With headers
        // enabled, type 0 gets the header; with headers disabled and featured set, type 0 gets the
        // featured view instead.
        if (((ParallaxItemsFragment) currentFragment).isHeaderEnabled() && viewType == ITEM_VIEW_TYPE_HEADER) {
            viewHolder = new PostViewHolder(header);
        } else if (featured && ((((ParallaxItemsFragment) currentFragment).isHeaderEnabled() && viewType == ITEM_FEATURED)
                || (!((ParallaxItemsFragment) currentFragment).isHeaderEnabled() && viewType == ITEM_VIEW_TYPE_HEADER))) {
            viewHolder = new PostViewHolder(featuredHeader);
        } else if (viewType == ITEM_MILESTONE) {

            // A milestone view is inflated fresh for each holder, so every milestone row has its
            // own view.
            View milestoneView = LayoutInflater.from(currentFragment.getActivity())
                    .inflate(R.layout.distance_milestone_view, postListContainer, false);

            viewHolder = new MilestoneViewHolder(milestoneView);

        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Trace with headers enabled and featured set: position 0 is skipped as the header,
        // position 1 as the featured row, and every later position falls to the milestone check or
        // the parent.
        if ((((ParallaxItemsFragment) currentFragment).isHeaderEnabled() && getItemViewType(position) == ITEM_VIEW_TYPE_HEADER)
                || (featured && ((((ParallaxItemsFragment) currentFragment).isHeaderEnabled() && getItemViewType(position) == ITEM_FEATURED)
                || (!((ParallaxItemsFragment) currentFragment).isHeaderEnabled() && position == ITEM_VIEW_TYPE_HEADER)))) {
            // Header and featured rows are not bound here
        } else if (getItemViewType(position) == ITEM_MILESTONE) {
            MilestoneViewHolder vh = (MilestoneViewHolder) holder;

            // The message comes from the list entry at the same position, so milestone entries
            // live inside postList alongside the items.
            vh.getMilestoneMessage().setText(postList.get(position).getMilestoneMessage());

        } else {
            super.onBindViewHolder(holder, position);
        }

    }

    public void setFeatured(PostViewHolder vh, final List<RalmetoItem> featured, final int position,
                            int imageId, int titleId, int priceId) {
        vh.itemView.findViewById(imageId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ItemListQueryFragment) currentFragment).openPost(featured.get(position));
            }
        });

        // Even positions show the light placeholder and odd positions the dark one while the photo
        // loads; a tap on the image opens the item through the fragment, which must be an
        // ItemListQueryFragment.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(position % 2 == 0 ? R.drawable.placeholder_light : R.drawable.placeholder_dark)
                .build();

        ImageLoader.getInstance().displayImage(featured.get(position).getPhotoUrl(),
                (ImageView) vh.itemView.findViewById(imageId), options);
        ((TextView) vh.itemView.findViewById(titleId)).setText(featured.get(position).getTitle());
        ((TextView) vh.itemView
                        .findViewById(priceId)).
                setText(featured.get(position).getFormattedPrice());
    }

    // Picks subsetSize random elements by partially shuffling a copy of the input
    public static <T> List<T> getRandomSubList(List<T> input, int subsetSize) {
        Random r = new Random();
        List<T> list = new ArrayList<>(input);
        int inputSize = input.size();
        // Step i swaps slot i with a random slot from i to the end, so after subsetSize steps the
        // leading slots hold distinct picks. Example: for [A, B, C, D] and subsetSize 2, step 0
        // draws among 4 slots and step 1 among the last 3.
        for(int i = 0; i < subsetSize; i++) {
            // subsetSize must not exceed the input size: at i equal to the size the bound becomes
            // 0 and nextInt throws IllegalArgumentException.
            int indexToSwap = r.nextInt(inputSize - i) + i;
            T temp = list.get(i);
            list.set(i, list.get(indexToSwap));
            list.set(indexToSwap, temp);
        }
        // The result is a view over the shuffled copy, so the input list is untouched; a
        // subsetSize of 0 yields an empty list.
        return list.subList(0, subsetSize);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are reserved whatever postList holds there; an entry that is both
        // highlighted and a milestone is classed as highlighted.
        if (position == 0) {
            return ITEM_VIEW_TYPE_HEADER;
        } else if (position == 1) {
            return ITEM_FEATURED;
        } else if (postList.get(position).isHighlight()) {
            return ITEM_VIEW_TYPE_ITEM_HIGHLIGHT;
        } else if (postList.get(position).isMilestone()) {
            return ITEM_MILESTONE;
        } else {
            return ITEM_VIEW_TYPE_ITEM;
        }

    }


    /**
     * Stores the distance listener in a public field and returns this for chaining.
     */
    public PostGridWithDistanceAdapter setListener(ItemDistanceListener listener) {
        this.listener = listener;
        return this;
    }

}
