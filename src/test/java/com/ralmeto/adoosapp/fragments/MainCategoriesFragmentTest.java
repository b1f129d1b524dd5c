/*
 * Switches MainActivity to the browse tab and checks MainCategoriesFragment: its category list,
 * the sign-in redirect for a guest who taps following, and that tapping a category loads an
 * AlgoliaSearchFragment with only that category's items. Three items share one category and one
 * item is alone in another, so under the preview rule noted below only the first category gets a
 * row.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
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
public class MainCategoriesFragmentTest {

    /** Job: the browse tab lists the categories; tapping one lists only its items; "following" asks a guest to sign in. */
    @Test
    public void browseTabOpensACategory() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String seller = BrowseSeed.seller(backend, "fb-seller");
        BrowseSeed.item(backend, seller, "Red bicycle", 120, 13);
        BrowseSeed.item(backend, seller, "Tennis racket", 30, 13);
        BrowseSeed.item(backend, seller, "Football", 10, 13);
        BrowseSeed.item(backend, seller, "Blue kettle", 15, 23);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_browse);
        MainCategoriesFragment browse = (MainCategoriesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        // The view is null until the fragment is created, so it is checked before its texts are
        // read.
        AppTestSupport.waitFor(() -> browse.getView() != null
                && BrowseSeed.texts(browse.getView()).contains("Sports"));
        // A category row shows once it has more than two photos to preview.
        assertFalse(BrowseSeed.texts(browse.getView()).contains("Home & Garden"));

        browse.getView().findViewById(R.id.action_following).performClick();
        // A guest is sent to the login flow; the extra defaults to false, so an intent without it
        // fails this check.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("openInLogin", false));

        RecyclerView categories = browse.getView().findViewById(R.id.catlist_container);
        View sportsRow = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (BrowseSeed.texts(categories.getChildAt(i)).contains("Sports")) sportsRow = categories.getChildAt(i);
        }
        // Taps the row found by its label among the rows currently laid out.
        sportsRow.performClick();
        AppTestSupport.waitFor(() -> browse.getItemsFragment() instanceof AlgoliaSearchFragment
                && BrowseSeed.texts(browse.getItemsFragment().getView()).contains("Red bicycle"));
        // The kettle is in the other category, so it must not appear.
        assertFalse(BrowseSeed.texts(browse.getItemsFragment().getView()).contains("Blue kettle"));
    }
}
