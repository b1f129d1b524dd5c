/*
 * Supplies the activity and the Facebook callback manager used for invitations.
 */
package com.ralmeto.adoosapp.interfaces;

import android.app.Activity;

import com.facebook.CallbackManager;

public interface Invitable {

    Activity getInvitingActivity();

    CallbackManager getFacebookCallbackManager();
}
