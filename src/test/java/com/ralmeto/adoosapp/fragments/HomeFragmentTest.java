/*
 * Runs a text search from the home screen and checks three effects. The home state becomes
 * SearchListing and the items fragment lists only matches. LastSearchesProvider returns the
 * submitted keyword for a matching prefix. Typing part of a word offers item titles, and choosing
 * one runs a new search. Both seeded items share category 2, so only the text tells them apart.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.homestates.SearchListing;
import com.ralmeto.adoosapp.providers.LastSearchesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** Job: a text search lists only the matching items; the keyword becomes a suggestion; typed text is completed from the items. */
    @Test
    public void textSearchListsMatchesAndIsSuggestedLater() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        BrowseSeed.item(backend, seller, "Red bicycle", 120, 2);
        BrowseSeed.item(backend, seller, "Blue kettle", 15, 2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = ((HomePagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container)).getAdapter().getHomeFragment();
        AppTestSupport.waitFor(() -> BrowseSeed.texts(home.getView()).contains("Blue kettle"));

        // Passing true submits the query, as if the user had pressed search.
        home.getSearchView().setQuery("bicycle", true);
        assertTrue(home.getHomeState() instanceof SearchListing);
        AppTestSupport.waitFor(() -> home.getItemsFragment() instanceof AlgoliaSearchFragment
                && BrowseSeed.texts(home.getItemsFragment().getView()).contains("Red bicycle"));
        assertFalse(BrowseSeed.texts(home.getItemsFragment().getView()).contains("Blue kettle"));

        // The provider is created through Robolectric and queried directly, without a content
        // resolver.
        LastSearchesProvider provider = Robolectric.setupContentProvider(LastSearchesProvider.class);
        // The prefix "bi" goes in both the URI path and the selection args; the first row's text
        // must be "bicycle", the keyword saved by the submit above.
        try (Cursor c = provider.query(Uri.parse("content://suggestions/search_suggest_query/bi"), null, null,
                new String[]{"bi"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("bicycle", c.getString(c.getColumnIndexOrThrow(android.app.SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }

        home.getSearchView().findViewById(R.id.search_button).performClick();
        // Passing false only types the text without submitting, so the results come from the
        // suggestions list and not from a search.
        home.getSearchView().setQuery("ket", false);
        ListView suggestions = home.getPresearchLayout().findViewById(R.id.main_recent_searches_listview);
        // Suggestions arrive asynchronously; "ket" must be completed to the item title "Blue
        // kettle".
        AppTestSupport.waitFor(() -> BrowseSeed.texts(suggestions).contains("Blue kettle"));
        int row = BrowseSeed.texts(suggestions).indexOf("Blue kettle");
        // Assumes the texts list has one entry per row, in child order, so the index found is also
        // the child index.
        suggestions.getChildAt(row).performClick();
        AppTestSupport.waitFor(() -> BrowseSeed.texts(home.getItemsFragment().getView()).contains("Blue kettle"));
        // The search started by the suggestion replaces the earlier bicycle results.
        assertFalse(BrowseSeed.texts(home.getItemsFragment().getView()).contains("Red bicycle"));
    }
}
