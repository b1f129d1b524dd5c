/*
 * Launches the main screen and checks that it opens on the home tab with the home pager in the
 * content container. It then signs in through the shared helper and confirms the session user's
 * name.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.HomePagerFragment;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsOnTheHomeTabAndSignsIn() throws Exception {
        AppTestSupport.startBackend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.action_home, tabs.getSelectedItemId());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        // The fragment's string form is the assert message, so a failure names what was shown
        // instead.
        assertTrue(String.valueOf(shown), shown instanceof HomePagerFragment);

        // The running main activity serves as host for the login helper.
        AppTestSupport.logIn(activity, "fb-1", "Ana");
        assertEquals("Ana", RalmetoLoginManager.INSTANCE.getUser().getName());
    }
}
