/*
 * Shows a title-less dialog offering share channels for an invitation and forwards each choice to
 * the hosting InviteActivity. The dialog view is inflated and the host is cast before the buttons
 * are wired, because the listeners use both. Cancelling the dialog, or choosing cancel or copy,
 * finishes the host activity; the other channels only ask the activity to show its own request
 * dialog.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.InviteActivity;

public class InviteFriendsDialog extends DialogFragment {

    private InviteActivity inviteActivity;
    private View rootview;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // getTheme returns the style set in onCreate, which runs before onCreateDialog, so the
        // dialog is built with R.style.InviteDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        rootview = inflater.inflate(R.layout.fragment_invitefriends, null);
        builder.setView(rootview);
        // The cast throws ClassCastException if this dialog is shown from any other activity.
        inviteActivity = ((InviteActivity)getActivity());
        setButtonListeners();
        AlertDialog alertDialog = builder.create();
        // Touching outside the dialog cancels it, which goes through onCancel and finishes the
        // activity.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.InviteDialog);
    }

    /**
     * Ends the whole invite activity, since the dialog is its only content; back presses and
     * outside touches both arrive here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        inviteActivity.finish();
    }

    private void setButtonListeners(){
        View.OnClickListener faceIntent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteActivity.showFacebookRequestDialog();
            }
        };

        View.OnClickListener mailIntent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteActivity.showEmailRequestDialog();
            }
        };
        View.OnClickListener whatsappIntent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteActivity.showWhatsappRequestDialog();
            }
        };
        View.OnClickListener messengerIntent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteActivity.showMessengerRequestDialog();
            }
        };
        View.OnClickListener smsIntent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteActivity.showSMSRequestDialog();
            }
        };
        // Copy acts at once and then closes the activity, unlike the channel buttons, which leave
        // closing to the activity's own flows.
        View.OnClickListener copyIntent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteActivity.copyToClipboard();
                inviteActivity.finish();
            }
        };
        View.OnClickListener cancelIntent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteActivity.finish();
            }
        };

        rootview.findViewById(R.id.invite_facebook).setOnClickListener(faceIntent);
        rootview.findViewById(R.id.invite_mail).setOnClickListener(mailIntent);
        rootview.findViewById(R.id.invite_whatsapp).setOnClickListener(whatsappIntent);
        rootview.findViewById(R.id.invite_messenger).setOnClickListener(messengerIntent);
        rootview.findViewById(R.id.invite_sms).setOnClickListener(smsIntent);

        rootview.findViewById(R.id.invite_cancel_button).setOnClickListener(cancelIntent);
        rootview.findViewById(R.id.invite_copy_clipboard).setOnClickListener(copyIntent);
    }

}
