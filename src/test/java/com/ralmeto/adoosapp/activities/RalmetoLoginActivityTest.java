/*
 * Covers the three sign-in buttons of the login dialog. Each click is followed by answer, which
 * runs the screen the button started and hands its result back. Each sign-in is awaited through
 * RalmetoLoginManager and undone with logOut, so every round starts logged out. The middle round
 * starts from a screen that needs login and checks that login finishes and starts that screen
 * again.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RalmetoLoginActivityTest {

    /** Runs the screen the app started for a result (a sign-in stand-in) and hands its answer back. */
    public static void answer(Activity host) throws Exception {
        // Needs a pending started-for-result activity on the host; Robolectric returns null when
        // there is none, and the next line would fail.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        // The screen gets only create, and its result code and intent are then handed to the host
        // for the exact intent it started.
        Activity screen = Robolectric.buildActivity(type, started.intent).create().get();
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static RalmetoLoginActivity open() {
        return Robolectric.buildActivity(RalmetoLoginActivity.class,
                new Intent().putExtra(RalmetoLoginActivity.EXTRA_MESSAGE, "Log in to go on")).setup().get();
    }

    private static View button(RalmetoLoginActivity login, int id) {
        // The buttons sit in the fragment tagged "LoginDialog", so they are looked up through that
        // fragment's view.
        Fragment dialog = login.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        return dialog.getView().findViewById(id);
    }

    @Test
    public void signInWithFacebookGoogleAndPhone() throws Exception {
        AppTestSupport.startBackend();
        RalmetoLoginActivity login = open();
        button(login, R.id.ralmeto_facebook_signin).performClick();
        answer(login);
        AppTestSupport.waitFor(() -> RalmetoLoginManager.INSTANCE.isUserLogged());
        assertEquals("Stand-in", RalmetoLoginManager.INSTANCE.getUser().getName());
        // 100 is the result code the login screen is expected to set after signing in when opened
        // directly.
        assertEquals(100, shadowOf(login).getResultCode());
        RalmetoLoginManager.INSTANCE.logOut(login);

        // a screen behind the login gate sends the user to log in, and comes back after it
        PrivateProfileNewActivity gate = Robolectric.buildActivity(PrivateProfileNewActivity.class).setup().get();
        // Opening the gated screen while logged out starts the login screen, and that intent is
        // reused so login knows where to go back.
        Intent toLogin = shadowOf(gate).getNextStartedActivity();
        login = Robolectric.buildActivity(RalmetoLoginActivity.class, toLogin).setup().get();
        button(login, R.id.ralmeto_gmail_signin).performClick();
        answer(login);
        AppTestSupport.waitFor(() -> RalmetoLoginManager.INSTANCE.isUserLogged());
        assertTrue(login.isFinishing());
        assertEquals(PrivateProfileNewActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        RalmetoLoginManager.INSTANCE.logOut(login);

        login = open();
        button(login, R.id.phone_button_account_kit).performClick();
        answer(login);
        AppTestSupport.waitFor(() -> RalmetoLoginManager.INSTANCE.isUserLogged());
    }
}
