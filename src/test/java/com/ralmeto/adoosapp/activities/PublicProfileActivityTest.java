/*
 * Creates a seller through the backend API, opens that seller's public profile by id and checks
 * the name and bio once they load. The follow button is then pressed three times. While logged out
 * it only starts the login screen; after logging in it follows and then unfollows. After each
 * change the button text switches between two string resources and the backend's following flag is
 * polled for the viewer.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
public class PublicProfileActivityTest {

    @Test
    public void followAndUnfollowAnotherUser() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        String sellerId = SettingsNewActivityTest.api(backend, "fb-seller", "PUT", "users/me",
                new JSONObject().put("name", "Bruno").put("bio", "Vintage records")).getString("id");
        PublicProfileActivity profile = Robolectric.buildActivity(PublicProfileActivity.class,
                new Intent().putExtra(PublicProfileActivity.USER_ID, sellerId)).setup().get();
        TextView name = profile.findViewById(R.id.public_profile_username);
        // Profile data loads asynchronously, so the name is awaited first and the biography is
        // then read without waiting.
        AppTestSupport.waitFor(() -> "Bruno".equals(name.getText().toString()));
        assertEquals("Vintage records", ((TextView) profile.findViewById(R.id.public_profile_biography)).getText().toString());

        TextView button = profile.findViewById(R.id.publicprofile_followbutton_text);
        // Before any click the button shows R.string.MY7LY7, the same text it returns to after
        // unfollowing.
        assertEquals(profile.getString(R.string.MY7LY7), button.getText().toString());

        // logged out, "follow" asks to log in first; the user taps it again afterwards
        profile.findViewById(R.id.publicprofile_followbutton_layout).performClick();
        assertEquals(RalmetoLoginActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "fb-viewer", "Vera");

        profile.findViewById(R.id.publicprofile_followbutton_layout).performClick();
        // The button text changes right after the click; the backend's flag is polled separately
        // because it is updated later.
        assertEquals(profile.getString(R.string.MIZ8S4), button.getText().toString());
        AppTestSupport.waitFor(() -> SettingsNewActivityTest.api(backend, "fb-viewer", "GET", "users/" + sellerId, null)
                .getBoolean("following"));
        // currentUser is read straight from the activity, and this wait checks that the app's own
        // copy also shows the follow.
        AppTestSupport.waitFor(() -> profile.currentUser.amIFollowing());   // the app has the answer too

        profile.findViewById(R.id.publicprofile_followbutton_layout).performClick();
        assertEquals(profile.getString(R.string.MY7LY7), button.getText().toString());
        AppTestSupport.waitFor(() -> !SettingsNewActivityTest.api(backend, "fb-viewer", "GET", "users/" + sellerId, null)
                .getBoolean("following"));
    }
}
