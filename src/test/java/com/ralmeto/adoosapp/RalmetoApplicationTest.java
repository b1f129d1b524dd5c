package com.ralmeto.adoosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralmeto.adoosapp.helpers.ObjectContainer;
import com.ralmeto.adoosapp.utils.ABTestingManager;
import com.ralmeto.adoosapp.utils.ItemNavigationManager;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the start joins for the screens: the A/B tests, the ad swiper's navigation managers, the chat client. */
@RunWith(RobolectricTestRunner.class)
public class RalmetoApplicationTest {

    @Test
    public void abTestsAreRegisteredAndKeepTheirChoiceOverRestarts() {
        String admob = ABTestingManager.getAltenativeFromTest("Admob");
        String postFirstPage = ABTestingManager.getAltenativeFromTest("PostFirstPage");
        assertTrue(admob, Arrays.asList("top_ad", "no_ad").contains(admob));
        assertTrue(postFirstPage, Arrays.asList("splash_direct", "no_splash_categories", "no_splash_direct").contains(postFirstPage));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ABTest", Context.MODE_PRIVATE)
                .getString("PostFirstPage", "").contains(postFirstPage));

        for (int restart = 0; restart < 8; restart++) {
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals(admob, ABTestingManager.getAltenativeFromTest("Admob"));
            assertEquals(postFirstPage, ABTestingManager.getAltenativeFromTest("PostFirstPage"));
        }
    }

    @Test
    public void adSwiperFindsItsNavigationManagers() {
        Object search = ObjectContainer.getInstance().getComponent("ItemNavigationManager");
        Object userItems = ObjectContainer.getInstance().getComponent("UserItemNavigationManager");
        assertTrue(search instanceof ItemNavigationManager);
        assertTrue(userItems instanceof ItemNavigationManager);
        assertNotSame(search, userItems);
        assertSame(LayerClientWrapper.INSTANCE.getLayerClient(), ObjectContainer.getInstance().getComponent("LayerClient"));
    }
}
