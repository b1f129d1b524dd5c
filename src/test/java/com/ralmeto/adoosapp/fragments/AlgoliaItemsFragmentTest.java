/*
 * Tests the home feed's listing from the search service: sold items left out, a server error view
 * with a working retry, and pull-to-refresh picking up items posted later. Each test seeds items
 * through BrowseSeed, builds MainActivity and polls the visible texts with AppTestSupport.waitFor,
 * because loads are asynchronous.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.utils.ABTestingManager;
import com.ralmeto.adoosapp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlgoliaItemsFragmentTest {

    /** Job: the home tab lists the items on sale from the search service. */
    @Test
    public void homeFeedListsItemsOnSale() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        BrowseSeed.item(backend, seller, "Red bicycle", 120, 2);
        String soldId = BrowseSeed.item(backend, seller, "Old sofa", 80, 2).getString("id");
        // Deleting the sofa as its seller takes it off sale; the feed must list the bicycle but
        // not the sofa.
        BrowseSeed.call(backend, "items/" + soldId, "DELETE", seller, null);
        // The A/B variant with an ad row at the top of the feed.
        ABTestingManager.getTests().get("Admob").setSelectedAlternative(new ABTestingManager.ABAlternative("top_ad", 0.5));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = activity.findViewById(R.id.mainv2_postlist_container);
        // Waiting on the bicycle first means the feed has loaded, so the sofa's absence is checked
        // on a loaded list.
        AppTestSupport.waitFor(() -> BrowseSeed.texts(list).contains("Red bicycle"));
        assertFalse(BrowseSeed.texts(list).contains("Old sofa"));
    }

    /** Error path: when the search service cannot be reached the feed shows the server error; retry loads it. */
    @Test
    public void unreachableSearchShowsServerErrorThenRetryLoads() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        BrowseSeed.item(backend, BrowseSeed.seller(backend, "fb-seller"), "Green lamp", 20, 23);
        SharedPreferences urls = RalmetoApplication.getContext()
                .getSharedPreferences(RalmetoUrls.PREFS, Context.MODE_PRIVATE);
        // Points the stored production URL away from the test backend to a loopback address, so
        // the feed cannot load and the error view is inflated.
        urls.edit().putString(RalmetoUrls.PREF_PROD_URL, "http://127.0.0.1:9/").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The error view exists only after inflation, so the wait checks both its presence and its
        // visibility.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.server_error_inflated) != null
                && activity.findViewById(R.id.server_error_inflated).isShown());
        View inflated = activity.findViewById(R.id.server_error_inflated);
        // Its text must include string M62RV3.
        assertTrue(BrowseSeed.texts(inflated).contains(activity.getString(R.string.M62RV3)));

        // The backend URL is restored before the retry, so the retried request can reach the
        // seeded lamp.
        urls.edit().putString(RalmetoUrls.PREF_PROD_URL, backend.getBaseUrl()).commit();
        inflated.findViewById(R.id.retry_button).performClick();
        View list = activity.findViewById(R.id.mainv2_postlist_container);
        AppTestSupport.waitFor(() -> BrowseSeed.texts(list).contains("Green lamp"));
    }

    /** Rule: pulling the feed down reloads it, showing items posted since it was opened. */
    @Test
    public void pullToRefreshShowsNewItems() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller3");
        BrowseSeed.item(backend, seller, "First vase", 20, 23);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = activity.findViewById(R.id.mainv2_postlist_container);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // The first load must be finished, not only shown, before the second vase is posted.
        AppTestSupport.waitFor(() -> BrowseSeed.texts(list).contains("First vase") && !swipe.isRefreshing());

        BrowseSeed.item(backend, seller, "Second vase", 20, 23);
        // The items fragment is reached through the pager's adapter so its refresh can be called
        // directly.
        HomePagerFragment home = (HomePagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        // A refresh is skipped while a page request is still in flight: pull again until one shows it.
        AppTestSupport.waitFor(() -> {
            // Refreshes only while the vase is missing and no refresh is running; the loop then
            // polls until the vase appears.
            if (!BrowseSeed.texts(list).contains("Second vase") && !swipe.isRefreshing()) {
                home.getAdapter().getHomeFragment().getItemsFragment().onRefresh();
            }
            return BrowseSeed.texts(list).contains("Second vase");
        });
    }
}
