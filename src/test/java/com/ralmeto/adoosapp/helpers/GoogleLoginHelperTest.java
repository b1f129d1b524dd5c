/*
 * Signs in once with the Google button on RalmetoLoginActivity, logs out, then launches
 * MainActivity and checks that the account saved by the first sign-in is offered again and signs
 * the same user back in. The user id is recorded before the logout and compared afterwards. The
 * relaunch of MainActivity that follows the second sign-in is checked last.
 */
package com.ralmeto.adoosapp.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivityTest;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginHelperTest {

    @Test
    public void smartLockSignsBackInWithTheSavedGoogleAccount() throws Exception {
        AppTestSupport.startBackend();
        // first Google sign-in saves the account in Smart Lock
        RalmetoLoginActivity login = Robolectric.buildActivity(RalmetoLoginActivity.class).setup().get();
        Fragment dialog = login.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        dialog.getView().findViewById(R.id.ralmeto_gmail_signin).performClick();
        RalmetoLoginActivityTest.answer(login);
        AppTestSupport.waitFor(() -> RalmetoLoginManager.INSTANCE.isUserLogged());
        // This id is what the second sign-in must restore.
        String userId = RalmetoLoginManager.INSTANCE.getUser().getUserID();
        // The logout takes the login activity as its context.
        RalmetoLoginManager.INSTANCE.logOut(login);
        assertFalse(RalmetoLoginManager.INSTANCE.isUserLogged());

        // back on the launcher, logged out: Smart Lock offers the saved account and signs in with it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> {   // the Smart Lock account chooser (other screens may be asked for first)
            ShadowActivity.IntentForResult next = shadowOf(main).peekNextStartedActivityForResult();
            // Implicit intents at the head of the for-result queue are discarded one per check;
            // one with a component is left in place so that answer can act on it.
            if (next != null && next.intent.getComponent() == null) shadowOf(main).getNextStartedActivityForResult();
            return next != null && next.intent.getComponent() != null;
        });
        // The same helper that finished the first sign-in answers the chooser started from
        // MainActivity.
        RalmetoLoginActivityTest.answer(main);
        AppTestSupport.waitFor(() -> RalmetoLoginManager.INSTANCE.isUserLogged());
        assertEquals(userId, RalmetoLoginManager.INSTANCE.getUser().getUserID());
        // After the second sign-in, MainActivity is started again.
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
