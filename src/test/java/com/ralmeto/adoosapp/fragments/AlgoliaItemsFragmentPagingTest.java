package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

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
public class AlgoliaItemsFragmentPagingTest {

    /** Rule: the feed loads a page at a time; scrolling to its end loads the older items. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        for (int i = 1; i <= 35; i++) BrowseSeed.item(backend, seller, String.format("Item %02d", i), 5, 23);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mainv2_postlist_container);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 10);
        // One page, with the header row (and the ad row in that A/B variant), holds fewer rows than items.
        assertTrue(list.getAdapter().getItemCount() < 35);
        AppTestSupport.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() > 35;
        });
    }
}
