/*
 * Shows the screen for a user who follows nobody, offering two buttons that each open another
 * activity. onCreateView inflates the layout and stores it in rootView, and only then does
 * setListeners look the buttons up in it, so that order must be kept.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.SearchFriendsActivity;
import com.ralmeto.adoosapp.activities.RecommendedUsersActivity;

public class NotFollowingAnyoneFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false leaves attaching the view to the container to the fragment manager, which
        // adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_not_following_anyone, container, false);

        setListeners();
        return rootView;
    }

    /**
     * Each handler builds a fresh explicit intent from the host activity on every click, so
     * repeated taps start another copy of the target activity unless its launch mode says
     * otherwise.
     */
    private void setListeners(){
        rootView.findViewById(R.id.btn_find_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent x = new Intent(getActivity(), SearchFriendsActivity.class);
                startActivity(x);
            }
        });
        rootView.findViewById(R.id.btn_follow_recommended).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent x = new Intent(getActivity(), RecommendedUsersActivity.class);
                startActivity(x);
            }
        });
    }

}
