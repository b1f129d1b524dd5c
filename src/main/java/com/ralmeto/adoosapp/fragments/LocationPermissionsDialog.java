package com.ralmeto.adoosapp.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.PreferencesManager;

/**
 * Explains why the location is needed. "Enable" asks for the permission (request 123, the code
 * the parent fragment handles) and hands the answer to the parent fragment; "Later" records the
 * refusal (pref "locationPermissionRejected"), so the system prompt is not shown again.
 */
public class LocationPermissionsDialog extends DialogFragment {
    private static final int LOCATION_PERMISSIONS_REQUEST = 123;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_location_permissions, null);
        rootView.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesManager.INSTANCE.edit().putBoolean("locationPermissionRejected", true).apply();
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(rootView).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getParentFragment() != null) {
            getParentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        dismissAllowingStateLoss();
    }
}
