/*
 * Adds a fixed header view at position 0 in front of a MainV3PostGridAdapter grid and shifts every
 * other position down by one before passing it to the superclass. The header is required; the
 * constructor rejects null.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.viewholders.PostViewHolder;

import java.util.List;

public class GridWithHeaderAdapter extends MainV3PostGridAdapter {
    private final static int ITEM_VIEW_TYPE_HEADER = 0;
    private final View header;

    public GridWithHeaderAdapter(Fragment fragment, List<RalmetoItem> postList, RecyclerView postListContainer, View header) {
        super(fragment, postList, postListContainer);
        if (header == null) {
            throw new IllegalArgumentException("Header may not be null");
        }
        this.header = header;
    }

    @Override
    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new PostViewHolder(header);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            return;
        }
        // The header takes position 0, so the adapter position is shifted before binding; for
        // example, position 3 binds postList index 2.
        super.onBindViewHolder(holder, position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Posts use their own position as the view type, so each post row gets its own type value,
        // which is passed on to super.onCreateViewHolder.
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : position;
    }
}
