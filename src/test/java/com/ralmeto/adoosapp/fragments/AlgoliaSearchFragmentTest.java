/*
 * Searches the home feed for "lamp" and checks that the category facet row shows Sports and that
 * tapping it leaves only the sport lamp. The two lamps are seeded with different last arguments to
 * BrowseSeed.item, so the results span more than one category.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlgoliaSearchFragmentTest {

    /** Rule: results from several categories show a category row; tapping a category narrows the results. */
    @Test
    public void categoryFacetNarrowsTheResults() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        BrowseSeed.item(backend, seller, "Sport lamp", 20, 13);
        BrowseSeed.item(backend, seller, "Desk lamp", 25, 23);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = ((HomePagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container)).getAdapter().getHomeFragment();
        // The initial feed must be loaded before the search starts.
        AppTestSupport.waitFor(() -> BrowseSeed.texts(home.getView()).contains("Desk lamp"));
        // Submitting the query replaces the home's items fragment with an AlgoliaSearchFragment;
        // the wait checks both that swap and the Sports facet.
        home.getSearchView().setQuery("lamp", true);
        AppTestSupport.waitFor(() -> home.getItemsFragment() instanceof AlgoliaSearchFragment
                && BrowseSeed.texts(home.getFacetsLayout()).contains("Sports"));
        assertTrue(BrowseSeed.texts(home.getItemsFragment().getView()).contains("Desk lamp"));

        AdapterView<?> facets = home.getFacetsLayout().findViewById(R.id.saved_search_horizontal_listview);
        int sports = BrowseSeed.texts(facets).indexOf("Sports");
        // Clicks the Sports entry at the position found from its text, passing that position as
        // both position and id.
        facets.performItemClick(facets.getChildAt(sports), sports, sports);
        AppTestSupport.waitFor(() -> BrowseSeed.texts(home.getItemsFragment().getView()).contains("Sport lamp")
                && !BrowseSeed.texts(home.getItemsFragment().getView()).contains("Desk lamp"));
    }
}
