/*
 * Logs a user in and calls PhoneVerificationManager on one host activity to check when the phone
 * prompt appears. The prompt is shown once and then held back until a month has passed, it is not
 * shown at all after the backend marks the phone verified, and a debug flag forces exactly one
 * more prompt. Each step depends on the last prompt time the step before it stored in preferences.
 */
package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.activities.PhoneVerificationActivity;
import com.ralmeto.adoosapp.activities.SettingsNewActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationManagerTest {

    @Test
    public void promptIsShownOnceAMonthUntilThePhoneIsVerified() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppTestSupport.logIn(host, "fb-prompt", "Rosa");
        PhoneVerificationManager prompts = PhoneVerificationManager.INSTANCE;

        // The first request returns true and starts the verification screen on the host.
        assertTrue(prompts.requestPhoneVerification(host));
        assertEquals(PhoneVerificationActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // A second request right away returns false and starts nothing, since the last prompt time
        // was just stored.
        assertFalse(prompts.requestPhoneVerification(host));
        assertNull(shadowOf(host).getNextStartedActivity());

        // a prompt 31 days ago is due again
        PreferencesManager.INSTANCE.edit().putLong(PhoneVerificationManager.PREF_LAST_VERIFICATION_REQUEST_TIME,
                System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000).commit();
        // The 31L above keeps the product in long: 31 × 24 × 60 × 60 × 1000 is 2,678,400,000 ms,
        // more than an int can hold.
        assertTrue(prompts.shouldPhoneVerificationBePrompted());

        // a verified user is not asked, unless the debug flag forces it once
        SettingsNewActivityTest.api(backend, "fb-prompt", "POST", "users/me/phone/verification",
                new JSONObject().put("code", "+34600000000"));
        // The user is reloaded from the backend so that the locally saved user sees the verified
        // phone.
        RalmetoLoginManager.INSTANCE.getUserAndSave();
        AppTestSupport.waitFor(() -> prompts.isPhoneVerified());
        assertFalse(prompts.shouldPhoneVerificationBePrompted());
        PreferencesManager.INSTANCE.edit().putBoolean(PhoneVerificationManager.FORCE_SHOW_DIALOG_NEXT_TIME, true).commit();
        // The force flag lets one prompt through even for a verified user, and the next request
        // shows that the flag is cleared after use.
        assertTrue(prompts.requestPhoneVerification(host));
        assertFalse(prompts.requestPhoneVerification(host));
    }
}
