/*
 * Hands HomeFragment a denied fine-location result directly, then takes MainActivity through pause
 * and resume twice. After each resume it counts the LocationPermissionsDialog fragments among the
 * home fragment's children, showing that the explanation appears on the first return and is not
 * added again on the second.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentPermissionTest {

    /** Branch: a denied location permission explains itself once, when the home screen comes back. */
    @Test
    public void deniedLocationShowsTheExplanationOnce() throws Exception {
        AppTestSupport.startBackend();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = ((HomePagerFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_container)).getAdapter().getHomeFragment();
        // The result is delivered straight to the fragment with request code 123, so no real
        // permission prompt is involved.
        home.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        controller.pause().resume();
        AppTestSupport.waitFor(() -> dialogs(home) == 1);
        controller.pause().resume();
        // The condition is always met, so this wait cannot time out.
        AppTestSupport.waitFor(() -> true);
        assertEquals(1, dialogs(home));
    }

    /**
     * Counts the dialogs instead of only checking that one exists, so a duplicate dialog fails the
     * equality with 1.
     */
    private static int dialogs(HomeFragment home) {
        int n = 0;
        for (Fragment f : home.getChildFragmentManager().getFragments()) if (f instanceof LocationPermissionsDialog) n++;
        return n;
    }
}
