/*
 * Receives broadcasts and ignores them, since onReceive is empty and the class is marked
 * deprecated.
 */
package com.ralmeto.adoosapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@Deprecated
public class AppInviteReferrerReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
