/*
 * Extends the staggered-grid paging listener so subclasses also hear the last visible position,
 * both on scroll state changes and while scrolling near the top.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class EndlessNotifyScrollListener extends EndlessRecyclerScrollListener {

    public EndlessNotifyScrollListener(int visibleThreshold) {
        super(visibleThreshold);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // lastVisibleItem comes from the most recent onScrolled, or is 0 if none has run yet.
        updateDataBasedUponLastVisible(lastVisibleItem, newState);

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Runs first so firstVisibleItem and lastVisibleItem reflect this scroll before the check
        // below.
        super.onScrolled(recyclerView, dx, dy);

        // allow up to the 10th item we are at to lazy load notifications.
        if(firstVisibleItem <= 10) {
            updateDataBasedUponLastVisible(lastVisibleItem, RecyclerView.SCROLL_STATE_DRAGGING);
        }
    }

    public abstract void updateDataBasedUponLastVisible(int lastVisibleItem, int scrollState);
}
