/*
 * Shows the same list, fragment and container wiring as the grid adapter it extends, but inflates
 * a promote-specific cell layout wrapped in a MyItemViewHolder and fills each cell only through
 * the inherited setImageTitlePrice helper.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.viewholders.MyItemViewHolder;

import java.util.List;

public class MyAdsPromoteGridAdapter extends MyAdsGridAdapter {

    public MyAdsPromoteGridAdapter(Fragment currentFragment, List<RalmetoItem> postList, RecyclerView postListContainer) {
        super(currentFragment, postList, postListContainer);
    }

    @Override
    public MyItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that the RecyclerView, not the inflater, attaches
        // the cell to the parent.
        final View postCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_item_promote_gridview, parent, false);
        return new MyItemViewHolder(postCell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // postList is the inherited list, and i must be a valid index into it; only image, title
        // and price are set here.
        RalmetoItem post = postList.get(i);
        setImageTitlePrice(viewHolder, post);
    }

}
