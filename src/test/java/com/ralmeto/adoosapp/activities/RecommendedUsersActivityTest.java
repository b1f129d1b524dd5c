/*
 * Creates one other user on the backend, logs in a new user and checks that the recommended list
 * shows exactly that user. The test then checks that the row's button follows that user, both on
 * screen and on the backend.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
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
public class RecommendedUsersActivityTest {

    @Test
    public void recommendedUserIsFollowedFromTheList() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String doraId = SettingsNewActivityTest.api(backend, "fb-dora", "PUT", "users/me",
                new JSONObject().put("name", "Dora")).getString("id");
        AppTestSupport.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "fb-newbie", "Nina");

        RecommendedUsersActivity screen = Robolectric.buildActivity(RecommendedUsersActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.recommended_users_listview);
        // The adapter is set asynchronously, so both its presence and a count of exactly one are
        // polled.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Dora", ((TextView) row.findViewById(R.id.recommended_users_row_name)).getText().toString());

        row.findViewById(R.id.recommended_users_row_button).performClick();
        // Items are laid out again after the click, so the row read next shows the button's new
        // text, R.string.MSMRNW.
        shadowOf(list).populateItems();
        assertEquals(screen.getString(R.string.MSMRNW),
                ((Button) list.getChildAt(0).findViewById(R.id.recommended_users_row_button)).getText().toString());
        AppTestSupport.waitFor(() -> SettingsNewActivityTest.api(backend, "fb-newbie", "GET", "users/" + doraId, null)
                .getBoolean("following"));
    }
}
