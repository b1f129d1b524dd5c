/*
 * Drives the home screen's filters page end to end against a BackendStandIn seeded with four
 * items, checking that a price range and then a category chosen there change what the home listing
 * shows. The price is set by moving the slider's upper thumb and pressing done. The category is
 * set by following the started picker intent into PostAdCategorySelectionActivity and handing its
 * result back to MainActivity by hand, because Robolectric does not deliver activity results on
 * its own. Each step waits for the listing to settle before it asserts.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.PostAdCategorySelectionActivity;

import io.apptik.widget.MultiSlider;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    /**
     * Job: a price range, then a category, set on the filters page narrow the home listing.
     * Rule: with a price range set, items without a price (0) are left out.
     */
    @Test
    public void priceAndCategoryFiltersReachTheListing() throws Exception {
        // Prices are 120, 30, 15 and 0 across two categories, so the 0-50 range set below keeps
        // only the 30 and 15 items, and the 0 item tests the rule about unpriced items.
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        BrowseSeed.item(backend, seller, "Red bicycle", 120, 13);
        BrowseSeed.item(backend, seller, "Tennis racket", 30, 13);
        BrowseSeed.item(backend, seller, "Blue kettle", 15, 23);
        BrowseSeed.item(backend, seller, "Free chair", 0, 23);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePagerFragment pager = (HomePagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        HomeFragment home = pager.getAdapter().getHomeFragment();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // Waits for the unpriced item to be listed and for the refresh spinner to stop, so later
        // checks compare against a loaded listing and not a refresh in progress.
        AppTestSupport.waitFor(() -> BrowseSeed.texts(home.getView()).contains("Free chair") && !swipe.isRefreshing());

        activity.findViewById(R.id.action_filters).performClick();
        // The filters page becomes the pager's current fragment; this same view is used again for
        // the category step.
        View filters = pager.getAdapter().getCurrentFragment().getView();
        View price = filters.findViewById(R.id.layout_change_price);
        assertEquals(Arrays.asList("Any price"), BrowseSeed.texts(price));
        price.performClick();
        ((MultiSlider) filters.findViewById(R.id.price_slider)).getThumb(1).setValue(50);
        filters.findViewById(R.id.price_layout_button_done).performClick();
        // The row's texts are joined with no separator, so the range may span several text views
        // and still read "0-50".
        assertEquals("0-50", String.join("", BrowseSeed.texts(price)));
        // Leaving the filters page through the pager's back handling returns to the home listing
        // with the filter applied.
        pager.onBackPressed();
        AppTestSupport.waitFor(() -> BrowseSeed.texts(home.getView()).contains("Blue kettle")
                && !BrowseSeed.texts(home.getView()).contains("Red bicycle"));
        // The 0-price chair sits on the range's lower bound and is still left out.
        assertFalse(BrowseSeed.texts(home.getView()).contains("Free chair"));

        activity.findViewById(R.id.action_filters).performClick();
        filters.findViewById(R.id.layout_change_category).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        PostAdCategorySelectionActivity picker = Robolectric.buildActivity(PostAdCategorySelectionActivity.class, open)
                .setup().get();
        GridView categories = picker.findViewById(R.id.category_list);
        List<String> names = BrowseSeed.texts(categories);
        int sports = names.indexOf("Sports");
        categories.performItemClick(categories.getChildAt(sports), sports, sports);
        ShadowActivity result = shadowOf(picker);
        // The picker's result code and intent are fed back to MainActivity against the intent that
        // opened it.
        shadowOf(activity).receiveResult(open, result.getResultCode(), result.getResultIntent());
        pager.onBackPressed();

        AppTestSupport.waitFor(() -> home.getItemsFragment() instanceof AlgoliaSearchFragment
                && BrowseSeed.texts(home.getItemsFragment().getView()).contains("Tennis racket"));
        List<String> shown = BrowseSeed.texts(home.getItemsFragment().getView());
        // The kettle fits the price but not the category, and the bicycle fits the category but
        // not the price, so both filters must apply together.
        assertFalse(shown.contains("Blue kettle"));
        assertFalse(shown.contains("Red bicycle"));
    }
}
