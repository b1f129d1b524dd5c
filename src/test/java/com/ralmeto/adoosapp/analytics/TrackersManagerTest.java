/*
 * Signs a user in through the app and checks that the Amplitude instance then holds that user's
 * numeric id as its user id.
 */
package com.ralmeto.adoosapp.analytics;

import static org.junit.Assert.assertEquals;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.amplitude.api.Amplitude;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A sign-in names the user to the trackers (Amplitude, the real library). */
@RunWith(RobolectricTestRunner.class)
public class TrackersManagerTest {

    @Test
    public void signingInIdentifiesTheUserToTheTrackers() throws Exception {
        // The backend must be running for the login request; its return value is not used.
        AppTestSupport.startBackend();
        AppTestSupport.logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "fb-7", "Ivo");
        String numericId = RalmetoLoginManager.INSTANCE.getUser().getUserNumericID();
        assertEquals(numericId, Amplitude.getInstance().getUserId());
    }
}
