/*
 * Checks the phone steps reached from the profile editor: the show-phone switch, verification, and
 * the number shown back in the profile. The app logs in through a plain activity, the editor
 * starts verification for a result, and the verification screen is built from that intent. Each
 * change is awaited on the backend and in the stored user, and the result is handed back to the
 * editor by hand so that it shows the verified number.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationActivityTest {

    @Test
    public void phoneEditedFromProfileIsVerifiedAndShown() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        // Any activity will do for the login step, so a bare Activity is built for it.
        AppTestSupport.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "fb-phone", "Pia");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.editprofile_editphone_textview).performClick();
        // The request is kept so the same intent can carry the result back to the editor at the
        // end.
        ShadowActivity.IntentForResult toVerify = shadowOf(edit).getNextStartedActivityForResult();
        PhoneVerificationActivity verify = Robolectric.buildActivity(PhoneVerificationActivity.class,
                toVerify.intent).setup().get();

        assertEquals("Show my phone number", ((TextView) verify.findViewById(R.id.btn_show_phone)).getText().toString());
        verify.findViewById(R.id.btn_show_phone).performClick();
        // SettingsNewActivityTest.api reads the backend user record as "fb-phone", independently
        // of the app.
        AppTestSupport.waitFor(() -> SettingsNewActivityTest.api(backend, "fb-phone", "GET", "users/me", null)
                .getBoolean("showPhone"));
        // The stored user follows, so the switch shows the new value when opened again.
        AppTestSupport.waitFor(() -> RalmetoLoginManager.INSTANCE.getUser().getShowPhone());

        verify.findViewById(R.id.btn_verify).performClick();
        // RalmetoLoginActivityTest.answer completes the verification step that the button started.
        RalmetoLoginActivityTest.answer(verify);
        AppTestSupport.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        String phone = SettingsNewActivityTest.api(backend, "fb-phone", "GET", "users/me", null).getString("phone");
        // The phone string is also the failure message, so a mismatch shows the stored value.
        assertTrue(phone, phone.startsWith("standin-accountkit-phone"));

        // Robolectric does not pass results between built activities, so RESULT_OK is delivered to
        // the editor by hand.
        shadowOf(edit).receiveResult(toVerify.intent, Activity.RESULT_OK, null);
        TextView shown = edit.findViewById(R.id.editprofile_editphone_textview);
        AppTestSupport.waitFor(() -> phone.equals(shown.getText().toString()));
    }
}
