/*
 * Covers the filters page's display choices: the view-mode icons that pick the home list's adapter
 * class, and the distance seekbar, whose choice is kept on later visits and undone by Reset.
 * openFilters taps the filters action and returns the view of the pager's current fragment, which
 * is the filters page of that activity.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.adapters.AlgoliaItemsNoHighlightAdapter;
import com.ralmeto.adoosapp.adapters.GridAdapter;
import com.ralmeto.adoosapp.adapters.SearchlistLinearBigAdapter;
import com.ralmeto.adoosapp.adapters.SearchlistLinearSmallAdapter;
import com.ralmeto.adoosapp.views.SeekbarWithIntervals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

/** The filters page: the list style and the distance it shows. */
@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentDisplayTest {

    /** Job: each view-mode icon on the filters page gives the home listing its style. */
    @Test
    public void viewModeIconsSetTheListStyle() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        // six items or more: the listing loads once, without widening its search
        for (int i = 0; i < 6; i++) BrowseSeed.item(backend, seller, "Lamp " + i, 10, 23);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePagerFragment pager = (HomePagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        AlgoliaItemsFragment items = pager.getAdapter().getHomeFragment().getItemsFragment();
        RecyclerView list = activity.findViewById(R.id.mainv2_postlist_container);
        // Waits for the last seeded lamp and for no pending requests, so the style changes start
        // from a settled list.
        AppTestSupport.waitFor(() -> BrowseSeed.texts(list).contains("Lamp 5") && !items.areTherePendingRequests());
        View filters = openFilters(activity);
        // Icons and styles are matched by index: tapping icons[i] must leave the list's adapter an
        // instance of styles[i].
        int[] icons = {R.id.viewmode_list, R.id.viewmode_big, R.id.viewmode_grid, R.id.viewmode_staggered};
        Class<?>[] styles = {SearchlistLinearSmallAdapter.class, SearchlistLinearBigAdapter.class,
                GridAdapter.class, AlgoliaItemsNoHighlightAdapter.class};
        for (int i = 0; i < icons.length; i++) {
            filters.findViewById(icons[i]).performClick();
            // Copied into a local so the lambda can capture it.
            Class<?> style = styles[i];
            // Each step also waits for pending requests to end before the next tap.
            AppTestSupport.waitFor(() -> style.isInstance(list.getAdapter()) && !items.areTherePendingRequests());
        }
    }

    /** Job: the distance seekbar shows the chosen option, keeps it on the next visit, and Reset restores 20 km. */
    @Test
    public void distanceSeekbarShowsAndKeepsTheChosenOption() throws Exception {
        AppTestSupport.startBackend();
        View filters = openFilters(Robolectric.buildActivity(MainActivity.class).setup().get());
        TextView label = filters.findViewById(R.id.filters_distance_text);
        // 20 km is the starting value.
        assertEquals("20 km", label.getText().toString());
        ((SeekbarWithIntervals) filters.findViewById(R.id.filters_distance_seekbar)).getSeekbar().setProgress(4);
        // Progress 4 maps to "100 km".
        assertEquals("100 km", label.getText().toString());

        // A new MainActivity shows 100 km and progress 4, so the choice is kept beyond the
        // activity that set it.
        filters = openFilters(Robolectric.buildActivity(MainActivity.class).setup().get());
        label = filters.findViewById(R.id.filters_distance_text);
        SeekBar seekbar = ((SeekbarWithIntervals) filters.findViewById(R.id.filters_distance_seekbar)).getSeekbar();
        assertEquals("100 km", label.getText().toString());
        assertEquals(4, seekbar.getProgress());
        // Reset puts the bar back to progress 2, labelled 20 km.
        filters.findViewById(R.id.btn_reset).performClick();
        assertEquals("20 km", label.getText().toString());
        assertEquals(2, seekbar.getProgress());
    }

    private static View openFilters(MainActivity activity) {
        HomePagerFragment pager = (HomePagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        activity.findViewById(R.id.action_filters).performClick();
        // The filters page is the pager's current fragment only after the tap, so its view is read
        // after the click.
        return pager.getAdapter().getCurrentFragment().getView();
    }
}
