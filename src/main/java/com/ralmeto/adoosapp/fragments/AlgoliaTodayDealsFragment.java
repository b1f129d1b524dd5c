/*
 * Lists deals from the past week that have at least one like, searching within a fixed 100 km
 * radius. It adds two clauses to the inherited query and builds its own header list for the deals
 * adapter.
 */
package com.ralmeto.adoosapp.fragments;

import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.AlgoliaItemsAdapter;
import com.ralmeto.adoosapp.adapters.AlgoliaTodayDealsAdapter;
import com.algolia.search.saas.Query;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class AlgoliaTodayDealsFragment extends AlgoliaItemsFragment {

    public static final int MAX_SEARCH_RADIUS = 100000;

    protected Query buildSearchQuery(String query) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The cutoff is in Unix seconds: local midnight today minus 7 × 86400 = 604800 seconds. An
        // offer passes if it was created after midnight seven days ago, which covers the previous
        // seven full days plus today.
        long sevenDaysAgo = (today.getTimeInMillis()/1000) - (7 * 86400);

        Query searchQuery = super.buildSearchQuery(query);
        searchQuery.setFilters(searchQuery.getFilters() + " AND LikeOffer > 0 AND OfferDateCreate > " + sevenDaysAgo);
        return searchQuery;
    }

    @Override
    protected AlgoliaItemsAdapter getAdapter() {
        List<View> extraHeaders = new LinkedList<>(Arrays.asList(getActivity().getLayoutInflater().inflate(R.layout.grid_toolbar_header, postListContainer, false)));
        if (tabsEnabled){
            extraHeaders.add(getActivity().getLayoutInflater().inflate(R.layout.grid_header_tabs, postListContainer, false));
        }
        // Headers supplied through the extraHeaders field come after the toolbar and the tabs.
        if (this.extraHeaders != null){
            extraHeaders.addAll(this.extraHeaders);
        }
        return new AlgoliaTodayDealsAdapter(this, postList, postListContainer, extraHeaders);
    }

    @Override
    public int getSearchRadiusInMeters() {
        return MAX_SEARCH_RADIUS;
    }
}
