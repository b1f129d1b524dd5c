/*
 * Follows a guest from the profile tab through sign-in to their own profile.
 * NotLoggedProfileFragment sends them to RalmetoLoginActivity, and after the social sign-in
 * MainActivity is started again showing PrivateProfileWithTabsFragment with the user's name, a
 * loaded picture and a buying conversation. Started intents are taken from Robolectric's queue
 * through next, which skips the others. The settings button then opens SettingsNewActivity, whose
 * developer row must be hidden.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.ChatTestSupport;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivityTest;
import com.ralmeto.adoosapp.activities.SettingsNewActivity;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrivateProfileWithTabsFragmentTest {

    /**
     * Takes started intents from the queue until one is explicitly aimed at the given class.
     * Skipped intents are consumed, so later calls cannot see them, and it throws when the queue
     * runs out.
     */
    private static Intent next(android.app.Activity from, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    @Test
    public void profileTabSignsInAndShowsTheOwnProfile() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        // The item belongs to another seller, so the signed-in user's offer on it becomes a buying
        // chat.
        JSONObject item = ChatTestSupport.logIn(backend, "fb-seller", "Sam").postItem("Red bike", "100");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_profile);
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content_container);
        // The message names the fragment actually found, so a failure shows which tab was shown.
        assertTrue(String.valueOf(tab), tab instanceof NotLoggedProfileFragment);

        tab.getView().findViewById(R.id.btn_signin).performClick();
        RalmetoLoginActivity login = Robolectric.buildActivity(RalmetoLoginActivity.class,
                next(main, RalmetoLoginActivity.class)).setup().get();
        login.getSupportFragmentManager().findFragmentByTag("LoginDialog").getView()
                .findViewById(R.id.ralmeto_facebook_signin).performClick();
        // The helper shared with RalmetoLoginActivityTest finishes the sign-in; the wait below
        // confirms it.
        RalmetoLoginActivityTest.answer(login);
        AppTestSupport.waitFor(() -> RalmetoLoginManager.INSTANCE.isUserLogged());
        // the user has made an offer on someone else's item: a buying chat
        ChatTestSupport.logIn(backend, LoginManager.STANDIN_USER_ID, "Stand-in").offer(item);
        AppTestSupport.waitFor(() -> ChatTestSupport.onlyConversation() != null);

        // The login flow starts MainActivity again, and that intent is found in the first
        // activity's queue.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next(main, MainActivity.class)).setup().get();
        Fragment profile = again.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(String.valueOf(profile), profile instanceof PrivateProfileWithTabsFragment);
        assertEquals("Stand-in User", ((TextView) profile.getView().findViewById(R.id.profile_username)).getText().toString());
        // Without a photo, the picture is the placeholder that this machine's backend stand-in serves.
        android.widget.ImageView picture = profile.getView().findViewById(R.id.profile_user_image);
        AppTestSupport.waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.user_default_avatar);
        RecyclerView buying = profile.getView().findViewById(R.id.messages_list);
        AppTestSupport.waitFor(() -> buying.getAdapter() != null && buying.getAdapter().getItemCount() == 1);
        // In the buying list, the name label of a row shows the item title.
        assertEquals("Red bike", ((TextView) buying.getChildAt(0).findViewById(R.id.message_user_name)).getText().toString());
        profile.getView().findViewById(R.id.profile_settings).performClick();
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class,
                next(again, SettingsNewActivity.class)).setup().get();
        // the developer pages row stays hidden until the version is tapped five times
        assertEquals(View.GONE, settings.findViewById(R.id.settings_app_pages_layout).getVisibility());
    }
}
