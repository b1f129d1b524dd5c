/*
 * Seeds three lamps and checks that the home listing orders them newest first. It then picks price
 * ascending on the filters page and checks that the listing reorders cheapest first.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RadioGroup;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentSortTest {

    /** Rule: the listing is newest first; sorting by price on the filters page lists the cheapest first. */
    @Test
    public void priceSortOrdersTheListing() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller2");
        // Seeded at 50, 10 and 30 in that order, so newest first reads thirty, ten, fifty and
        // price ascending reads ten, thirty, fifty.
        BrowseSeed.item(backend, seller, "Lamp fifty", 50, 23);
        BrowseSeed.item(backend, seller, "Lamp ten", 10, 23);
        BrowseSeed.item(backend, seller, "Lamp thirty", 30, 23);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePagerFragment pager = (HomePagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        View list = activity.findViewById(R.id.mainv2_postlist_container);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // All three lamps must be shown, with no refresh running, before the first order is read.
        AppTestSupport.waitFor(() -> lamps(list).size() == 3 && !swipe.isRefreshing());
        assertEquals(Arrays.asList("Lamp thirty", "Lamp ten", "Lamp fifty"), lamps(list));

        activity.findViewById(R.id.action_filters).performClick();
        View filters = pager.getAdapter().getCurrentFragment().getView();
        // Opens the sort options; the radio choice takes effect when Done is tapped.
        filters.findViewById(R.id.layout_sort_by).performClick();
        ((RadioGroup) filters.findViewById(R.id.sort_radio_group)).check(R.id.sort_radio_price_asc);
        filters.findViewById(R.id.sort_by_layout_button_done).performClick();
        // Pressing back on the pager leaves the filters page for the listing, which then shows the
        // new order.
        pager.onBackPressed();
        AppTestSupport.waitFor(() -> Arrays.asList("Lamp ten", "Lamp thirty", "Lamp fifty").equals(lamps(list)));
    }

    private static List<String> lamps(View list) {
        // Keeps only texts starting with "Lamp", in view order, so other row text does not affect
        // the order checks.
        List<String> out = new ArrayList<>();
        for (String text : BrowseSeed.texts(list)) if (text.startsWith("Lamp")) out.add(text);
        return out;
    }
}
