/*
 * Gives a swipeable pager one ad-detail fragment per item held by ItemNavigationManager, and the
 * pager grows as more results arrive. The page count is cached in mCount and refreshed only in
 * notifyDataSetChanged. The adapter calls that itself when a successful search-results event
 * reaches it on the default EventBus, where the constructor registers it. Building a page near the
 * end asks the manager for more items, which leads to the next such event.
 */
package com.ralmeto.adoosapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.ralmeto.adoosapp.events.AlgoliaSearchResultsEvent;
import com.ralmeto.adoosapp.fragments.DisplayAdOfferDownFragment;
import com.ralmeto.adoosapp.utils.ItemNavigationManager;
import com.algolia.search.saas.Query;
import com.sbrukhanda.fragmentviewpager.adapters.FragmentStatePagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SwipePostAdapter extends FragmentStatePagerAdapter {

    private boolean fromSearchList;
    ItemNavigationManager itemNavigationManager;
    /**
     * Cached page count; the pager sees new items only after notifyDataSetChanged updates it.
     */
    private int mCount;

    public SwipePostAdapter(FragmentManager fm, ItemNavigationManager itemNavigationManager, boolean fromSearchList) {
        super(fm);
        this.itemNavigationManager = itemNavigationManager;
        mCount = this.itemNavigationManager.getCount();
        this.fromSearchList = fromSearchList;
        EventBus.getDefault().register(this);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Subscribe
    public void onSearchResults(AlgoliaSearchResultsEvent algoliaSearchResultsEvent) {
        Log.d(SwipePostAdapter.class.getSimpleName(), "onSearchResults");
        // A failed search leaves the count unchanged.
        if (algoliaSearchResultsEvent.isSuccess()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The count must be refreshed before the superclass notifies, because the pager reads
        // getCount during that notification.
        mCount = itemNavigationManager.getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment instantiateFragment(int position) {
        // request the next page when getting close to the end
        if(position + 10 >= getCount()) {
            // With 30 items, building page 20 or any later page (20 + 10 >= 30) triggers a
            // request, so several pages in a row can each ask again.
            itemNavigationManager.requestMoreItems();
        }

        DisplayAdOfferDownFragment f = new DisplayAdOfferDownFragment();
        final Bundle args = new Bundle();
        // Each page gets the preloaded item, the manager's query text, the search radius only when
        // one is set, and whether the pager was opened from a search list.
        args.putSerializable("postPreload",itemNavigationManager.getItemAt(position));
        Query query = itemNavigationManager.getQuery();
        args.putString("query", query.getQuery());
        if (query.getAroundRadius() != null) {
            args.putInt("radius", query.getAroundRadius());
        }
        args.putBoolean("fromSearch", fromSearchList);
        f.setArguments(args);
        return f;
    }

}
