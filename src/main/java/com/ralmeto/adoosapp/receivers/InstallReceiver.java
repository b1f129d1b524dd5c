/*
 * Reads the "referrer" extra from the broadcast it receives and reports an "install" event with
 * its UTM attributes. The referrer is URL-decoded and parsed as a query string. Whichever of
 * utm_source, utm_campaign and utm_medium are present and non-empty are then passed to
 * TrackersManager.
 */
package com.ralmeto.adoosapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralmeto.adoosapp.analytics.TrackersManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        // Without a referrer extra nothing is tracked.
        if (referrer != null) {
            trackReferrerAttributes(referrer);
        }
    }

    private void trackReferrerAttributes(String referrer)  {
        String campaign = null;
        String source = null, medium = null;
        final String encodedURL;

        try {
            // Malformed percent escapes throw IllegalArgumentException, and the method then
            // returns without tracking.
            encodedURL = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return;
        }

        if (!TextUtils.isEmpty(encodedURL)) {
            // A bare referrer has a "?" added in front so Uri reads it as a query. For example,
            // "utm_source=x&utm_medium=y" becomes "?utm_source=x&utm_medium=y", and
            // getQueryParameter("utm_source") then returns "x".
            Uri referral = Uri.parse(encodedURL.contains("?") ? encodedURL : "?" + encodedURL);
            Log.i(getClass().getSimpleName(), "Referrer: " + referral.toString());

            try {
                source = referral.getQueryParameter("utm_source");
                campaign = referral.getQueryParameter("utm_campaign");
                medium = referral.getQueryParameter("utm_medium");
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(campaign)) {
                params.put("campaign", campaign);
                Log.i(getClass().getSimpleName(), "campaign: " + campaign);
            }
            if (!TextUtils.isEmpty(source)) {
                params.put("source", source);
                Log.i(getClass().getSimpleName(), "source: " + source);
            }
            if (!TextUtils.isEmpty(medium)) {
                params.put("medium", medium);
                Log.i(getClass().getSimpleName(), "medium: " + medium);
            }
            // The event is sent for any non-empty referrer, even when no UTM values were found and
            // the map is empty.
            TrackersManager.INSTANCE.trackEvent("install", params);
        }
    }
}
