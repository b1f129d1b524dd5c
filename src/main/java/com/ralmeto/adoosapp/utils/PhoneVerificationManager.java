/*
 * Decides when to send the user to PhoneVerificationActivity and records when that was last done.
 * A prompt is due when a saved force flag is set, or when the logged-in user's phone is unverified
 * and either no request time is stored or the last request is at least 30 days old. Both request
 * methods clear the force flag, start the activity and save the current time, so the next
 * automatic prompt waits another 30 days. requestPhoneNumberEdition opens the activity
 * unconditionally but also resets that timer.
 */
package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ralmeto.adoosapp.activities.PhoneVerificationActivity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Maneja el proceso de verificación telefónica
 */

public enum PhoneVerificationManager {
    INSTANCE;

    public static final String PREF_LAST_VERIFICATION_REQUEST_TIME = "lastRequestTime";
    public static final String FORCE_SHOW_DIALOG_NEXT_TIME = "forceShowNextTime";
    private static final int TIME_TO_REQUEST_VERIFICATION_AGAIN_IN_DAYS = 30;

    public boolean isPhoneVerified() {
        RalmetoLoginManager loginManager = RalmetoLoginManager.INSTANCE;
        // No logged-in user counts as unverified.
        boolean phoneVerified = loginManager.getUser() != null && loginManager.getUser().getIsPhoneVerified();
        Log.d(getClass().getSimpleName(), "phoneVerified: " + phoneVerified);
        return phoneVerified;
    }

    private boolean isItTimeToRequestVerification() {
        //1. Si no hay una fecha registrada
        long preferencesLastVerificationRequestTime = PreferencesManager.INSTANCE.read().getLong(PREF_LAST_VERIFICATION_REQUEST_TIME, 0);
        // 0 is the default when no time was ever saved, so the first check always prompts.
        if (preferencesLastVerificationRequestTime == 0) {
            return true;
        }
        //Si ya pasó el tiempo
        Date now = new Date();
        Date requestDate = new Date(preferencesLastVerificationRequestTime);
        // Only whole days count: a request saved 29 days and 23 hours ago gives 29, which is below
        // 30, so no prompt yet.
        return getDifferenceDays(requestDate, now) >= TIME_TO_REQUEST_VERIFICATION_AGAIN_IN_DAYS;
    }

    private static Long getDifferenceDays(Date d1, Date d2) {
        // A null date returns exactly the threshold, which counts as due.
        if(d1 == null || d2 == null) return (long)TIME_TO_REQUEST_VERIFICATION_AGAIN_IN_DAYS;
        long diff = d2.getTime() - d1.getTime();
        // convert truncates toward zero, so a time saved in the future gives zero or a negative
        // value and no prompt.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public boolean requestPhoneVerification(Context context) {
        if (shouldPhoneVerificationBePrompted()) {
            // The force flag is cleared before the activity starts, so a forced prompt appears
            // once.
            PreferencesManager.INSTANCE.edit().putBoolean(FORCE_SHOW_DIALOG_NEXT_TIME, false).apply();
            context.startActivity(new Intent(context, PhoneVerificationActivity.class));
            updateLastVerificationRequestDate();
            return true;
        } else return false;
    }

    public boolean requestPhoneVerificationForResult(AppCompatActivity activity, int requestCode) {
        if (shouldPhoneVerificationBePrompted()) {
            PreferencesManager.INSTANCE.edit().putBoolean(FORCE_SHOW_DIALOG_NEXT_TIME, false).apply();
            activity.startActivityForResult(new Intent(activity, PhoneVerificationActivity.class), requestCode);
            updateLastVerificationRequestDate();
            return true;
        } else return false;
    }

    public void requestPhoneNumberEdition(AppCompatActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PhoneVerificationActivity.class), requestCode);
        updateLastVerificationRequestDate();
    }

    private void updateLastVerificationRequestDate() {
        PreferencesManager.INSTANCE.edit().putLong(PREF_LAST_VERIFICATION_REQUEST_TIME, (new Date()).getTime()).apply();
    }

    /**
     * The force flag alone is enough, so it prompts even a user whose phone is already verified.
     */
    public boolean shouldPhoneVerificationBePrompted() {
        return PreferencesManager.INSTANCE.read().getBoolean(FORCE_SHOW_DIALOG_NEXT_TIME, false) ||
                (!isPhoneVerified() && isItTimeToRequestVerification());
    }
}
