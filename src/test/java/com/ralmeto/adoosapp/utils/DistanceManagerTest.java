/*
 * Checks that DistanceManager converts between kilometres and miles only when the configured
 * system differs from the value's unit, and that the item distance text follows the setting stored
 * in preferences once the application has restarted. The metric system is static state shared
 * across tests, so it is reset to kilometres after each one.
 */
package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertEquals;

import com.ralmeto.adoosapp.models.RalmetoItem;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search radius and item distances are shown in the configured metric system. */
@RunWith(RobolectricTestRunner.class)
public class DistanceManagerTest {

    /**
     * Without this reset, the miles setting from one test would leak into the next through the
     * static field.
     */
    @After
    public void backToKilometres() {
        DistanceManager.setMetricSystem(DistanceManager.KM);
    }

    @Test
    public void convertsOnlyWhenTheConfiguredSystemDiffers() {
        DistanceManager.setMetricSystem(DistanceManager.MILES);
        assertEquals("mi", DistanceManager.getMetricSystemTag(null));
        // With miles configured, 100 km is shown as 62, while 40 given in miles is returned as it
        // is.
        assertEquals(62, DistanceManager.getConvertedDistance(100, DistanceManager.KM));
        assertEquals(40, DistanceManager.getConvertedDistance(40, DistanceManager.MILES));

        DistanceManager.setMetricSystem(DistanceManager.KM);
        // With kilometres configured, 100 miles becomes 160 and a value already in kilometres is
        // unchanged.
        assertEquals(160, DistanceManager.getConvertedDistance(100, DistanceManager.MILES));
        assertEquals(100, DistanceManager.getConvertedDistance(100, DistanceManager.KM));
    }

    @Test
    public void itemDistanceIsShownInTheUnitChosenInSettingsAfterARestart() {
        // The filters' picked place, 0.5 degrees of latitude (about 55.5 km) south of the item.
        PreferencesManager.INSTANCE.edit().putBoolean("is_mock_location", true)
                .putFloat("latitude", 39.9f).putFloat("longitude", -3.7f).commit();
        RalmetoItem item = new Gson().fromJson("{\"id\":\"p1\",\"postId\":1,\"title\":\"Lamp\",\"price\":\"5\","
                + "\"latitude\":\"40.4\",\"longitude\":\"-3.7\"}", RalmetoItem.class);
        // The half-degree gap of about 55.5 km is shown without its fraction, as "55 km".
        assertEquals("55 km", item.getFormattedDistanceToMe());

        // SettingsNewActivity stores the choice; the start reads it back.
        PreferencesManager.INSTANCE.edit().putInt(DistanceManager.METRIC_SYSTEM, DistanceManager.MILES).commit();
        // Writing the preference alone does not change the unit; the application's onCreate reads
        // it back on start.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("33 mi", item.getFormattedDistanceToMe());

        PreferencesManager.INSTANCE.edit().putFloat("latitude", 40.3999f).commit();
        // A gap of 0.0001 degrees, about 11 metres, is still shown as "1 mi" rather than zero.
        assertEquals("1 mi", item.getFormattedDistanceToMe());
        PreferencesManager.INSTANCE.edit().putFloat("latitude", 39.3f).commit();
        // At 1.1 degrees apart the test expects the distance text to be empty.
        assertEquals("", item.getFormattedDistanceToMe());
    }
}
