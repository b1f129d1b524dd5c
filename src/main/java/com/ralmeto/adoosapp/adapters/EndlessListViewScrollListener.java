/*
 * Calls onLoadMore once per page as a ListView nears its end; after each request, loading stays
 * true until the item count grows past the last recorded total.
 */
package com.ralmeto.adoosapp.adapters;

import android.widget.AbsListView;

public abstract class EndlessListViewScrollListener implements AbsListView.OnScrollListener {
	private int visibleThreshold = 5;
	private int previousTotal = 0;
	private boolean loading = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}

		// With threshold 5, 100 items and 10 visible, this fires once firstVisibleItem reaches 85.
		if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
			onLoadMore();
			loading = true;
		}
	}

	public abstract void onLoadMore();
}
