/*
 * Checks that the A/B alternatives chosen through ABTestingManager survive repeated application
 * starts.
 */
package com.ralmeto.adoosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralmeto.adoosapp.utils.ABTestingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The A/B tests that the start joins keep their choice over restarts. */
@RunWith(RobolectricTestRunner.class)
public class RalmetoApplicationTest {

    @Test
    public void abTestsKeepTheirChoiceOverRestarts() {
        String admob = ABTestingManager.getAltenativeFromTest("Admob");
        String postFirstPage = ABTestingManager.getAltenativeFromTest("PostFirstPage");
        // The chosen alternative must already be persisted in the "ABTest" shared preferences
        // under the test's name.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ABTest", Context.MODE_PRIVATE)
                .getString("PostFirstPage", "").contains(postFirstPage));

        // Re-running onCreate eight times must not draw new alternatives; each restart is compared
        // with the first choice.
        for (int restart = 0; restart < 8; restart++) {
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals(admob, ABTestingManager.getAltenativeFromTest("Admob"));
            assertEquals(postFirstPage, ABTestingManager.getAltenativeFromTest("PostFirstPage"));
        }
    }
}
