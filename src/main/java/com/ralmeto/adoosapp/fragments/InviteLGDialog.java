/*
 * Shows a borderless custom dialog with three invite buttons, starts share intents aimed at
 * messaging or email apps, and reacts to what those apps return. onCreate builds an InviteListener
 * whose callbacks record the invite medium through trackInvite and then dismiss the dialog.
 * onActivityResult maps each request code to one of those callbacks. The email path runs through
 * showEmailRequestDialog, which fills the subject and body fields that sendEmail then reads. When
 * no app can take an intent, a toast is shown instead of letting ActivityNotFoundException escape.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A dialog fragment to handle invite friends via intents
 */
@Deprecated
public class InviteLGDialog extends DialogFragment {


    /**
     * Text put into the share intents; the two email fields are assigned only in
     * showEmailRequestDialog, right before sendEmail reads them, so sendEmail called on its own
     * would send null extras.
     */
    private String RALMETO_APP_SHARE_MESSAGE_MESSENGER;
    private String RALMETO_APP_SHARE_EMAIL_CONTENT;
    private String RALMETO_APP_SHARE_EMAIL_SUBJECT;
    private String RALMETO_APP_SHARE_MESSAGE_WHATSAPP;


    /**
     * Set in onCreateDialog; setListeners looks the buttons up inside it, so it must be inflated
     * first.
     */
    private View rootview;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * must stay distinct or a result would reach the wrong callback.
     */
    private static final int SEND_EMAIL = 10;
    public static final int SEND_WHATSAPP = 82;
    public static final int SEND_MESSENGER = 676;
    /**
     * Built in onCreate; onActivityResult checks it for null, so a result arriving without a
     * listener is ignored.
     */
    private InviteListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove the default background and title to create a custom view
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.InviteDialog);

        // The success callbacks pass "whatsapp", "facebookMessenger" or "email" to trackInvite and
        // then close the dialog; the email cancel path closes it without tracking.
        listener = new InviteListener() {

            @Override
            public void onWhatsappSuccess() {
                trackInvite("whatsapp");
                dismiss();
            }

            @Override
            public void onMessengerSuccess() {
                trackInvite("facebookMessenger");
                dismiss();
            }

            @Override
            public void onEmailSuccess() {
                trackInvite("email");
                dismiss();
            }

            @Override
            public void onEmailCancel() {
                // No analytics for cancel
                dismiss();
            }

        };
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog built by the superclass is discarded; the AlertDialog created below is what
        // gets shown.
        super.onCreateDialog(savedInstanceState);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog takes the view through setView; the
        // layout params of the XML root are therefore not applied.
        rootview = inflater.inflate(R.layout.fragment_invite_lg, null);

        builder.setView(rootview);

        AlertDialog s = builder.create();

        //makes the dialog not stick to the edges of the screen (remove borders)
        s.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //Remove title
        s.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Must run after rootview is inflated, because each button is found with
        // rootview.findViewById.
        setListeners();

        return s;
    }

    /**
     * Attaches a click handler to each of the three invite buttons in rootview; the email button
     * starts the email flow through showEmailRequestDialog.
     */
    private void setListeners() {
        View.OnClickListener messengerListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };

        View.OnClickListener whatsappListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        View.OnClickListener emailListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showEmailRequestDialog();
            }
        };

        rootview.findViewById(R.id.invite_messenger_btn).setOnClickListener(messengerListener);
        rootview.findViewById(R.id.invite_whatsapp_btn).setOnClickListener(whatsappListener);
        rootview.findViewById(R.id.invite_email_btn).setOnClickListener(emailListener);
    }

    /**
     * Builds a plain-text ACTION_SEND and starts it for a result tagged SEND_MESSENGER, which
     * onActivityResult treats as success whatever the result code.
     */
    private void sendMessenger() {
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, RALMETO_APP_SHARE_MESSAGE_MESSENGER);
        whatsappIntent.setType("text/plain");

        // setPackage sends the intent to this one package only, so no app chooser appears; if that
        // package is absent, startActivityForResult throws ActivityNotFoundException.
        whatsappIntent.setPackage("com.facebook.orca");

        try {
            startActivityForResult(whatsappIntent, SEND_MESSENGER);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "*Facebook Messenger is not installed*", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern as sendMessenger, with the WhatsApp text, package and the SEND_WHATSAPP request
     * code.
     */
    private void sendWhatsapp() {
        Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
        whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, RALMETO_APP_SHARE_MESSAGE_WHATSAPP);
        whatsappIntent.setType("text/plain");

        whatsappIntent.setPackage("com.whatsapp");

        try {
            startActivityForResult(whatsappIntent, SEND_WHATSAPP);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "*Whatsapp is not installed*", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Loads the subject and body from string resources, adds a fixed suffix to the body, then
     * starts the email intent with them.
     */
    public void showEmailRequestDialog() {
        RALMETO_APP_SHARE_EMAIL_SUBJECT = this.getString(R.string.MUN2H9);
        RALMETO_APP_SHARE_EMAIL_CONTENT = this.getString(R.string.M1LEUP) + " https://www.marketplace.example";
        sendEmail();
    }

    /**
     * Starts an email intent with the share subject and content
     */
    private void sendEmail() {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // This type limits the choice to apps that handle email messages; as with the other two
        // intents, ActivityNotFoundException is caught below and shown as a toast.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, RALMETO_APP_SHARE_EMAIL_SUBJECT);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, RALMETO_APP_SHARE_EMAIL_CONTENT);
        try {
            startActivityForResult(emailIntent, SEND_EMAIL);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "*No email app is installed*", Toast.LENGTH_LONG).show();
        }

    }

    /* results sent to activity from our intents */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Messenger and WhatsApp results count as success for any result code; only email checks
        // it, so an email app returning RESULT_CANCELED reaches onEmailCancel and the dialog
        // closes with nothing tracked.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEND_MESSENGER:
                if (listener != null) {
                    listener.onMessengerSuccess();
                }
                break;
            case SEND_EMAIL:
                if (listener != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        listener.onEmailSuccess();
                    } else {
                        listener.onEmailCancel();
                    }
                }
                break;
            // With no break here, control continues into default, which only breaks, so the result
            // is the same as breaking after the callback.
            case SEND_WHATSAPP:
                if (listener != null) {
                    listener.onWhatsappSuccess();
                }
            default:
                break;
        }
    }


    /**
     * Sends four TrackersManager events and one Answers invite event for one medium; for "email",
     * "Invite Friend", "Share App" and "invite" each get {"platform": "email"}, while
     * "inviteAmplitude" gets {"platforminvite": "email"}.
     */
    private void trackInvite(String medium) {


        //Analytics tracking
        Map<String, String> data = new HashMap<>();
        Map<String, String> data2 = new HashMap<>();
        data.put("platform", medium);
        data2.put("platforminvite", medium);
        TrackersManager.INSTANCE.trackEvent("Invite Friend", data);
        TrackersManager.INSTANCE.trackEvent("Share App", data);
        TrackersManager.INSTANCE.trackEvent("invite", data);
        TrackersManager.INSTANCE.trackEvent("inviteAmplitude", data2);

        //crashlytics tracking
        Answers.getInstance().logInvite(new InviteEvent().putMethod(medium));

    }


    /**
     * Callbacks used by onActivityResult; email alone has a separate cancel path, while the other
     * two mediums only report success.
     */
    public interface InviteListener {


        void onMessengerSuccess();

        void onEmailSuccess();

        void onEmailCancel();

        void onWhatsappSuccess();
    }

}
