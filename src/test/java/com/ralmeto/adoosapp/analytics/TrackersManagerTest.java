package com.ralmeto.adoosapp.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Events reach only the trackers whose map names them, and none while pref trackers_enabled is off;
 * a sign-in names the user to them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackersManagerTest {

    @Test
    public void eventsFollowTheTrackerMapsAndTheEnabledPref() {
        AppEventsLogger.LOGGED.clear();
        TrackersManager.INSTANCE.trackEvent(RalmetoAnalyticsEvents.LIST_HOME, null);
        TrackersManager.INSTANCE.trackEvent(RalmetoAnalyticsEvents.POST_START, Collections.singletonMap("step", "1"));
        TrackersManager.INSTANCE.trackEvent("share_my_item", Collections.singletonMap("social_channel", "Email"));
        assertEquals(2, AppEventsLogger.LOGGED.size());
        assertEquals("listHome null null", AppEventsLogger.LOGGED.get(0));
        assertEquals("postStart null Bundle[{step=1}]", AppEventsLogger.LOGGED.get(1));

        // The developer menu's switch, which TrackedActivity reads back from the same pref.
        TrackersManager.INSTANCE.enable(false);
        TrackersManager.INSTANCE.trackEvent(RalmetoAnalyticsEvents.LIST_HOME, null);
        assertEquals(2, AppEventsLogger.LOGGED.size());
        assertFalse(PreferencesManager.INSTANCE.read().getBoolean("trackers_enabled", true));

        TrackersManager.INSTANCE.enable(true);
        TrackersManager.INSTANCE.trackEvent(RalmetoAnalyticsEvents.LIST_HOME, null);
        assertEquals(3, AppEventsLogger.LOGGED.size());
    }

    @Test
    public void signingInIdentifiesTheUserToTheTrackers() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "fb-7", "Ivo");
        String numericId = RalmetoLoginManager.INSTANCE.getUser().getUserNumericID();
        assertEquals(numericId, AppsFlyerLib.getInstance().getAppUserId());
        assertEquals(numericId, Amplitude.getInstance().getUserId());
    }
}
