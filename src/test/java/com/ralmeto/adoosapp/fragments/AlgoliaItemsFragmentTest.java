package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
public class AlgoliaItemsFragmentTest {

    /** Job: the home tab lists the items on sale from the search service. */
    @Test
    public void homeFeedListsItemsOnSale() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        BrowseSeed.item(backend, seller, "Red bicycle", 120, 2);
        String soldId = BrowseSeed.item(backend, seller, "Old sofa", 80, 2).getString("id");
        BrowseSeed.call(backend, "items/" + soldId, "DELETE", seller, null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = activity.findViewById(R.id.mainv2_postlist_container);
        AppTestSupport.waitFor(() -> BrowseSeed.texts(list).contains("Red bicycle"));
        assertFalse(BrowseSeed.texts(list).contains("Old sofa"));
    }
}
