/*
 * Exercises the failed-upload path. The API address in shared preferences is pointed at an
 * unreachable port just before the final stage's next. The test then waits for the failure
 * notification and its single action, restores the backend address and follows that action. The
 * action's saved intent opens RetryPostUploadActivity, which must clear the notification and start
 * PostAdActivity again; creating that activity is enough to send the upload. The backend search
 * then shows one item with the price and no photos.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.fragments.PostAdStage2Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage3Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage4Fragment;
import com.ralmeto.adoosapp.sync.RalmetoUrls;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PostAdRetryTest {

    /**
     * Writes the same URL under both the production and development keys, so the app uses it
     * whichever key it reads. commit writes synchronously, so the value is stored before the next
     * step runs.
     */
    private static void apiAt(String url) {
        RalmetoApplication.getContext().getSharedPreferences(RalmetoUrls.PREFS, Context.MODE_PRIVATE).edit()
                .putString(RalmetoUrls.PREF_PROD_URL, url).putString(RalmetoUrls.PREF_DEV_URL, url).commit();
    }

    @Test
    public void aFailedUploadOffersRetryWhichPostsTheSameAdAgain() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-retry", "Rita");

        // "Offer without pictures" on the sell tab, confirmed.
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_sell);
        AppTestSupport.waitFor(() -> main.findViewById(R.id.btn_offer_without_pics) != null);
        main.findViewById(R.id.btn_offer_without_pics).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the confirm button, so the started intent
        // can be read on the next line.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent withoutPics = shadowOf(main).getNextStartedActivity();
        // The flag checked here is what leads to the empty largePhotos array asserted at the end.
        assertTrue(withoutPics.getBooleanExtra("isWithoutImages", false));
        PostAdActivity post = Robolectric.buildActivity(PostAdActivity.class, withoutPics).setup().get();
        View s2 = PostAdActivityTest.stage(post, PostAdStage2Fragment.class).getView();
        ((EditText) s2.findViewById(R.id.description_edit_text)).setText("Piano stool");
        s2.findViewById(R.id.btn_next).performClick();
        View s3 = PostAdActivityTest.stage(post, PostAdStage3Fragment.class).getView();
        ((EditText) s3.findViewById(R.id.edit_text_price)).setText("35");
        s3.findViewById(R.id.btn_next).performClick();
        // The server can't be reached while the ad goes up.
        apiAt("http://127.0.0.1:1/");
        // The address is switched only after stage 3, so only the upload started by this click
        // goes to the unreachable port.
        PostAdActivityTest.stage(post, PostAdStage4Fragment.class).getView().findViewById(R.id.btn_next).performClick();

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda keep the notification it finds, because local
        // variables captured by a lambda must be effectively final.
        Notification[] failed = new Notification[1];
        // The notification's presence and its single action are polled together, so the test goes
        // on only once both are true.
        AppTestSupport.waitFor(() -> (failed[0] = shadowOf(notifications).getNotification(PostAdActivity.NOTIF_ID)) != null
                && failed[0].actions != null && failed[0].actions.length == 1);
        assertEquals("Retry*", failed[0].actions[0].title.toString());

        // The working address is restored before following the retry action, so the repeated
        // upload reaches the backend.
        apiAt(backend.getBaseUrl());
        // getSavedIntent recovers the intent wrapped in the action's PendingIntent, which is then
        // used to build the retry screen.
        Intent retry = shadowOf(failed[0].actions[0].actionIntent).getSavedIntent();
        RetryPostUploadActivity retrying = Robolectric.buildActivity(RetryPostUploadActivity.class, retry).setup().get();
        // The notification is already gone once the retry screen is set up, before PostAdActivity
        // is created again.
        assertTrue(shadowOf(notifications).getNotification(PostAdActivity.NOTIF_ID) == null);
        Intent again = shadowOf(retrying).getNextStartedActivity();
        // Only create is run on the new PostAdActivity; the search below shows this is enough for
        // the upload to reach the backend.
        Robolectric.buildActivity(PostAdActivity.class, again).create();

        SellHttp http = new SellHttp(backend.getBaseUrl());
        AppTestSupport.waitFor(() -> http.call("GET", "items/search?query=stool", null).getJSONArray("items").length() == 1);
        JSONArray items = http.call("GET", "items/search?query=stool", null).getJSONArray("items");
        assertEquals("35", items.getJSONObject(0).getString("price"));
        assertEquals(0, items.getJSONObject(0).getJSONArray("largePhotos").length());
    }
}
