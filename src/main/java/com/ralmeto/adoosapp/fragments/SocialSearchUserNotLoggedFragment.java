/*
 * Shows a prompt for users who are not logged in and passes a tap on the Google login button to
 * the host activity through OnLoginListener. onAttach sets the listener and onDetach clears it.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;

public class SocialSearchUserNotLoggedFragment extends Fragment {

    private OnLoginListener mListener;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_social_search_user_not_logged, container, false);

        setListeners();
        
        return rootView;
    }

    private void setListeners() {
        rootView.findViewById(R.id.login_google_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onGoogleButtonPressed();}
        });
    }

    /**
     * Does nothing while detached, because onDetach clears mListener.
     */
    protected void onGoogleButtonPressed() {
        if (mListener != null) mListener.onGoogleLogin();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host context must implement OnLoginListener; otherwise attaching fails with a
            // ClassCastException that names the context.
            mListener = (OnLoginListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnLoginListener");
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding or calling an activity it no
        // longer belongs to.
        mListener = null;
    }


    public interface OnLoginListener {
        void onGoogleLogin();
    }

}
