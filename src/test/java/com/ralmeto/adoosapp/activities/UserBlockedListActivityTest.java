/*
 * Checks that a user blocked through the backend shows in the blocked list opened from settings,
 * and that unblocking from the row empties the list at once and later on the server. The blocked
 * user is made through SettingsNewActivityTest.api under a different Facebook id, so the app never
 * signs in as that user.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserBlockedListActivityTest {

    @Test
    public void blockedUserIsListedAndUnblocked() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        // Logging in as fb-pest creates that account; setting its name gives the row text checked
        // below, and the response's id is the user to block.
        String otherId = SettingsNewActivityTest.api(backend, "fb-pest", "PUT", "users/me",
                new JSONObject().put("name", "Carlos")).getString("id");
        AppTestSupport.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "fb-blocker", "Beth");
        // The block is made on the server as fb-blocker, so the list must come from the server
        // when the screen loads.
        SettingsNewActivityTest.api(backend, "fb-blocker", "POST", "users/" + otherId + "/block", new JSONObject());

        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        settings.findViewById(R.id.settings_blocked_users).performClick();
        UserBlockedListActivity blocked = Robolectric.buildActivity(UserBlockedListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = blocked.findViewById(R.id.user_blocked_list);
        // The adapter arrives after a request, so the wait covers both a null adapter and an empty
        // one.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Lays out the rows so getChildAt(0) returns a view.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Carlos", ((TextView) row.findViewById(R.id.show_user_row_name)).getText().toString());

        row.findViewById(R.id.show_user_row_button).performClick();
        // The row leaves the adapter right after the tap, while the server's list is polled
        // because its update is asynchronous.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.no_blocked_users_message).getVisibility());
        assertEquals("You have not blocked anyone", ((TextView) blocked.findViewById(R.id.no_blocked_users_message)).getText().toString());
        AppTestSupport.waitFor(() -> SettingsNewActivityTest.api(backend, "fb-blocker", "GET", "users/me/blocked", null)
                .getJSONArray("users").length() == 0);
    }
}
