/*
 * Shows a full-screen no-connection notice. Touching it checks connectivity again, and once the
 * connection is back it shows a toast and calls onConnectionRestored on the hosting activity.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.TrackedActivity;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;

public class NoInternetFragment extends Fragment {

    private View rootView;
    public static final String TAG = "noInternet";

    public NoInternetFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_no_internet, container, false);

        /*
         * On touch, notify the TrackedActivity if the connection is back
         */
        ((LinearLayout)rootView.findViewById(R.id.no_internet_screen)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The activity and isAdded checks skip touches that arrive after the fragment is
                // detached; the cast requires the host to be a TrackedActivity.
                if(InternetConnectionManager.INSTANCE.isThereConnection() && getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.MOBI6I), Toast.LENGTH_SHORT).show();
                    ((TrackedActivity) getActivity()).onConnectionRestored();
                }
                // Returning true consumes each event of the gesture, so down, move and up events
                // each repeat the check and can notify the activity more than once.
                return true;
            }
        });

        return rootView;
    }
}
