package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The search radius and item distances are shown in the configured metric system. */
public class DistanceManagerTest {

    @After
    public void backToKilometres() {
        DistanceManager.setMetricSystem(DistanceManager.KM);
    }

    @Test
    public void convertsOnlyWhenTheConfiguredSystemDiffers() {
        DistanceManager.setMetricSystem(DistanceManager.MILES);
        assertEquals("mi", DistanceManager.getMetricSystemTag(null));
        assertEquals(62, DistanceManager.getConvertedDistance(100, DistanceManager.KM));
        assertEquals(40, DistanceManager.getConvertedDistance(40, DistanceManager.MILES));

        DistanceManager.setMetricSystem(DistanceManager.KM);
        assertEquals(160, DistanceManager.getConvertedDistance(100, DistanceManager.MILES));
        assertEquals(100, DistanceManager.getConvertedDistance(100, DistanceManager.KM));
    }
}
