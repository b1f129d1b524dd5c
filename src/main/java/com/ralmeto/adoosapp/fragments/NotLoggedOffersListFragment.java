/*
 * Shows the offers screen to a signed-out user: a styled tab strip plus two buttons, one for
 * signing in and one for posting an item. The sign-in path registers a callback on the shared
 * login manager before opening the login activity, so that MainActivity is started once login
 * completes. The post path opens MainActivity straight away with an extra asking it to open the
 * posting flow. rootView is set in onCreateView and read by setListeners, which must run after
 * inflation.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.views.SlidingTabLayout;

public class NotLoggedOffersListFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_not_logged_offers_list, container, false);
        ViewPager viewPager = new ViewPager(getActivity());
        // The pager reuses the tab adapter nested in ActivityTabFragment, built on this fragment's
        // own fragment manager.
        viewPager.setAdapter(new ActivityTabFragment.TabAdapter(getFragmentManager()));
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.insta_primary));
        slidingTabLayout.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        slidingTabLayout.setTextSize(16);
        slidingTabLayout.setViewPager(viewPager);
        // The colorizer returns the same colours for every position: a black indicator and
        // dividers in the primary colour, which match the strip background.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                    return ContextCompat.getColor(getActivity(), R.color.black);
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(getActivity(), R.color.insta_primary);
            }
        });

        setListeners();
        return rootView;
    }

    private void setListeners(){

        rootView.findViewById(R.id.btn_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives a context from the login flow rather than using this
                // fragment, which may no longer be attached when login finishes.
                OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
                    @Override
                    public void call(final Context appContext) {
                        Intent j = new Intent(appContext, MainActivity.class);
                        // NEW_TASK is needed when the supplied context is not an Activity;
                        // SINGLE_TOP reuses MainActivity if it is already on top instead of
                        // stacking a new one.
                        j.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(j);
                    }
                };
                // The callback must be registered before the login activity starts, because the
                // manager calls whatever callback it holds when login completes.
                RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);

                Intent i = new Intent(getActivity(), RalmetoLoginActivity.class);
                startActivity(i);
            }
        });

        rootView.findViewById(R.id.btn_post_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes
                // every activity above it, so this screen leaves the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The boolean extra under openInPostAd is the only data passed; the key must match
                // the one MainActivity reads.
                i.putExtra("openInPostAd", true);

                startActivity(i);
            }
        });

    }

}
