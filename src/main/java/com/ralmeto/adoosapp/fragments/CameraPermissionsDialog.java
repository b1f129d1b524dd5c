/*
 * Shows a dialog about camera access with two buttons: one closes it, and the other requests the
 * camera permission on Android 6.0 or later when it is not yet granted, closing the dialog
 * otherwise. The permission result arrives on this fragment, which passes it to its parent
 * fragment and then closes.
 */
package com.ralmeto.adoosapp.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ralmeto.adoosapp.R;

public class CameraPermissionsDialog extends DialogFragment {

    /**
     * Created in onCreateDialog before setButtonListeners, which looks up the buttons in it.
     */
    private View rootview;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        rootview = inflater.inflate(R.layout.dialog_camera_permissions, null);

        builder.setView(rootview);

        setButtonListeners();

        AlertDialog alertDialog = builder.create();
        // A transparent window background leaves only the layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    private void setButtonListeners() {

        rootview.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootview.findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Runtime permissions exist from API 23; below that there is nothing to request,
                // so the dialog just closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Requesting through the fragment routes the result to
                        // onRequestPermissionsResult below. The request code is forwarded
                        // unchanged.
                        requestPermissions(new String[]{Manifest.permission.CAMERA},PostAdStage1Fragment.CAM_PERMISSIONS_REQUEST);
                        return;
                    }
                }

                dismiss();
            }
        });




    }

    /**
     * Expects to be shown as a child fragment, because the result goes to getParentFragment before
     * dismissing; dismiss can throw IllegalStateException once state is saved, and that is caught
     * and logged.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getParentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            dismiss();
        } catch ( IllegalStateException e )
        {
            e.printStackTrace();
        }
    }
}
