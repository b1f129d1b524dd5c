/*
 * Asks the user to enable storage read access in a borderless dialog. The later button closes it,
 * and the enable button requests READ_EXTERNAL_STORAGE at runtime when needed. The permission
 * result arrives in this fragment and is passed to the parent fragment before the dialog closes,
 * so the dialog must be shown as the child of another fragment.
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

public class StoragePermissionDialog extends DialogFragment {

    private View rootview;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        rootview = inflater.inflate(R.layout.dialog_storage_permissions, null);
        builder.setView(rootview);

        setButtonListeners();

        final AlertDialog dialog = builder.create();

        // The transparent window background lets the custom layout supply its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Removes the title area from the dialog window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps do not close it, so the user must choose one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void setButtonListeners() {

        rootview.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootview.findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime requests only apply from Android M on; on older versions, or when access
                // is already granted, the dialog just closes. Request code 22 is what the parent
                // later receives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    //ask for permission
                    StoragePermissionDialog.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            22);
                } else {
                    //do not ask
                    dismiss();
                }
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request was made through this fragment, so the result lands here first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // forward the result to the parent fragment
        getParentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // dismiss() can throw IllegalStateException at this point; it is caught and its stack
        // trace printed, so the result handling above still completes.
        try {
            dismiss();
        } catch (IllegalStateException c){
            c.printStackTrace();
        }

    }
}
