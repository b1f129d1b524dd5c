// Stand-in for AppsFlyer's attribution SDK (com.appsflyer): records the ids it is given and logs the
// events; nothing is sent, and no attribution data ever arrives. The served 4.8.13 lacks getAppUserId().
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * Unlike the SDK, nothing is sent: tracking and events only reach the log, conversion listeners
 * are never called, and the UID is a new random one in each process.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final String appsFlyerUID = UUID.randomUUID().toString();
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setAndroidIdData(String androidIdData) {
    }

    public void setGCMProjectNumber(Context context, String projectNumber) {
    }

    public void startTracking(Application application, String devKey) {
        Log.d(TAG, "tracking started");
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUID;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getAppUserId() {
        return customerUserId;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + eventValues);
    }

    public void sendDeepLinkData(Activity activity) {
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
    }
}
