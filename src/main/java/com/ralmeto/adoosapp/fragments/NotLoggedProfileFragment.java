/*
 * Shows the profile tab to a signed-out user, with a toolbar title, a sign-in button and a help
 * button. Sign-in works like the offers screen: a callback registered on the shared login manager
 * starts MainActivity with an open profile extra when login completes, then closes the current
 * host activity. Help opens the Zendesk support screen with default settings.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.zendesk.sdk.support.SupportActivity;

public class NotLoggedProfileFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_not_logged_profile, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.M7GKDC);

        setListeners();
        return rootView;
    }

    private void setListeners(){
        rootView.findViewById(R.id.btn_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
                    @Override
                    public void call(final Context appContext) {
                        Intent j = new Intent(appContext, MainActivity.class);
                        j.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The extra key contains a space and has to match, character for
                        // character, whatever MainActivity reads.
                        j.putExtra("open profile", true);
                        appContext.startActivity(j);
                        // The callback may run after this fragment has been detached, when
                        // getActivity returns null, so finish is guarded.
                        if (getActivity() != null) getActivity().finish();
                    }
                };
                RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
                Intent i = new Intent(getActivity(), RalmetoLoginActivity.class);
                startActivity(i);
            }
        });

        rootView.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder is shown without any options, so the support screen opens with the
                // SDK's default configuration.
                SupportActivity.Builder supportBuilder = new SupportActivity.Builder();

                supportBuilder.show(getActivity());
            }
        });

    }

}
