package com.ralmeto.adoosapp.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.InviteFriendsDialog;

/**
 * Invites friends to the app. With the "command" extra 0 it offers the ways to invite
 * (InviteFriendsDialog: Facebook, e-mail, WhatsApp, Messenger, SMS, copying the link); with 1 it
 * goes straight to the Facebook invite. Each way hands the invitation text to the chosen app and
 * closes this screen.
 */
public class InviteActivity extends TrackedActivity {
    public static final int COMMAND_CHOOSE = 0;
    public static final int COMMAND_FACEBOOK = 1;
    private static final String APP_URL = "https://www.marketplace.example";

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        if (savedInstanceState == null) {
            if (getIntent().getIntExtra("command", COMMAND_CHOOSE) == COMMAND_FACEBOOK) {
                showFacebookRequestDialog();
            } else {
                new InviteFriendsDialog().show(getSupportFragmentManager(), InviteFriendsDialog.class.getSimpleName());
            }
        }
    }

    private String getInviteText() {
        return getString(R.string.M1LEUP) + " " + APP_URL;
    }

    public void showFacebookRequestDialog() {
        AppInviteDialog dialog = new AppInviteDialog(this);
        dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                finish();
            }
        });
        dialog.show(new AppInviteContent.Builder().setApplinkUrl(APP_URL).build());
    }

    public void showEmailRequestDialog() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.MUN2H9));
        intent.putExtra(Intent.EXTRA_TEXT, getInviteText());
        startAndFinish(intent);
    }

    public void showWhatsappRequestDialog() {
        startAndFinish(textIntent().setPackage("com.whatsapp"));
    }

    public void showMessengerRequestDialog() {
        startAndFinish(textIntent().setPackage("com.facebook.orca"));
    }

    public void showSMSRequestDialog() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", getInviteText());
        startAndFinish(intent);
    }

    public void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), getInviteText()));
    }

    private Intent textIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getInviteText());
        return intent;
    }

    /**
     * Hands the invitation to another app and closes; when no app takes it, says so and stays.
     */
    private void startAndFinish(Intent intent) {
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.app_not_installed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
