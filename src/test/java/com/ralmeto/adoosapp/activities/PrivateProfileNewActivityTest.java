/*
 * Logs in, changes the user's name directly on the backend, then opens the private profile and
 * waits until its name label shows the new value. It also checks that the user held by
 * RalmetoLoginManager was refreshed, and ends by opening settings from the menu.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrivateProfileNewActivityTest {

    @Test
    public void ownProfileShowsTheUserRefreshedFromTheServer() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        AppTestSupport.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "fb-own", "Ana");
        // changed elsewhere (another device): the screen refreshes the current user when opened
        SettingsNewActivityTest.api(backend, "fb-own", "PUT", "users/me", new JSONObject().put("name", "Anabel"));

        PrivateProfileNewActivity profile = Robolectric.buildActivity(PrivateProfileNewActivity.class).setup().get();
        TextView name = profile.findViewById(R.id.privateprofile_username);
        // The label is expected to read "Anabel Tester" while the stored name is "Anabel", so the
        // label shows more than the name field.
        AppTestSupport.waitFor(() -> "Anabel Tester".equals(name.getText().toString()));
        assertEquals("Anabel", RalmetoLoginManager.INSTANCE.getUser().getName());

        shadowOf(profile).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsNewActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
