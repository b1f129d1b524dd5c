/*
 * Shows a dialog offering two ways to add a picture, gallery or camera, and forwards the choice to
 * a SelectPicture listener. The listener comes from setListener or, when that is absent, from a
 * parent fragment or host activity that implements the interface.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.interfaces.SelectPicture;

public class PictureUploadOptionsDialog extends DialogFragment{
    private Dialog dialog;
    private SelectPicture listener;
    /**
     * Must be called before the dialog is shown; a listener set this way is lost when the system
     * recreates the fragment.
     */
    public void setListener(SelectPicture listener){
        this.listener = listener;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflating with a null root is required because the dialog supplies its own window as
        // parent.
        View view = inflater.inflate(R.layout.chat_send_dialog, null);
        builder.setView(view);
        // The dialog is built before the click handlers, because each handler dismisses it after
        // forwarding the choice.
        dialog = builder.create();

        // After the system recreates the dialog, fall back to a host that implements SelectPicture.
        if (listener == null) {
            if (getParentFragment() instanceof SelectPicture) {
                listener = (SelectPicture) getParentFragment();
            } else if (getActivity() instanceof SelectPicture) {
                listener = (SelectPicture) getActivity();
            }
        }

        // Both options get weight 1.5, so they split the row evenly once the location option is
        // hidden.
        view.findViewById(R.id.chat_send_gallery_layout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f));
        view.findViewById(R.id.chat_send_gallery_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.uploadPictureFromGallery();
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.chat_send_camera_layout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f));
        view.findViewById(R.id.chat_send_camera_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.uploadPictureFromCamera();
                dialog.dismiss();
            }
        });

        // The shared chat layout also has a location option, which is hidden because it does not
        // apply to picture uploads.
        view.findViewById(R.id.chat_send_location_layout).setVisibility(View.GONE);

        // Tapping outside the dialog or pressing back closes it without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        return dialog;
    }
}
