package com.ralmeto.adoosapp.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Paging scroll listener for a RecyclerView that uses a LinearLayoutManager; requests the next
 * page when the last visible item nears the end.
 */
public abstract class EndlessRecyclerLinearScrollListener extends RecyclerView.OnScrollListener {
    int lastVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int visibleThreshold;
    private int startingPageIndex = 0;

    public EndlessRecyclerLinearScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
        // The page counter starts at visibleThreshold, e.g. threshold 9 gives currentPage 9, which
        // becomes 10 once items first appear, so onLoadMore first receives 11.
        this.startingPageIndex = visibleThreshold;
        this.currentPage = this.startingPageIndex;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // allow up to the 10th item we are at to lazy load notifications.
        if(firstVisibleItem <= 10) {
            // Runs before the fields below are refreshed, so it reports positions from the
            // previous callback (0 on the first).
            updateDataBasedUponLastVisible(lastVisibleItem, RecyclerView.SCROLL_STATE_DRAGGING);
        }

        // The RecyclerView must use a LinearLayoutManager, otherwise this cast throws
        // ClassCastException.
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        visibleItemCount = mLayoutManager.getChildCount();
        totalItemCount = mLayoutManager.getItemCount();
        firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // With an empty list, loading is set again so the next non-empty count is taken as a
            // finished load.
            if (totalItemCount == 0) { this.loading = true; }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && lastVisibleItem >= totalItemCount - (visibleThreshold / 3) - 1) {
            Log.d("SCROLL", lastVisibleItem + " >= " + totalItemCount + " - " + visibleThreshold + " - 1");
            Log.d("SCROLL", "loading: " + loading);
            // Example: threshold 9 and 30 items gives 30 - 3 - 1 = 26, so this fires once
            // lastVisibleItem reaches 26.
            onLoadMore(currentPage + 1, totalItemCount);
            // Blocks further requests until the item count grows past previousTotalItemCount.
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // lastVisibleItem here comes from the most recent onScrolled call.
        updateDataBasedUponLastVisible(lastVisibleItem, newState);

    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public abstract void updateDataBasedUponLastVisible(int lastVisibleItem, int scrollState);
}
