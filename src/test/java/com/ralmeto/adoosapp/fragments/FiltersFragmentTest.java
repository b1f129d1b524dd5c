package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;

import io.apptik.widget.MultiSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    /** Job: a price range set on the filters page reloads the home listing without the dearer items. */
    @Test
    public void priceFilterReachesTheListing() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        BrowseSeed.item(backend, seller, "Red bicycle", 120, 2);
        BrowseSeed.item(backend, seller, "Blue kettle", 15, 2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = activity.findViewById(R.id.mainv2_postlist_container);
        android.support.v4.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        AppTestSupport.waitFor(() -> BrowseSeed.texts(list).contains("Red bicycle") && !swipe.isRefreshing());

        activity.findViewById(R.id.action_filters).performClick();
        HomePagerFragment pager = (HomePagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        View filters = pager.getAdapter().getCurrentFragment().getView();
        filters.findViewById(R.id.layout_change_price).performClick();
        ((MultiSlider) filters.findViewById(R.id.price_slider)).getThumb(1).setValue(50);
        filters.findViewById(R.id.price_layout_button_done).performClick();
        pager.onBackPressed();

        AppTestSupport.waitFor(() -> BrowseSeed.texts(list).contains("Blue kettle")
                && !BrowseSeed.texts(list).contains("Red bicycle"));
    }
}
