/*
 * Shows the screen after an item sells, offering to invite people by SMS, Facebook, email or a
 * generic share, or to dismiss it. Each invite button hands this activity to ShareHelper. Through
 * the Invitable interface, the activity supplies itself and its Facebook callback manager. Results
 * come back through onActivityResult, which forwards them to the Facebook manager and closes the
 * screen after an email, SMS or generic invite.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.interfaces.Invitable;
import com.ralmeto.adoosapp.utils.ShareHelper;
import com.facebook.CallbackManager;

public class AfterItemSellActivity extends TrackedActivity implements Invitable {

    /**
     * Created in onCreate and returned through getFacebookCallbackManager; onActivityResult
     * forwards every result to it.
     */
    private CallbackManager fbCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_item_sell);
        // Created before setListeners runs, so the manager already exists once any invite button
        // can be tapped.
        fbCallbackManager = CallbackManager.Factory.create();
        setListeners();
    }

    private void setListeners() {
        // "No thanks" closes the screen without starting any invite.
        findViewById(R.id.no_thanks_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.invite_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.inviteViaSMS(AfterItemSellActivity.this);
            }
        });
        findViewById(R.id.invite_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.inviteViaFacebook(AfterItemSellActivity.this);
            }
        });
        findViewById(R.id.invite_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.inviteViaEmail(AfterItemSellActivity.this);
            }
        });
        findViewById(R.id.invite_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.invite(AfterItemSellActivity.this);
            }
        });
    }

    /**
     * Null only until onCreate has run.
     */
    @Override
    public CallbackManager getFacebookCallbackManager() {
        return fbCallbackManager;
    }

    /**
     * The inviting activity is this screen itself, so invite results return to its
     * onActivityResult.
     */
    @Override
    public Activity getInvitingActivity() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded, whatever its request code. The Facebook invite code is not
        // among those checked below, so this screen stays open after a Facebook invite.
        fbCallbackManager.onActivityResult(requestCode, resultCode, intent);
        // Close once one of the invite flows returns
        if (requestCode == ShareHelper.INVITE_EMAIL ||
                requestCode == ShareHelper.INVITE_SMS ||
                requestCode == ShareHelper.INVITE_GENERIC) {
            finish();
        }

    }
}
