/*
 * Exercises favourites end to end: hearting items on their pages, listing them in MyFavsActivity,
 * unhearting one, and loading the list with no server. A seller posts two items, and the buyer
 * both runs the app and holds an HTTP session for reading favourites straight from the backend.
 * tapHeart opens a fresh item page, clicks its heart and waits until the change has left the
 * provisory preference sets. The open list follows the backend through an event, and a final run
 * with the stored server address replaced checks that the list stops its loading indicators.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.fragments.MyFavsQueryFragment;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.utils.PreferencesManager;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyFavsActivityTest {

    @Test
    public void heartedItemsAreListedInMyFavouritesAndUnheartingRemovesOne() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-seller", "Sam");
        JSONObject bike = seller.postItem("Red bike", "100");
        JSONObject lamp = seller.postItem("Desk lamp", "20");
        ChatTestSupport.appLogIn("fb-buyer", "Bea");
        // This HTTP session belongs to the same user as the app, so it reads the app's favourites
        // from the backend.
        ChatTestSupport buyer = ChatTestSupport.logIn(backend, "fb-buyer", "Bea");

        tapHeart(bike);
        tapHeart(lamp);
        // Both taps must reach the backend before the list is opened, otherwise it could load with
        // fewer than two items.
        AppTestSupport.waitFor(() -> buyer.call("GET", "users/me/favourites", null).getJSONArray("items").length() == 2);
        MyFavsActivity favs = Robolectric.buildActivity(MyFavsActivity.class).setup().get();
        MyFavsQueryFragment list = (MyFavsQueryFragment) favs.getSupportFragmentManager().findFragmentById(R.id.myfavs_frame_container);
        // The list fragment loads its posts asynchronously after setup.
        AppTestSupport.waitFor(() -> list.getPostList().size() == 2);

        // Unhearting the bike removes it on the backend and, through MyFavsUpdateEvent, from the open list.
        assertEquals(R.drawable.like_icon_on, tapHeart(bike));
        AppTestSupport.waitFor(() -> list.getPostList().size() == 1);
        assertEquals("Desk lamp", list.getPostList().get(0).getTitle());
        assertEquals(lamp.getString("id"), buyer.call("GET", "users/me/favourites", null)
                .getJSONArray("items").getJSONObject(0).getString("id"));

        // Reopened, each item page shows its stored state.
        assertEquals(R.drawable.like_icon, heart(open(bike)));
        assertEquals(R.drawable.like_icon_on, heart(open(lamp)));

        // With the server out of reach, the list stops loading.
        RalmetoApplication.getContext().getSharedPreferences(RalmetoUrls.PREFS, Context.MODE_PRIVATE).edit()
                .putString(RalmetoUrls.PREF_PROD_URL, "http://127.0.0.1:9/").commit();
        MyFavsActivity offline = Robolectric.buildActivity(MyFavsActivity.class).setup().get();
        // Both the loading circle and the swipe-refresh spinner must stop, so a failed load ends
        // every loading indicator.
        AppTestSupport.waitFor(() -> offline.findViewById(R.id.mainv2_loadingcircle).getVisibility() == View.GONE
                && !((SwipeRefreshLayout) offline.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    /** Opens the item page, taps its heart and waits until the backend has answered; returns the heart shown before the tap. */
    private static int tapHeart(JSONObject item) throws Exception {
        Fragment page = open(item);
        // Read before the click, so the value returned is the state the tap changed from.
        int before = heart(page);
        page.getView().findViewById(R.id.btn_like).performClick();
        String id = item.getString("id");
        // The tapped id waits in provisoryFavs or provisoryUnfavs until the backend answers; its
        // absence from both sets marks the request as finished. emptySet stands in for a missing
        // key, so an unset preference counts as empty.
        AppTestSupport.waitFor(() -> !PreferencesManager.INSTANCE.read().getStringSet("provisoryFavs", Collections.emptySet()).contains(id)
                && !PreferencesManager.INSTANCE.read().getStringSet("provisoryUnfavs", Collections.emptySet()).contains(id));
        return before;
    }

    /**
     * Builds a new DisplayAdActivity on each call and returns its fragment only after the item has
     * loaded, so the returned page's views exist.
     */
    private static Fragment open(JSONObject item) throws Exception {
        Intent intent = new Intent(RalmetoApplication.getContext(), DisplayAdActivity.class).putExtra("postId", item.getString("id"));
        DisplayAdActivity activity = Robolectric.buildActivity(DisplayAdActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.post_title) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.display_ad_frame);
    }

    /**
     * The heart's state is identified by the drawable resource the icon was created from, such as
     * like_icon or like_icon_on.
     */
    private static int heart(Fragment page) {
        return shadowOf(((ImageView) page.getView().findViewById(R.id.btn_like)).getDrawable()).getCreatedFromResId();
    }
}
