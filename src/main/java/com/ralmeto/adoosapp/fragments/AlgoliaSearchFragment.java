/*
 * Runs the main listing search: it turns the fragment arguments and shared state into an Algolia
 * query, picks a row adapter for the current layout, and handles each page of results.
 * buildSearchQuery stacks filter clauses onto the base query and chooses a location source.
 * searchResult and getFacetedLabel later read the Taxonomies clause back out of that same filter
 * string, for analytics and for the next facet level. The parent fragment's category_facets_layout
 * is shared state: getAdapter copies its visibility into each new adapter, and
 * populateFacetedCategoriesList shows or hides it and keeps the live adapter in step.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.adapters.AlgoliaItemsNoHighlightAdapter;
import com.ralmeto.adoosapp.adapters.FacetedBrowsingAdapter;
import com.ralmeto.adoosapp.adapters.GridAdapter;
import com.ralmeto.adoosapp.adapters.PeekAndPopPostAdapter;
import com.ralmeto.adoosapp.adapters.SearchlistLinearBigAdapter;
import com.ralmeto.adoosapp.adapters.SearchlistLinearSmallAdapter;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.homestates.SearchListingWithoutFilters;
import com.ralmeto.adoosapp.interfaces.ItemListAdapter;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.models.TaxonomyCount;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.ralmeto.adoosapp.utils.TopUserCategoriesManager;
import com.ralmeto.adoosapp.views.HorizontalListView;
import com.algolia.search.saas.AbstractQuery;
import com.algolia.search.saas.Query;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AlgoliaSearchFragment extends AlgoliaItemsFragment {

    /**
     * Read only in getAdapter, so setUseFiltersBar must be called before the adapter is built to
     * have any effect; when true, the filters bar header is added even outside a pager.
     */
    private boolean useFiltersBar = false;

    /**
     * A missing key leaves that end of the range open, 0 for the minimum and Integer.MAX_VALUE for
     * the maximum, so an absent bound gives the widest range.
     */
    protected void setPriceParameters(){
        Bundle bundle = getArguments();
        priceMin = bundle.getInt("bundle_price_min", 0);
        priceMax = bundle.getInt("bundle_price_max", Integer.MAX_VALUE);
    }

    @Override
    protected void setVerticalFiltersParameters() {
        Bundle bundle = getArguments();
        // A missing key yields an empty string rather than null.
        verticals = bundle.getString("bundle_vertical_filters_key", "");
    }

    /**
     * Every clause is appended with a leading " AND ", so this relies on getBaseQuery already
     * carrying at least one filter clause. Typo tolerance is switched off, so a query term only
     * matches as typed.
     */
    @Override
    protected Query buildSearchQuery(String query) {
        // A null query becomes an empty string, which matches all records subject to the filters.
        Query searchQuery = getBaseQuery().setQuery(query != null ? query : "");
        searchQuery.setTypoTolerance(Query.TypoTolerance.FALSE);
        if (numericFilters != null && !numericFilters.isEmpty()){
            searchQuery.setFilters(searchQuery.getFilters() + " AND " + numericFilters);
        }
        // Ascending price order drops items whose PriceValue is 0, so they do not head the list.
        if (SortCriterion.BY_PRICE_ASC.equals(sortCriterion) ){
            searchQuery.setFilters(searchQuery.getFilters() + " AND PriceValue!=0");
        }

        // A null taxonomy, or the values 1 and -1, add no taxonomy clause.
        if (taxonomyFilter != null && taxonomyFilter != 1 && taxonomyFilter != -1){
            searchQuery.setFilters(searchQuery.getFilters() + " AND Taxonomies=" + taxonomyFilter);
        }

        // Location source, in order: the mock location when the is_mock_location preference is on
        // and a mock fix exists, then the device's actual location, then the IP address. Only the
        // first two update lastUsedLocation; the IP case leaves its previous value.
        if(PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false) && GeolocationManager.INSTANCE.getMockLocation() != null) {
                Log.d("AlgoliaSearchFragment",  "MockLocation");
                this.lastUsedLocation = GeolocationManager.INSTANCE.getMockLocation();
                searchQuery.setAroundLatLng(new AbstractQuery.LatLng(this.lastUsedLocation.getLatitude(), this.lastUsedLocation.getLongitude()));
        } else if (GeolocationManager.INSTANCE.getActualLocation() != null){
            Log.d("AlgoliaSearchFragment", "ActualLocation");
            this.lastUsedLocation = GeolocationManager.INSTANCE.getActualLocation();
            searchQuery.setAroundLatLng(new AbstractQuery.LatLng(this.lastUsedLocation.getLatitude(), this.lastUsedLocation.getLongitude()));
        } else {
            Log.d("AlgoliaSearchFragment", "IPLocation");
            searchQuery.setAroundLatLngViaIP(true);
        }
        // Radius and precision apply to whichever of the three sources was chosen.
        searchQuery.setAroundRadius(getSearchRadiusInMeters());
        searchQuery.setAroundPrecision(getSearchPrecisionInMeters());

        // The verticals string is joined with no separator, so getVerticalsFilterString must
        // return either an empty string or text that brings its own leading " AND ".
        searchQuery.setFilters(searchQuery.getFilters() + " AND " + getPriceFilterString() + " AND " + getPostedWithinFilterString() + getVerticalsFilterString());
        Log.d("algoliasearch", "buildSearchFragment");
        Log.d(getClass().getName(), "FILTER PARAMS SEARCH => " + searchQuery.getFilters());
        return searchQuery;
    }

    /**
     * Headers go in this order: toolbar, search label, tabs when enabled, then the filters bar
     * when inside a pager or when useFiltersBar is set. The filters bar is inflated against the
     * activity's main_content only for its layout parameters; attachToRoot is false, so the view
     * is not added there.
     */
    @Override
    protected RecyclerView.Adapter getAdapter() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A LinkedList copy is needed because Arrays.asList alone is fixed-size and the optional
        // headers are added below.
        List<View> extraHeaders = new LinkedList<>(Arrays.asList(inflater.inflate(R.layout.grid_toolbar_header, postListContainer, false), inflater.inflate(R.layout.grid_header_search_label, postListContainer, false)));

        if (tabsEnabled){
            extraHeaders.add(getActivity().getLayoutInflater().inflate(R.layout.grid_header_tabs, postListContainer, false));
        }

        if(isFragmentWithinPager || useFiltersBar) {
            extraHeaders.add(getActivity().getLayoutInflater().inflate(R.layout.grid_header_filters_bar, (ViewGroup) getActivity().findViewById(R.id.main_content), false));
        }

        PeekAndPopPostAdapter adapter;
        // Small rows, big rows and the grid have their own adapters. Any other value, the staggered
        // layout included, falls back to the no-highlight adapter.
        if (layoutType == LAYOUT_TYPE_SMALL){
            adapter = new SearchlistLinearSmallAdapter(this, postListContainer, postList, extraHeaders);
        } else if (layoutType == LAYOUT_TYPE_BIG){
            adapter = new SearchlistLinearBigAdapter(this, postListContainer, postList, extraHeaders);
        } else if (layoutType == LAYOUT_TYPE_GRID){
            adapter = new GridAdapter(this, postListContainer, postList, extraHeaders);
        } else {
            adapter = new AlgoliaItemsNoHighlightAdapter(this, postList, postListContainer, extraHeaders);
        }
        // The new adapter shows facets only if the parent's category_facets_layout is visible
        // right now, so it matches the current state of that strip.
        View categoryFacetsLayout = getParentFragment().getView().findViewById(R.id.category_facets_layout);

        if (categoryFacetsLayout != null && categoryFacetsLayout.getVisibility() == View.VISIBLE) {
            ((ItemListAdapter)adapter).setShowFacets(true);
        } else {
            ((ItemListAdapter)adapter).setShowFacets(false);
        }
        return adapter;
    }

    public void setUseFiltersBar(boolean useFiltersBar) {
        this.useFiltersBar = useFiltersBar;
    }


    /**
     * Runs the base handling first, then gathers analytics. The taxonomy id is parsed back out of
     * the query's own filter string, so this only works while buildSearchQuery writes the clause
     * as Taxonomies=<digits>. The top-category tracking and the search events fire only for page
     * 0, so paging through results counts once; searches inside a pager are not tracked. The
     * Answers search event is logged for every page.
     */
    public void searchResult(Query query, final JSONObject jsonResponse) {
        super.searchResult(query, jsonResponse);

        HashMap<String, String> eventParams = new HashMap<>();
        Bundle firebaseEventParams = new Bundle();

        eventParams.put("query", query.getQuery());

        // The leading (.*) is greedy, so if the filters held several Taxonomies= clauses, the last
        // one would be matched.
        Pattern filterPattern = Pattern.compile("(.*)Taxonomies=(\\d+)(.*)");
        Matcher matcher = filterPattern.matcher(query.getFilters());
        if (matcher.find()) {
            int taxonomyId = Integer.parseInt(matcher.group(2));

            Taxonomy taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(taxonomyId);

            if (taxonomy != null) {
                try {
                    Integer page = jsonResponse.getInt("page");
                    if (page == 0) {
                        TopUserCategoriesManager.getInstance().trackCategory(taxonomy);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Walks from the matched category up through its fathers, writing one key per
                // level. Example: a level 3 category under a level 2 parent and a level 1
                // grandparent yields category3, category2 and category1, each holding that
                // ancestor's ID.
                do{
                    eventParams.put("category" + taxonomy.getLevel(), String.valueOf(taxonomy.getID()));
                    firebaseEventParams.putString("category" + taxonomy.getLevel(), String.valueOf(taxonomy.getID()));
                    taxonomy = taxonomy.getFather();
                } while (taxonomy != null);
            }
        }

        eventParams.put("radius", String.valueOf(distanceFilter));

        // A missing nbHits only drops the resultnumber key. A missing page skips the search and
        // fb_mobile_search events but not the Answers event.
        try {
            int nbHits = jsonResponse.getInt("nbHits");
            eventParams.put("resultnumber", ((Integer)nbHits).toString());
        } catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }
        try {
            Integer page = jsonResponse.getInt("page");
            if (page == 0 && !isFragmentWithinPager) {
                TrackersManager.INSTANCE.trackEvent("search", eventParams);
                FacebookTracker.getLogger().logEvent("fb_mobile_search", firebaseEventParams);
            }
        } catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }

        Answers.getInstance().logSearch(new SearchEvent().putQuery(query.getQuery()));
    }

    /**
     * Shows the category facet strip when there is more than one faceted category and hides it
     * otherwise, and tells the live adapter whenever the visibility actually changes. Example:
     * with one facet the strip is set to GONE; with three it becomes VISIBLE. Nothing happens
     * while the fragment is detached or while the home state is SearchListingWithoutFilters.
     */
    @Override
    protected void populateFacetedCategoriesList() {
        if (getContext() == null) {
            return;
        }
        boolean isShowingDefaultResultsSearchWithoutFilters = ((AbstractHomeActivity) getParentFragment()).getHomeState() instanceof SearchListingWithoutFilters;
        if (!isShowingDefaultResultsSearchWithoutFilters && getContext() != null) {
            View categoryFacetsLayout = getParentFragment().getView().findViewById(R.id.category_facets_layout);
            int originalVisibility = categoryFacetsLayout.getVisibility();
            if (categoryFacetsLayout.getVisibility() != View.VISIBLE && getFacetedCategories() != null && getFacetedCategories().size() > 1) {
                categoryFacetsLayout.setVisibility(View.VISIBLE);
                if (originalVisibility != View.VISIBLE) {
                    ((ItemListAdapter)postListAdapter).setShowFacets(true);
                }
            } else if (getFacetedCategories() == null || getFacetedCategories().isEmpty() || getFacetedCategories().size() <= 1) {
                categoryFacetsLayout.setVisibility(View.GONE);
                if (originalVisibility != View.GONE) {
                    ((ItemListAdapter)postListAdapter).setShowFacets(false);
                }
            }
            // The list adapter and click listener are replaced on every call, even when the strip
            // ends up hidden.
            HorizontalListView searchCategoriesList = (HorizontalListView) categoryFacetsLayout.findViewById(R.id.saved_search_horizontal_listview);
            searchCategoriesList.setAdapter(new FacetedBrowsingAdapter(getContext(), getFacetedCategories()));
            searchCategoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A copy of the current search params is passed to storeSearchParams before
                    // the live map is changed, so the params as they stood before the tap are what
                    // get stored.
                    HashMap<String, String> params = new HashMap<>(((AbstractHomeActivity) getParentFragment()).getSearchParams());
                    ((AbstractHomeActivity) getParentFragment()).storeSearchParams(params);
                    TaxonomyCount taxonomyCount = getFacetedCategories().get(position);
                    // An entry with no taxonomy does nothing. Otherwise the tapped category
                    // replaces taxonomyID, isNestedCategory is set to an empty string, and a new
                    // search starts from the changed params.
                    if (taxonomyCount.taxonomy != null) {
                        ((AbstractHomeActivity) getParentFragment()).getSearchParams().put("taxonomyID", String.valueOf(taxonomyCount.taxonomy.getID()));
                        ((AbstractHomeActivity) getParentFragment()).getSearchParams().put("isNestedCategory", "");
                        ((AbstractHomeActivity) getParentFragment()).startSearch(((AbstractHomeActivity) getParentFragment()).getSearchParams(), false, false);
                    }
                }
            });
        }
    }

    /**
     * Picks the facet attribute one level below the category in the filters, capped at level 4.
     * Example: a level 2 category gives TaxonomyID3, and a level 4 or deeper category gives
     * TaxonomyID4. With no Taxonomies clause, or when the id is not found, the base class decides.
     */
    @Override
    protected String getFacetedLabel(Query query) {
        Pattern filterPattern = Pattern.compile("(.*)Taxonomies=(\\d+)(.*)");
        Matcher matcher = filterPattern.matcher(query.getFilters());
        String facetedLabel;
        if (matcher.find()) {
            String id = matcher.group(2);

            Taxonomy taxonomy = null;
            try {
                taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return super.getFacetedLabel(query);
            }

            if (taxonomy == null) {
                return super.getFacetedLabel(query);
            }
            int level = taxonomy.getLevel();
            if (level < 4) {
                ++level;
                facetedLabel = "TaxonomyID" + level;
            } else {
                facetedLabel = "TaxonomyID4";
            }
        } else {
            facetedLabel = super.getFacetedLabel(query);
        }

        return facetedLabel;
    }

}
