package com.ralmeto.adoosapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

/**
 * Paging scroll listener for a RecyclerView that uses a StaggeredGridLayoutManager; requests the
 * next page when the last visible item nears the end.
 */
public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Package-private so subclasses such as EndlessNotifyScrollListener can read the latest
     * positions.
     */
    int lastVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int visibleThreshold;
    private int startingPageIndex = 0;

    public EndlessRecyclerScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = visibleThreshold;
        this.currentPage = this.startingPageIndex;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        StaggeredGridLayoutManager mLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

        visibleItemCount = mLayoutManager.getChildCount();
        totalItemCount = mLayoutManager.getItemCount();
        // Passing null lets the manager allocate the array; only the first span's position is
        // used.
        firstVisibleItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0];
        lastVisibleItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null)[0];

        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            // A smaller count means the data was replaced, so paging restarts from the starting
            // page.
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // An empty list keeps loading set, so the next non-empty count counts as a finished
            // load.
            if (totalItemCount == 0) { this.loading = true; }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && totalItemCount > previousTotalItemCount) {
            // A grown count ends the pending load and advances the page.
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && lastVisibleItem >= totalItemCount - (visibleThreshold / 3) - 1) {
            Log.d("SCROLL", lastVisibleItem + " >= " + totalItemCount + " - " + visibleThreshold + " - 1");
            Log.d("SCROLL", "loading: " + loading);
            // Example: threshold 6 and 20 items gives 20 - 2 - 1 = 17, so this fires once
            // lastVisibleItem reaches 17.
            onLoadMore(currentPage + 1, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
