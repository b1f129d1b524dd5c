/*
 * Posts two ads in a row from the same logged-in session. For each ad it types part of a place
 * name into the location picker, clicks the matching suggestion and returns that choice to stage 4
 * of PostAdActivity. postAt carries the whole flow and returns the item found by the backend
 * search. The test compares each item's stored coordinates with expected values to within 1e-6.
 * Both calls share the main activity, so postAt switches tabs before each run.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.PostAdStage2Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage3Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage4Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PostAdLocationTest {

    @Test
    public void eachAdIsStoredAtThePlacePickedFromThePlaceSearch() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-where", "Wanda");
        SellHttp http = new SellHttp(backend.getBaseUrl());

        // The typed text is only a prefix of the place, so the clicked suggestion, not the typed
        // text, decides which place is stored.
        JSONObject stool = postAt(main, http, "Piano stool", "Barc", "Barcelona, Spain");
        assertEquals(41.3874, stool.getDouble("latitude"), 1e-6);
        assertEquals(2.1686, stool.getDouble("longitude"), 1e-6);
        JSONObject lamp = postAt(main, http, "Desk lamp", "Rom", "Rome, Italy");
        assertEquals(41.9028, lamp.getDouble("latitude"), 1e-6);
        assertEquals(12.4964, lamp.getDouble("longitude"), 1e-6);
    }

    /** Sells an ad without pictures, picking its place on the last stage; answers the stored item. */
    private static JSONObject postAt(MainActivity main, SellHttp http, String title, String typed, String place) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_home);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_sell);
        // Selecting home before sell makes sell a change of tab even on the second call, when sell
        // is already selected; the wait then covers the sell screen appearing.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.btn_offer_without_pics) != null);
        main.findViewById(R.id.btn_offer_without_pics).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the dialog's confirm button, after which
        // the PostAdActivity intent can be read from main.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PostAdActivity post = Robolectric.buildActivity(PostAdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View s2 = PostAdActivityTest.stage(post, PostAdStage2Fragment.class).getView();
        ((EditText) s2.findViewById(R.id.description_edit_text)).setText(title);
        s2.findViewById(R.id.btn_next).performClick();
        View s3 = PostAdActivityTest.stage(post, PostAdStage3Fragment.class).getView();
        ((EditText) s3.findViewById(R.id.edit_text_price)).setText("35");
        s3.findViewById(R.id.btn_next).performClick();

        View s4 = PostAdActivityTest.stage(post, PostAdStage4Fragment.class).getView();
        s4.findViewById(R.id.location_layout).performClick();
        // The captured picker intent is the one passed to receiveResult below, which ties the
        // result to this request.
        Intent open = shadowOf(post).getNextStartedActivity();
        LocationSelectActivity picker = Robolectric.buildActivity(LocationSelectActivity.class, open).setup().get();
        ((EditText) picker.findViewById(R.id.edit_text_location)).setText(typed);
        ListView places = picker.findViewById(R.id.list_previous_locations);
        // Suggestions arrive asynchronously after typing, so the list's texts are polled until the
        // full place name is among them.
        AppTestSupport.waitFor(() -> BrowseSeed.texts(places).contains(place));
        // The row is found by the position of its text in the list, and the child view at that
        // position is clicked.
        places.getChildAt(BrowseSeed.texts(places).indexOf(place)).performClick();
        AppTestSupport.waitFor(picker::isFinishing);
        // The picker's own result code and intent are passed back unchanged, so the test does not
        // assume any particular code.
        shadowOf(post).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TextView shown = s4.findViewById(R.id.location_name);
        // The label may show a shortened form of the place, so the check is that the full name
        // starts with the shown text; for example "Barcelona" passes for "Barcelona, Spain".
        AppTestSupport.waitFor(() -> place.startsWith(shown.getText().toString()));
        s4.findViewById(R.id.btn_next).performClick();

        // Searches by the title's second word, "stool" for "Piano stool" and "lamp" for "Desk
        // lamp"; a title with one word would make split(" ")[1] throw.
        String query = "items/search?query=" + title.split(" ")[1];
        // Expecting exactly one match relies on each title's second word not matching the other
        // ad.
        AppTestSupport.waitFor(() -> http.call("GET", query, null).getJSONArray("items").length() == 1);
        return http.call("GET", query, null).getJSONArray("items").getJSONObject(0);
    }
}
