package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivityTest;
import com.ralmeto.adoosapp.activities.SettingsNewActivity;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivateProfileWithTabsFragmentTest {

    private static Intent next(android.app.Activity from, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    @Test
    public void profileTabSignsInAndShowsTheOwnProfile() throws Exception {
        AppTestSupport.startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_profile);
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(String.valueOf(tab), tab instanceof NotLoggedProfileFragment);

        tab.getView().findViewById(R.id.btn_signin).performClick();
        RalmetoLoginActivity login = Robolectric.buildActivity(RalmetoLoginActivity.class,
                next(main, RalmetoLoginActivity.class)).setup().get();
        login.getSupportFragmentManager().findFragmentByTag("LoginDialog").getView()
                .findViewById(R.id.ralmeto_facebook_signin).performClick();
        RalmetoLoginActivityTest.answer(login);
        AppTestSupport.waitFor(() -> RalmetoLoginManager.INSTANCE.isUserLogged());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, next(main, MainActivity.class)).setup().get();
        Fragment profile = again.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(String.valueOf(profile), profile instanceof PrivateProfileWithTabsFragment);
        assertEquals("Stand-in User", ((TextView) profile.getView().findViewById(R.id.profile_username)).getText().toString());
        // Without a photo, the picture is the placeholder that this machine's backend stand-in serves.
        android.widget.ImageView picture = profile.getView().findViewById(R.id.profile_user_image);
        AppTestSupport.waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.user_default_avatar);
        profile.getView().findViewById(R.id.profile_settings).performClick();
        next(again, SettingsNewActivity.class);
    }
}
