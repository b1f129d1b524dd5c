/*
 * Adds a switchable column count and a pause on paging to the location-based item list.
 * changeLayout stores the layout type and rebuilds through loadMainPostList. That method lets the
 * parent set up the list, then overrides the span count of its staggered grid manager.
 * requestPosts drops page requests while loading is stopped.
 */
package com.ralmeto.adoosapp.fragments;

import android.support.v7.widget.StaggeredGridLayoutManager;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.MainV3PostGridAdapter;
import com.ralmeto.adoosapp.models.RalmetoItem;

import java.util.List;

/**
 * The items near the user in one of three layouts: 0 big (one column), 1 staggered (the usual
 * columns), 2 small (one column more). While stopped (setStopItemsLoad(true)) it asks for no further
 * pages.
 */
public class CategoryListPrototypeFragment extends SearchItemsWithLocationFragment {
    public static final int LAYOUT_BIG = 0;
    public static final int LAYOUT_STAGGERED = 1;
    public static final int LAYOUT_SMALL = 2;

    private int layoutType = LAYOUT_STAGGERED;
    private boolean stopItemsLoad = false;

    public void changeLayout(int layoutType) {
        this.layoutType = layoutType;
        // Before postListContainer exists, only the type is stored, and a later loadMainPostList
        // applies it.
        if (postListContainer != null) {
            loadMainPostList();
        }
    }

    @Override
    public void loadMainPostList() {
        super.loadMainPostList();
        // With a resource value of 2, big gives 1 column, staggered 2 and small 3.
        int columns = getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);
        if (layoutType == LAYOUT_BIG) {
            columns = 1;
        } else if (layoutType == LAYOUT_SMALL) {
            columns++;
        }
        ((StaggeredGridLayoutManager) postListContainer.getLayoutManager()).setSpanCount(columns);
    }

    public void setStopItemsLoad(boolean stopItemsLoad) {
        this.stopItemsLoad = stopItemsLoad;
    }

    @Override
    protected void requestPosts(MainV3PostGridAdapter postListAdapter, List<RalmetoItem> postList, int offsetToLoad) {
        // Offset 0, the first page, is still requested while stopped; only later pages are
        // skipped.
        if (!stopItemsLoad || offsetToLoad == 0) {
            super.requestPosts(postListAdapter, postList, offsetToLoad);
        }
    }
}
