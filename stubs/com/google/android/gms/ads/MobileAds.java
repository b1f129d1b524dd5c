// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): records the app id; no ads
// are ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
        Log.d("MobileAds", "initialize " + applicationId + " (stand-in: no ads are served)");
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
