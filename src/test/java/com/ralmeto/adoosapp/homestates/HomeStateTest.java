/*
 * Drives the home tab of a freshly built MainActivity through each state HomeFragment can be in
 * and checks both the state object and the child fragment shown in the main frame container. The
 * run goes in one fixed order: the full listing, a submitted search and back, the recent searches
 * and back, a category picked from the tree, suggestions inside that category and back, then a
 * network loss and its return. Each step starts from the FullListing state the previous step
 * returned to, and the search view and its list views are looked up once and reused throughout.
 */
package com.ralmeto.adoosapp.homestates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;
import com.ralmeto.adoosapp.fragments.AlgoliaSearchFragment;
import com.ralmeto.adoosapp.fragments.FiltersFragment;
import com.ralmeto.adoosapp.fragments.HomeFragment;
import com.ralmeto.adoosapp.fragments.HomePagerFragment;
import com.ralmeto.adoosapp.fragments.NoInternetFragment;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's states as HomeFragment switches them: listing, search results, back, offline. */
@RunWith(RobolectricTestRunner.class)
public class HomeStateTest {

    @Test
    public void searchBackAndConnectionLossSwitchTheHomeListing() throws Exception {
        // The backend is started before the activity is built, because setup() already runs the
        // home tab's first load.
        AppTestSupport.startBackend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePagerFragment pager = (HomePagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        HomeFragment home = pager.getAdapter().getHomeFragment();
        // The listing loads asynchronously, so waitFor polls until both the state and the shown
        // child fragment have changed instead of asserting at once.
        AppTestSupport.waitFor(() -> home.getHomeState() instanceof FullListing && shown(home) instanceof AlgoliaItemsFragment);
        // The two nulls in the logged event show that the first listing ran with no query and no
        // category.
        assertTrue(AppEventsLogger.LOGGED.contains("listHome null null"));

        // The user opens the search box, submits a word, and goes back to the listing.
        SearchView searchView = home.getToolbar().findViewById(R.id.action_search);
        // Opening the search box only switches to the first presearch state and shows the
        // presearch layout; nothing is searched yet.
        searchView.findViewById(R.id.search_button).performClick();
        assertTrue(home.getHomeState() instanceof PreSearch1);
        assertEquals(View.VISIBLE, home.getPresearchLayout().getVisibility());
        // Passing true submits the query, which moves the tab to SearchListing with the search
        // fragment in the frame.
        searchView.setQuery("lamp", true);
        AppTestSupport.waitFor(() -> home.getHomeState() instanceof SearchListing && shown(home) instanceof AlgoliaSearchFragment
                && BrowseSeed.texts(shown(home).getView()).contains("No results found"));
        assertTrue(BrowseSeed.texts(home.getView()).contains("Narrow the results with the filters"));
        // Back from the results must restore the full listing fragment, not only the state object.
        activity.onBackPressed();
        AppTestSupport.waitFor(() -> home.getHomeState() instanceof FullListing && shown(home) instanceof AlgoliaItemsFragment);

        // Touching the search text shows the recent searches.
        searchView.findViewById(R.id.search_button).performClick();
        // The arguments are down time, event time, action, x, y and meta state; a single
        // ACTION_DOWN is enough to move the tab to the second presearch state.
        searchView.findViewById(R.id.search_src_text).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(home.getHomeState() instanceof PreSearch2);
        ListView suggestions = home.getPresearchLayout().findViewById(R.id.main_recent_searches_listview);
        // The recent searches list holds two rows, and the search submitted above sits at position
        // 1.
        assertEquals(2, suggestions.getAdapter().getCount());
        assertEquals("lamp", ((Map<?, ?>) suggestions.getAdapter().getItem(1)).get("query"));
        activity.onBackPressed();
        AppTestSupport.waitFor(() -> home.getHomeState() instanceof FullListing);

        // The search icon opens the category tree; tapping a category lists it under its name.
        searchView.findViewById(R.id.search_button).performClick();
        ListView tree = home.getPresearchLayout().findViewById(R.id.main_taxonomies_multilevel_listview);
        // Position 12 of the tree is a category row; the test expects that clicking it saves
        // category id 4 and puts "Property" in the toolbar title.
        tree.getAdapter().getView(12, null, tree).findViewById(R.id.row_textview).performClick();
        AppTestSupport.waitFor(() -> home.getHomeState() instanceof SearchListing && shown(home) instanceof AlgoliaSearchFragment);
        // The chosen category is kept in preferences under taxonomySearchId, where the suggestions
        // and the back step below read or reset it.
        assertEquals(4, PreferencesManager.INSTANCE.read().getInt("taxonomySearchId", 0));
        assertEquals("Property", ((TextView) home.getToolbar().findViewById(R.id.toolbar_title)).getText().toString());

        // From the results the search icon offers the category's subcategories first, then typing
        // one or two letters suggests the text within the category and without it.
        searchView.findViewById(R.id.search_button).performClick();
        assertTrue(home.getHomeState() instanceof PreSearch2);
        // Inside a category the tree shows that category's own rows, 2 + 1 + 16 + 1 = 20 in all,
        // rather than the top level.
        assertEquals(2 + 1 + 16 + 1, tree.getAdapter().getCount());
        // Passing false leaves the query unsubmitted, so only the suggestions list reacts to the
        // two letters.
        searchView.setQuery("ro", false);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(3, suggestions.getAdapter().getCount());
        // For "ro" the second row carries the current category id 4 and the third carries only the
        // text, so one row searches inside the category and one searches across all of them.
        assertEquals("{query=ro, taxonomyID=4}", suggestions.getAdapter().getItem(1).toString());
        assertEquals("{query=ro}", suggestions.getAdapter().getItem(2).toString());
        // From three letters on the item index is asked too; no item matches here.
        searchView.setQuery("roo", false);
        // The item index answer arrives asynchronously, so the test waits until row 1 shows the
        // three-letter query before counting rows.
        AppTestSupport.waitFor(() -> "roo".equals(((Map<?, ?>) suggestions.getAdapter().getItem(1)).get("query")));
        assertEquals(3, suggestions.getAdapter().getCount());
        activity.onBackPressed();
        AppTestSupport.waitFor(() -> home.getHomeState() instanceof FullListing);
        // Leaving the category search resets the stored category to the default taxonomy's id.
        assertEquals((int) FiltersFragment.getDefaultTaxonomy().getID(), PreferencesManager.INSTANCE.read().getInt("taxonomySearchId", 0));

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that the same object can be restored afterwards.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Setting the shadow's network alone tells no listener, so the connectivity broadcast is
        // sent by hand to trigger the switch.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.waitFor(() -> home.getHomeState() instanceof Disconnected && shown(home) instanceof NoInternetFragment);
        // The offline fragment shows the connection manager's no-connection string.
        assertTrue(BrowseSeed.texts(shown(home).getView()).contains(app.getString(InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.waitFor(() -> home.getHomeState() instanceof FullListing && shown(home) instanceof AlgoliaItemsFragment);
        // After the network returns, the restored listing must be the root state, which the back
        // handling relies on.
        assertTrue(home.getHomeState().isRootState());
    }

    /**
     * Returns whatever fragment currently fills the home fragment's main frame container, which is
     * the only way the test tells the listing, search and offline screens apart.
     */
    private static Fragment shown(HomeFragment home) {
        return home.getChildFragmentManager().findFragmentById(R.id.main_frame_container);
    }
}
