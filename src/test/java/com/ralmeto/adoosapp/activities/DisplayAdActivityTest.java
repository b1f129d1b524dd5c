/*
 * Opens another seller's item as a signed-in buyer and exercises the item page's map, call, like
 * and report actions, checking each on the screen and on the backend. The seller is prepared over
 * HTTP with a verified, visible phone and with a location on the item. The buyer is signed in
 * within the app and, later, over HTTP to read back the like.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class DisplayAdActivityTest {

    @Test
    public void showsSomeoneElsesItemCallsLikesAndReportsIt() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-seller", "Sam");
        // The verification call stores the given number as the seller's phone, and showPhone lets
        // buyers see it; the call dialog below dials that number.
        seller.call("POST", "users/me/phone/verification", new JSONObject().put("code", "+34600111222"));
        seller.call("PUT", "users/me", new JSONObject().put("showPhone", true));
        // The PUT gives the new item coordinates; its answer is the item JSON used for the rest of
        // the test.
        JSONObject item = seller.call("PUT", "items/" + seller.postItem("Red bike", "100").getString("id"),
                new JSONObject().put("latitude", "40.4168").put("longitude", "-3.7038"));
        ChatTestSupport.appLogIn("fb-buyer", "Bea");

        Intent intent = new Intent(RalmetoApplication.getContext(), DisplayAdActivity.class)
                .putExtra("postId", item.getString("id"));
        final DisplayAdActivity activity = Robolectric.buildActivity(DisplayAdActivity.class, intent).setup().get();
        // The item is shown by a fragment placed in display_ad_frame after loading. Polling the
        // activity for post_title waits until that fragment's view exists.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.post_title) != null);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.display_ad_frame);
        TextView title = shown.getView().findViewById(R.id.post_title);
        assertEquals("Red bike", title.getText().toString());
        assertTrue(((TextView) shown.getView().findViewById(R.id.user_name)).getText().toString().startsWith("Sam"));
        assertEquals("New item", ((TextView) shown.getView().findViewById(R.id.post_new_item_banner)).getText().toString());
        // Map: the device has Play services, so the item's place shows on a map.
        AppTestSupport.waitFor(() -> shown.getChildFragmentManager()
                .findFragmentById(R.id.google_map_container_fragment) instanceof SupportMapFragment);
        // With the map fragment in place, the fallback message view is gone.
        assertEquals(View.GONE, shown.getView().findViewById(R.id.map_message).getVisibility());

        // Call: the seller shows a phone, the dialog dials it.
        shown.getView().findViewById(R.id.fab_call).performClick();
        // Idling the main looper runs the work posted by the click, so the dialog exists before it
        // is fetched. Idling again after OK lets the dial intent be started.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:+34600111222", shadowOf(activity).getNextStartedActivity().getDataString());

        // Like: the heart turns on and the backend holds the buyer's like of the item.
        ImageView heart = shown.getView().findViewById(R.id.btn_like);
        heart.performClick();
        // The heart's new drawable is identified by the resource it was created from.
        assertEquals(R.drawable.like_icon_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // A second HTTP login with the buyer's Facebook id reads the same account's likes. The
        // like is posted asynchronously, so the count is polled.
        final ChatTestSupport buyer = ChatTestSupport.logIn(backend, "fb-buyer", "Bea");
        AppTestSupport.waitFor(() -> buyer.call("GET", "users/me/likes", null).getJSONArray("likes").length() == 1);
        JSONObject like = buyer.call("GET", "users/me/likes", null).getJSONArray("likes").getJSONObject(0);
        assertEquals(item.getString("id"), like.getJSONObject("item").getString("id"));

        // Report: a reason from the sheet, notes, OK: the thank-you toast, and the backend keeps the report.
        shown.getView().findViewById(R.id.option_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView reasons = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Clicking grid position 2, the third reason, is recorded on the backend as item_reason_3.
        reasons.performItemClick(null, 2, 0);
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(notes).getView()).setText("copied photos");
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.MJ04OD), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor(() -> backend.getReports().size() == 1);
        // The stored report is compared by its JSON string, so keys, values and their order must
        // match: reporter id, item id, reason, then notes.
        assertEquals(new JSONObject().put("by", buyer.me.getString("id")).put("item", item.getString("id")).put("reason", "item_reason_3")
                .put("notes", "copied photos").toString(), backend.getReports().get(0).toString());
    }
}
