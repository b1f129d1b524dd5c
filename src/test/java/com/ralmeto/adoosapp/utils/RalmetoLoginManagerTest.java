/*
 * Covers two flows of RalmetoLoginManager against the test backend: a Facebook sign-in the backend
 * rejects, and a logged-in user's refresh followed by logout. The logout half checks which
 * preference keys are cleared and which device habits survive.
 */
package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.AccessToken;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.activities.SettingsNewActivityTest;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class RalmetoLoginManagerTest {
    /**
     * The manager is a shared singleton, so both tests work on the same instance.
     */
    private final RalmetoLoginManager manager = RalmetoLoginManager.INSTANCE;

    @Test
    public void rejectedSignInLeavesTheUserOutAndDropsFacebook() throws Exception {
        AppTestSupport.startBackend();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A current Facebook token is set first so that the test can observe the rejected sign-in
        // removing it.
        AccessToken.setCurrentAccessToken(new AccessToken("", "fb-bad", Collections.singleton("public_profile"),
                Collections.<String>emptySet(), null));
        manager.facebookLogInRalmeto(new JSONObject().put("id", "fb-bad").put("first_name", "Bad"), host);
        // The rejection is handled asynchronously; once the token is gone, the user must not be
        // logged in.
        AppTestSupport.waitFor(() -> AccessToken.getCurrentAccessToken() == null);
        assertFalse(manager.isUserLogged());
        // The host activity is finished with a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }

    @Test
    public void refreshCacheBustsPhotosAndLogoutKeepsOnlyDeviceHabits() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppTestSupport.logIn(host, "fb-habits", "Hana");
        SettingsNewActivityTest.api(backend, "fb-habits", "POST", "users/me/avatar",
                new JSONObject().put("file", Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP)));
        // After an avatar is uploaded, reloading the user brings the new photo URL.
        manager.getUserAndSave();
        AppTestSupport.waitFor(() -> manager.getUser().getPhotoUrl().contains("/photos/"));
        // The photo URL gets a date query parameter, so a changed photo at the same path is not
        // served from the image cache.
        assertTrue(manager.getUser().getPhotoUrl(), manager.getUser().getPhotoUrl().contains(".jpg?date="));

        PreferencesManager.INSTANCE.edit().putBoolean("tutorialMain", false).putLong("lastTooltipTime", 42L)
                .putString("lastSearches", "[\"bike\"]").commit();
        // The extra preferences are written first so that the test can show which of them logout
        // keeps.
        manager.logOut(host);
        SharedPreferences prefs = PreferencesManager.INSTANCE.read();
        assertFalse(manager.isUserLogged());
        assertNull(AccessToken.getCurrentAccessToken());
        // Logout removes the saved user and the search history.
        assertFalse(prefs.contains("user"));
        assertFalse(prefs.contains("lastSearches"));
        // The tutorial flag and the tooltip time survive logout.
        assertFalse(prefs.getBoolean("tutorialMain", true));
        assertEquals(42L, prefs.getLong("lastTooltipTime", 0));
        // The welcome flag is stored as false on logout; the true default proves the key is
        // present.
        assertFalse(prefs.getBoolean("welcome", true));
    }
}
