/*
 * Shows a start-selling dialog with two buttons that both dismiss it; the get-started button also
 * writes the SHOWED preference.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.PreferencesManager;

public class StartSellingDialog extends DialogFragment {

    /**
     * Preference key written by the get-started button.
     */
    public static final String SHOWED = "StartSellingShowed";
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.dialog_start_selling, container);

        setListeners();

        return rootView;
    }

    private void setListeners() {
        rootView.findViewById(R.id.btn_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                // Stores false under SHOWED with a synchronous commit, after the dialog has been
                // asked to close; the close button leaves the preference unchanged.
                PreferencesManager.INSTANCE.edit().putBoolean(SHOWED,false).commit();
            }
        });
        rootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    /**
     * Single exit path used by both buttons.
     */
    private void close(){
        dismiss();
    }

}
