/*
 * Checks the invitation count and invites the contact behind a view.
 */
package com.ralmeto.adoosapp.interfaces;

import android.view.View;

public interface InvitationsHandler {

    void checkNumberOfInvitations();

    void inviteContact(View view);
}
