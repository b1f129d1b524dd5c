/*
 * Shows the screen that follows onboarding and offers three ways out of it. Start selling records
 * a funnel event, broadcasts a StartSellingEvent on the default EventBus and removes this fragment
 * from its activity. Maybe later and close each open RalmetoLoginActivity and finish the host
 * activity. On devices without a hardware menu key, the button bar gets extra bottom margin.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;

import org.greenrobot.eventbus.EventBus;

public class PostOnboardFragment extends Fragment {

    /**
     * Kept after inflation so that setListeners can look up the buttons from it.
     */
    private View rootView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_post_onboard, container, false);

        // Without a permanent menu key, leave room for the on-screen navigation bar
        if(!ViewConfiguration.get(getActivity()).hasPermanentMenuKey()){
            View contentView = rootView.findViewById(R.id.onboard_buttons);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            // setMargins works in pixels, so a bottom margin of 16 becomes 71 while the other
            // three margins stay as laid out.
            params.setMargins(
                    params.leftMargin, params.topMargin, params.rightMargin,
                    params.bottomMargin + 55
            );
            contentView.setLayoutParams(params);
        }

        // Must run after inflation, because it reads rootView.
        setListeners();
        return rootView;
    }

    private void setListeners() {
        rootView.findViewById(R.id.start_selling_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // The event is sent with no extra properties.
                        TrackersManager.INSTANCE.trackEvent("postingFunnel1ButtonOnboard", null);

                        EventBus.getDefault().post(new StartSellingEvent());
                        // The event is posted before the fragment removes itself, so subscribers
                        // hear about it even though this fragment goes away.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(PostOnboardFragment.this).commit();
                    }
                });

        rootView.findViewById(R.id.maybe_later_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        startActivity(new Intent(getActivity(), RalmetoLoginActivity.class));

                        // Finishing the host means Back from the login screen does not return
                        // here.
                        getActivity().finish();
                    }
                });

        rootView.findViewById(R.id.close_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        startActivity(new Intent(getActivity(), RalmetoLoginActivity.class));
                        getActivity().finish();
                    }
                });
    }

    /**
     * An empty marker type, because EventBus delivers events to subscribers by parameter type.
     */
    public static class StartSellingEvent {}
}
