package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.ralmeto.adoosapp.R;

/**
 * Fragment wrapper
 */
public abstract class SwitchableFragment extends Fragment {

    /**
     * Let the screen follow the sensor in all four orientations
     *
     * @param activity to set screen orientation
     */
    public void setScreenBehaviour(final Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Inflates the shared simple_menu into the given menu.
     */
    public void setUpActionBar(MenuInflater inflater, final Menu menu){
        inflater.inflate(R.menu.simple_menu, menu);
    }

    /**
     * Every subclass must return its own tag string.
     */
    public abstract String getFixedTag();
}
