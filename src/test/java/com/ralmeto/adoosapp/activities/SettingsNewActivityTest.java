/*
 * Robolectric tests of the settings screen and its notifications page, each driving real switches
 * and rows and then checking the view, the login singleton or the server record. Every test starts
 * a backend in setup, and the app-side login runs only when RalmetoLoginManager does not already
 * hold a user. Server state is read back through api, which opens its own session for FB_ID
 * instead of using the app's. Asynchronous saves are polled with AppTestSupport.waitFor.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.BrowseSeed;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.DistanceManager;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsNewActivityTest {
    /**
     * Account the app signs in with and the one api reads back; they must match for users/me to
     * return the user whose switches were changed.
     */
    static final String FB_ID = "fb-settings";
    private BackendStandIn backend;

    /** The backend's view: a session of the test's own for the same Facebook account, then one call. */
    public static JSONObject api(BackendStandIn backend, String facebookId, String method, String path,
                                 JSONObject body) throws Exception {
        // A new client for each call, so its session is separate from the app's own.
        AppTestSupport.BackendClient http = new AppTestSupport.BackendClient(backend.getBaseUrl());
        // Only the id and a fixed token are sent, with no name or location; the login response is
        // dropped and only the following call's result is returned.
        http.json("POST", "users/login", new JSONObject().put("facebookID", facebookId).put("facebookToken", "test"));
        return http.json(method, path, body);
    }

    @Before
    public void logIn() throws Exception {
        // Started before the login check, so the app login below talks to this test's backend.
        backend = AppTestSupport.startBackend();
        // The login singleton outlives each activity, so the app-side login runs only when no user
        // is held yet.
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            AppTestSupport.logIn(Robolectric.buildActivity(Activity.class).setup().get(), FB_ID, "Sara");
        }
    }

    @Test
    public void unitsSwitchTurnsDistancesToMiles() {
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        SwitchCompat units = settings.findViewById(R.id.settings_unit_switch);
        // The switch starts unchecked; one click flips it, and DistanceManager then reports system
        // 1.
        assertFalse(units.isChecked());
        units.performClick();
        assertEquals(1, DistanceManager.getMetricSystem());
        String shown = ((TextView) settings.findViewById(R.id.settings_unit_textview)).getText().toString();
        // The assertion message is the actual label, shown if it does not end with string MLL9FT.
        assertTrue(shown, shown.endsWith(settings.getString(R.string.MLL9FT)));
    }

    @Test
    public void settingsSwitchIsSavedOnTheServer() throws Exception {
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        SwitchCompat digest = settings.findViewById(R.id.settings_weekly_diggest_switch);
        // The weekly digest starts on; after the click the server's emailWeeklyDigest must drop to
        // 0, polled because the save is asynchronous.
        assertTrue(digest.isChecked());
        digest.performClick();
        AppTestSupport.waitFor(() -> api(backend, FB_ID, "GET", "users/me", null).getInt("emailWeeklyDigest") == 0);
    }

    /**
     * Every row shows its words, the developer row after five taps on the version too; the units switch alone
     * has none, as its words stand beside it.
     */
    @Test
    public void notificationsSwitchIsSavedOnTheServer() throws Exception {
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        for (int i = 0; i < 5; i++) settings.findViewById(R.id.settings_version).performClick();
        List<String> rows = BrowseSeed.texts(settings.findViewById(android.R.id.content));
        // Exactly one row may be blank; a second empty text would mean another row lost its words.
        assertTrue(rows.toString(), rows.contains("App pages") && Collections.frequency(rows, "") == 1);
        settings.findViewById(R.id.settings_notifications).performClick();
        // The notifications page is built from the intent the settings screen recorded on the
        // click, so it gets whatever extras that click set.
        NotificationsSettingsActivity notifications = Robolectric.buildActivity(NotificationsSettingsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        rows = BrowseSeed.texts(notifications.findViewById(android.R.id.content));
        // Unlike the settings screen, this page has no row without text.
        assertFalse(rows.toString(), rows.contains(""));
        SwitchCompat newsletter = notifications.findViewById(R.id.notificationssettings_newsletter_email_switch);
        assertTrue(newsletter.isChecked());
        newsletter.performClick();
        // The newsletter switch starts checked; the server field emailNewsletter and the locally
        // held user must both reflect the click, each polled on its own since they can update at
        // different times.
        AppTestSupport.waitFor(() -> api(backend, FB_ID, "GET", "users/me", null).getInt("emailNewsletter") == 0);
        AppTestSupport.waitFor(() -> !RalmetoLoginManager.INSTANCE.getUser().hasNewsletterEmailOn());
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // Puts a 3 × 1024 × 1024 = 3,145,728-byte file in the cache's images folder before the
        // screen opens, so its size label reads "3 MB".
        File images = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "photo.jpg"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.settings_cache_size);
        assertEquals("3 MB", size.getText().toString());
        settings.findViewById(R.id.settings_clear_cache).performClick();
        // Clearing updates the label at once, with no wait, and removes the images folder itself,
        // not only its file.
        assertEquals("0 Bytes", size.getText().toString());
        assertFalse(images.exists());
    }

    @Test
    public void logoutRowSignsOut() throws Exception {
        // MainActivity is built and its recorded starts are cleared, so the only start read at the
        // end is the one the logout causes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        settings.findViewById(R.id.settings_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog's positive button posted to the main looper, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RalmetoLoginManager.INSTANCE.isUserLogged());
        assertTrue(settings.isFinishing());
        // The toast text must be string MLPF2D.
        assertEquals(settings.getString(R.string.MLPF2D), ShadowToast.getTextOfLatestToast());
        // the home screen starts over, logged out
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
