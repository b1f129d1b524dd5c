/*
 * Checks that choosing a category on the filters page loads that category's attribute rows, and
 * that picking one attribute value narrows the home results to items that carry it. Two items of
 * category 2 are seeded and then given different brand fields, so only the brand tells them apart.
 * Control passes through two started activities, the category picker and VerticalSelectorActivity.
 * Each result is handed back to MainActivity by hand before the pager's back handling applies the
 * filters.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.PostAdCategorySelectionActivity;
import com.ralmeto.adoosapp.activities.VerticalSelectorActivity;
import com.ralmeto.adoosapp.models.Taxonomy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentVerticalsTest {

    /** Job: a category with attributes offers them on the filters page; a chosen brand narrows the results. */
    @Test
    public void brandFilterNarrowsACategory() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        for (String brand : new String[]{"Ford", "Toyota"}) {
            // The created item's JSON gives the id used by the PUT below.
            String id = BrowseSeed.item(backend, seller, brand + " car", 9000, 2).getString("id");
            // The seller updates the item's fields with a brand, which is the value the attribute
            // filter later matches on.
            BrowseSeed.call(backend, "items/" + id, "PUT", seller,
                    new JSONObject().put("fields", new JSONObject().put("brand", brand)));
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePagerFragment pager = (HomePagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        HomeFragment home = pager.getAdapter().getHomeFragment();
        activity.findViewById(R.id.action_filters).performClick();
        View filters = pager.getAdapter().getCurrentFragment().getView();
        filters.findViewById(R.id.layout_change_category).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PostAdCategorySelectionActivity.class, open).setup().get();
        GridView categories = picker.findViewById(R.id.category_list);
        int motors = 0;
        while (((Taxonomy) categories.getAdapter().getItem(motors)).getID() != 2) motors++;
        // No view is passed; the position alone selects the item.
        categories.performItemClick(null, motors, motors);
        shadowOf(activity).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ListView attributes = filters.findViewById(R.id.verticals_listview);
        // The attribute rows load only after the category result arrives, so the test waits for
        // the "Brand" row.
        AppTestSupport.waitFor(() -> BrowseSeed.texts(attributes).contains("Brand"));
        row(attributes, "Brand").performClick();
        open = shadowOf(activity).getNextStartedActivity();
        VerticalSelectorActivity brands = Robolectric.buildActivity(VerticalSelectorActivity.class, open).setup().get();
        ListView values = brands.findViewById(R.id.verticals_listview);
        AppTestSupport.waitFor(() -> BrowseSeed.texts(values).contains("Ford"));
        View ford = row(values, "Ford");
        // The row's position is its index among the list's current children.
        values.performItemClick(ford, values.indexOfChild(ford), 0);
        // The OK action finishes the selector with its result; without this step there is no
        // result to hand back.
        brands.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        ShadowActivity result = shadowOf(brands);
        shadowOf(activity).receiveResult(open, result.getResultCode(), result.getResultIntent());
        pager.onBackPressed();

        AppTestSupport.waitFor(() -> home.getItemsFragment() instanceof AlgoliaSearchFragment
                && BrowseSeed.texts(home.getItemsFragment().getView()).contains("Ford car"));
        // The Toyota item has the same category and price as the Ford item, so only the brand
        // filter can exclude it.
        assertFalse(BrowseSeed.texts(home.getItemsFragment().getView()).contains("Toyota car"));
    }

    /**
     * Returns the first child row whose texts contain the given text. Only rows currently present
     * as children are searched. On a miss it throws an AssertionError that lists every text in the
     * list, so the failure shows what was there.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (BrowseSeed.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + BrowseSeed.texts(list));
    }
}
