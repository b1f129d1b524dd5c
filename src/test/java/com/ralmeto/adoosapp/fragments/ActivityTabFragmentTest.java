/*
 * Seeds two items from another seller, opens each item's page as a buyer and likes one of them. It
 * then checks the activity tab's list: the like, a "Recently Viewed*" header and both viewed
 * items, newest first.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.ListView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.activities.ChatTestSupport;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Like;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityTabFragmentTest {

    @Test
    public void activityTabListsMyLikesAndRecentlyViewedItems() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-seller", "Sam");
        JSONObject liked = seller.postItem("Red bike", "100");
        JSONObject viewed = seller.postItem("Blue lamp", "20");
        ChatTestSupport.appLogIn("fb-buyer", "Bea");
        // Order matters: the lamp is opened first and the bike last, so the bike is the newest
        // view and sits above the lamp.
        for (JSONObject item : new JSONObject[]{viewed, liked}) {
            Intent intent = new Intent(RalmetoApplication.getContext(), DisplayAdActivity.class).putExtra("postId", item.getString("id"));
            DisplayAdActivity page = Robolectric.buildActivity(DisplayAdActivity.class, intent).setup().get();
            // The like button exists only after the page has loaded, so liking waits for it.
            AppTestSupport.waitFor(() -> page.findViewById(R.id.btn_like) != null);
            // Only the bike is liked; the lamp is only viewed.
            if (item == liked) page.findViewById(R.id.btn_like).performClick();
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_activity);
        AppTestSupport.waitFor(() -> {
            ListView list = activity.findViewById(R.id.listview);
            // Five rows: position 0 (not checked here), the like at 1, the header at 2 and the two
            // viewed items at 3 and 4; the list may be null until the fragment's view exists.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 5;
        });
        ListView list = activity.findViewById(R.id.listview);
        // My likes section, then "Recently Viewed*" newest first.
        assertEquals("Red bike", ((Like) list.getAdapter().getItem(1)).getItem().getTitle());
        assertEquals("Recently Viewed*", list.getAdapter().getItem(2));
        assertEquals("Red bike", ((Item) list.getAdapter().getItem(3)).getTitle());
        assertEquals("Blue lamp", ((Item) list.getAdapter().getItem(4)).getTitle());
    }
}
