package com.ralmeto.adoosapp.utils;

import static org.junit.Assert.assertEquals;

import com.leanplum.Leanplum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Interest in categories is scored on their top-level category, ranked, kept and sent to Leanplum. */
@RunWith(RobolectricTestRunner.class)
public class TopUserCategoriesManagerTest {

    @Test
    public void topCategoriesAreRankedByRootAndKept() {
        TopUserCategoriesManager manager = TopUserCategoriesManager.getInstance();
        manager.trackCategory(35);
        manager.trackCategory(475);
        manager.trackCategory(474);
        manager.trackCategory(4);
        manager.trackCategory(337, 2);
        manager.trackCategory(9999);
        String top = "Property: 3\nFashion & Accessories: 2\nHobbies & Leisure: 1\n";
        assertEquals(top, manager.getPrettyStringTop5());
        // Leanplum gets the ranking on the first four scorings, then on every fourth: not yet the fifth's.
        assertEquals(4, Leanplum.getUserAttributes().get("TopCategory1Id"));
        assertEquals("Hobbies & Leisure", Leanplum.getUserAttributes().get("TopCategory2Name"));

        // After a restart the ranking is read back from the preferences.
        assertEquals(top, new TopUserCategoriesManager().getPrettyStringTop5());
    }
}
