/*
 * Configures the AppsFlyer singleton on each construction, then forwards mapped events to it, each
 * tagged with the device's AppsFlyer UID. identifyUser sets the customer user ID on the same
 * singleton.
 */
package com.ralmeto.adoosapp.analytics;

import android.content.Context;
import android.util.Log;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.models.User;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerTracker extends EventTracker {

    public AppsFlyerTracker(Context applicationContext, Map<String, TrackerEvent> eventsMap) {
        super(applicationContext, eventsMap);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        // A fresh random UUID is generated on every construction, so two trackers built in one run
        // set different Android ID data.
        AppsFlyerLib.getInstance().setAndroidIdData(UUID.randomUUID().toString());
        // These two calls use the application returned by RalmetoApplication.getApplication(), not
        // the context passed to the constructor, and both settings come before startTracking.
        AppsFlyerLib.getInstance().setGCMProjectNumber(RalmetoApplication.getApplication(), "YOUR_GCM_PROJECT_NUMBER");
        AppsFlyerLib.getInstance().startTracking(RalmetoApplication.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        Log.i(getClass().getName(), "AFUID (seteado automáticamente): "+AppsFlyerLib.getInstance().getAppsFlyerUID(applicationContext));
    }

    @Override
    public void identifyUser(User user) {
        AppsFlyerLib.getInstance().setCustomerUserId(user.getUserNumericID());
        Log.i(getClass().getName(), "seteado Customer ID; "+AppsFlyerLib.getInstance().getAppUserId());
    }

    @Override
    public void trackEvent(String event, Map<String, String> customParams) {
        TrackerEvent appsFlyerEvent = getAnalyticEventToTrack(event);

        Map<String, Object> params = new HashMap<>();

        if(customParams != null)
            params.putAll(customParams);

        // This put comes after putAll, so a caller's own deviceId entry is overwritten; for
        // example, {deviceId=x, a=1} is sent as {deviceId=<AppsFlyer UID>, a=1}.
        params.put("deviceId", AppsFlyerLib.getInstance().getAppsFlyerUID(applicationContext));

        // A missing entry, or one with an empty name, sends nothing.
        if(appsFlyerEvent == null || "".equals(appsFlyerEvent.getName()))
            return;

        AppsFlyerLib.getInstance().trackEvent(applicationContext, appsFlyerEvent.getName(), params);

        Log.d(getClass().getName(), "Evento trackeado: " + appsFlyerEvent.getName());

    }
}
