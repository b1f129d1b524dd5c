/*
 * Checks both ways into the invite screen. From the friend search's empty-state button, the screen
 * shows the invite options dialog. There the SMS choice fires a SENDTO intent whose body starts
 * with the app's invite text, and the screen closes. With a "command" extra of 1, the screen goes
 * straight to the Facebook invite flow, which a login-test helper answers, and then finishes.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.InviteFriendsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Test
    public void friendsAreInvitedBySmsOrFacebook() throws Exception {
        // The returned backend is not needed here; only its being started matters.
        AppTestSupport.startBackend();
        // "invite" on the friend search (nobody of the address book is on the app yet)
        SearchFriendsActivity friends = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        friends.findViewById(R.id.no_friends_button).performClick();
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class,
                shadowOf(friends).getNextStartedActivity()).setup().get();
        // Idling commits the dialog fragment the invite screen shows, so the lookup by the class's
        // simple name finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ways = (DialogFragment) invite.getSupportFragmentManager()
                .findFragmentByTag(InviteFriendsDialog.class.getSimpleName());
        ways.getDialog().findViewById(R.id.invite_sms).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only the prefix is checked, so text after the invite string does not affect the result.
        assertTrue(sms.getStringExtra("sms_body").startsWith(invite.getString(R.string.M1LEUP)));
        // Choosing a way finishes the invite screen rather than leaving it open behind the SMS
        // app.
        assertTrue(invite.isFinishing());

        // the Facebook friends list's invite goes straight to Facebook's invite screen
        invite = Robolectric.buildActivity(InviteActivity.class, new Intent().putExtra("command", 1)).setup().get();
        // The login test's helper answers the pending Facebook screen; after that the invite
        // screen must be closing.
        RalmetoLoginActivityTest.answer(invite);
        assertTrue(invite.isFinishing());
    }
}
