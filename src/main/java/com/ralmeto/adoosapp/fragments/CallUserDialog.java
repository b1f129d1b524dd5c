package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.User;

/**
 * Offers to call a user: shows the user's name and phone number (the "phone" argument, else the
 * phone of the "user" argument) and opens the dialer with it.
 */
public class CallUserDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        User user = (User) getArguments().getSerializable("user");
        final String phone = getArguments().containsKey("phone") ? getArguments().getString("phone") : user.getPhone();
        return new AlertDialog.Builder(getActivity())
                .setTitle(user.getName())
                .setMessage(phone)
                .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
