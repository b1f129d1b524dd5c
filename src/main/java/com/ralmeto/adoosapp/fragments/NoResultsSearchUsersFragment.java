/*
 * Shows a static placeholder screen by inflating one fixed layout, with no listeners, arguments or
 * state of its own.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;

public class NoResultsSearchUsersFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.fragment_no_results_search_users, container, false);
                return v;
    }
}
