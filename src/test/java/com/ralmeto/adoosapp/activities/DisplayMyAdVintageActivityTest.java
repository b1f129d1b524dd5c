/*
 * Tests two ways the owner's ad page ends. Marking the item sold closes the page, sets the backend
 * status and leads to an SMS invite screen. Posting the ad to Facebook groups goes through the
 * group picker and publishes to the joined group's feed. Items are created over HTTP with
 * SellHttp, and the app is signed in as the same user. open() and markAsSold() repeat the steps
 * that the list screens and the sold button take.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.FacebookGroup;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.utils.PreferencesManager;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class DisplayMyAdVintageActivityTest {

    /** Opens the owner's ad page the way the item lists do (postId + postPreload). */
    private static DisplayMyAdVintageActivity open(SellHttp http, String id) throws Exception {
        // The page is given both the numeric id from getLongID and the item fetched from the
        // backend, deserialised into RalmetoItem through Gson.
        RalmetoItem item = new Gson().fromJson(http.call("GET", "items/" + id, null).toString(), RalmetoItem.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMyAdVintageActivity.class)
                .putExtra("postId", item.getLongID()).putExtra("postPreload", item);
        return Robolectric.buildActivity(DisplayMyAdVintageActivity.class, intent).setup().get();
    }

    private static void markAsSold(DisplayMyAdVintageActivity page) {
        // Marking sold needs the button and then the positive button of the confirmation alert it
        // raises.
        page.findViewById(R.id.mark_as_sold_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void markingSoldTakesTheAdOffSaleAndOffersInvites() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        SellHttp http = new SellHttp(backend.getBaseUrl()).logIn("fb-sold", "Nora");
        String chair = http.call("POST", "items", new JSONObject().put("title", "Chair").put("price", "20")).getString("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-sold", "Nora");

        DisplayMyAdVintageActivity page = open(http, chair);
        // In this test the groupsEnabled preference is never set, and the groups button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.button_post_to_groups).getVisibility());
        markAsSold(page);
        AppTestSupport.waitFor(() -> page.isFinishing());
        // Selling finishes the page and changes the backend status to "sold" before the after-sale
        // screen is checked.
        assertEquals("sold", http.call("GET", "items/" + chair, null).getString("status"));
        Intent sold = shadowOf(page).getNextStartedActivity();
        assertEquals(AfterItemSellActivity.class.getName(), sold.getComponent().getClassName());
        // The sale screen invites friends by SMS and closes once the invite returns.
        AfterItemSellActivity invite = Robolectric.buildActivity(AfterItemSellActivity.class, sold).setup().get();
        invite.findViewById(R.id.invite_sms).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
        // Returning RESULT_OK from the SMS app closes the invite screen.
        shadowOf(invite).receiveResult(sms, android.app.Activity.RESULT_OK, null);
        assertTrue(invite.isFinishing());
    }

    @Test
    public void postToGroupsJoinsAGroupAndPublishesTheAdThere() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        SellHttp http = new SellHttp(backend.getBaseUrl()).logIn("fb-groups", "Gala");
        // One group is registered for the user, so the picker below is expected to show exactly
        // one row.
        http.call("POST", "fbgroups", new JSONObject().put("groupID", "g-madrid").put("name", "Madrid trade")
                .put("members", 900).put("url", "https://groups.example/madrid"));
        String id = http.call("POST", "items", new JSONObject().put("title", "Guitar").put("price", "70")
                .put("description", "Six strings")).getString("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-groups", "Gala");
        // The user has already granted the publish permission to the app.
        AccessToken.setCurrentAccessToken(new AccessToken("token-fb-groups", "fb-groups",
                new HashSet<>(Arrays.asList("public_profile", "publish_actions")), Collections.<String>emptySet(), null));
        // commit writes the groupsEnabled flag synchronously, before the page is created.
        PreferencesManager.INSTANCE.edit().putBoolean("groupsEnabled", true).commit();

        DisplayMyAdVintageActivity page = open(http, id);
        page.findViewById(R.id.button_post_to_groups).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        ShareInGroupsActivity groups = Robolectric.buildActivity(ShareInGroupsActivity.class, share).setup().get();
        RecyclerView list = groups.findViewById(R.id.groups_list);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The row's join button selects the group, and the share button then publishes to the
        // selected groups.
        row.findViewById(R.id.group_join_btn_2).performClick();
        groups.findViewById(R.id.share_in_groups_btn).performClick();

        // GraphRequest.POSTED collects the posted Graph paths with their content. The first one
        // must target the group's feed and include the ad's title.
        AppTestSupport.waitFor(() -> GraphRequest.POSTED.size() > 0);
        assertTrue(GraphRequest.POSTED.get(0), GraphRequest.POSTED.get(0).startsWith("g-madrid/feed"));
        assertTrue(GraphRequest.POSTED.get(0).contains("Guitar"));
        // A one-slot array holds the intent because the polled lambda cannot assign a local.
        // Started intents are drained until the PostShareInGroupsActivity one appears.
        Intent[] result = new Intent[1];
        AppTestSupport.waitFor(() -> (result[0] = shadowOf(groups).getNextStartedActivity()) != null
                && result[0].getComponent().getClassName().equals(PostShareInGroupsActivity.class.getName()));
        Map<String, FacebookGroup> shared = (Map<String, FacebookGroup>) result[0].getSerializableExtra("selectedGroups");
        // The selectedGroups extra is keyed by group id, and the joined group's share state must
        // be 1.
        assertEquals(1, shared.get("g-madrid").getShareState());
        // Building the result screen checks only that it starts from this intent without throwing.
        Robolectric.buildActivity(PostShareInGroupsActivity.class, result[0]).setup();
    }
}
