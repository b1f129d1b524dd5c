/*
 * Shows four switches for the user's notification preferences: push alerts for activities, plus
 * email alerts for activities, the weekly digest and newsletters. Each switch starts from the
 * logged-in user's cached flag, or on when nobody is logged in. Each toggle sends a PUT to the
 * user-me endpoint and updates the cached user at once. A successful reply re-fetches the user,
 * and a failed one flips the switch back. The revertingSwitch flag is shared by the switch
 * listeners, editUserSettings and the error listener, so that the flip-back updates the cache
 * again but sends no second request.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationsSettingsActivity extends TrackedActivity {

    // True while a switch is being set back to its previous state, so no request is sent for it.
    private boolean revertingSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Switches are set before any listener is attached, so setting their starting state sends
        // no request to the server.
        initializeSwitchers();
        setListeners();
    }


    private void initializeSwitchers() {
        initActivitiesPushSwitcher();
        initActivitiesEmailSwitcher();
        initWeeklyDigestEmailSwitcher();
        initNewsletterEmailSwitcher();
    }

    private void setListeners() {
        setActivitiesPushListener();
        setActivitiesEmailListener();
        setWeeklyDigestEmailListener();
        setNewsletterEmailListener();
    }


    // Notifications preferences displayers

    private void initActivitiesPushSwitcher() {
        // When no user is logged in, the switch shows as on, and toggling it later changes nothing
        // on the server.
        boolean activitiesPush = RalmetoLoginManager.INSTANCE.isUserLogged() ? RalmetoLoginManager.INSTANCE.getUser().hasActivitiesNotificationOn() : true;
        if (activitiesPush) {
            ((SwitchCompat) findViewById(R.id.notificationssettings_activities_push_switch)).setChecked(true);
        } else {
            ((SwitchCompat) findViewById(R.id.notificationssettings_activities_push_switch)).setChecked(false);
        }
    }

    private void initActivitiesEmailSwitcher() {
        boolean activitiesEmail = RalmetoLoginManager.INSTANCE.isUserLogged() ? RalmetoLoginManager.INSTANCE.getUser().hasActivitiesEmailOn() : true;
        if (activitiesEmail) {
            ((SwitchCompat) findViewById(R.id.notificationssettings_activities_email_switch)).setChecked(true);
        } else {
            ((SwitchCompat) findViewById(R.id.notificationssettings_activities_email_switch)).setChecked(false);
        }
    }

    private void initWeeklyDigestEmailSwitcher() {
        boolean weeklyDigestEmail = RalmetoLoginManager.INSTANCE.isUserLogged() ? RalmetoLoginManager.INSTANCE.getUser().hasWeeklyDigestEmailOn() : true;
        if (weeklyDigestEmail) {
            ((SwitchCompat) findViewById(R.id.notificationssettings_weekly_digest_email_switch)).setChecked(true);
        } else {
            ((SwitchCompat) findViewById(R.id.notificationssettings_weekly_digest_email_switch)).setChecked(false);
        }
    }

    private void initNewsletterEmailSwitcher() {
        boolean newsletterEmail = RalmetoLoginManager.INSTANCE.isUserLogged() ? RalmetoLoginManager.INSTANCE.getUser().hasNewsletterEmailOn() : true;
        if (newsletterEmail) {
            ((SwitchCompat) findViewById(R.id.notificationssettings_newsletter_email_switch)).setChecked(true);
        } else {
            ((SwitchCompat) findViewById(R.id.notificationssettings_newsletter_email_switch)).setChecked(false);
        }
    }


    // Notifications preferences listeners

    private void setActivitiesPushListener() {
        ((SwitchCompat) findViewById(R.id.notificationssettings_activities_push_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // editUserSettings runs before the cached user is changed. During a revert it
                // sends nothing, but the cache is still set to the restored value, so the cache
                // matches the switch again.
                if (b) {
                    editUserSettings(true, "notificationActivities");
                    if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                        RalmetoLoginManager.INSTANCE.getUser().setActivitiesNotification(true);
                    }
                    Log.i("Settings", "Se activo la alerta sobre nuevas actividades por push notifications.");
                } else {
                    editUserSettings(false, "notificationActivities");
                    if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                        RalmetoLoginManager.INSTANCE.getUser().setActivitiesNotification(false);
                    }
                    Log.i("Settings", "Se desactivo la alerta sobre nuevas actividades por push notifications.");
                }
            }
        });
    }

    private void setActivitiesEmailListener() {
        ((SwitchCompat) findViewById(R.id.notificationssettings_activities_email_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    editUserSettings(true, "emailActivities");
                    if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                        RalmetoLoginManager.INSTANCE.getUser().setActivitiesEmail(true);
                    }
                    Log.i("Settings", "Se activo la alerta sobre nuevas actividades por email.");
                } else {
                    editUserSettings(false, "emailActivities");
                    if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                        RalmetoLoginManager.INSTANCE.getUser().setActivitiesEmail(false);
                    }
                    Log.i("Settings", "Se desactivo la alerta sobre nuevas actividades por email.");
                }
            }
        });
    }

    private void setWeeklyDigestEmailListener() {
        ((SwitchCompat) findViewById(R.id.notificationssettings_weekly_digest_email_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    editUserSettings(true, "emailWeeklyDigest");
                    if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                        RalmetoLoginManager.INSTANCE.getUser().setWeeklyDigestEmail(true);
                    }
                    Log.i("Settings", "Se activo el resumen semanal por email.");
                } else {
                    editUserSettings(false, "emailWeeklyDigest");
                    if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                        RalmetoLoginManager.INSTANCE.getUser().setWeeklyDigestEmail(false);
                    }
                    Log.i("Settings", "Se desactivo el resumen semanal por email.");
                }
            }
        });
    }

    private void setNewsletterEmailListener() {
        ((SwitchCompat) findViewById(R.id.notificationssettings_newsletter_email_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    editUserSettings(true, "emailNewsletter");
                    if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                        RalmetoLoginManager.INSTANCE.getUser().setNewsletterEmail(true);
                    }
                    Log.i("Settings", "Se activo el recibo de newsletters por email.");
                } else {
                    editUserSettings(false, "emailNewsletter");
                    if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                        RalmetoLoginManager.INSTANCE.getUser().setNewsletterEmail(false);
                    }
                    Log.i("Settings", "Se desactivo el recibo de newsletters por email.");
                }
            }
        });
    }


    // User settings edit

    private void editUserSettings(boolean isValueTrue, String typeConfig) {
        // A request goes out only for a logged-in user and only when the change did not come from
        // a revert. This stops a failed save from starting a loop of requests.
        if (RalmetoLoginManager.INSTANCE.isUserLogged() && !revertingSwitch) {
            Map<String, String> params = new HashMap<>();
            String booleanValue = "0";
            if (isValueTrue) {
                booleanValue = "1";
            }
            // For example, turning the newsletter switch off sends the single parameter
            // emailNewsletter=0, and turning it on sends emailNewsletter=1.
            Log.d("Settings", "Guardo en " + typeConfig + " el string " + booleanValue);
            params.put(typeConfig, booleanValue);
            // The error listener keeps the value and the key, so that on failure it can find the
            // right switch and put back the opposite state.
            final RequestBuilder editUserReq = new RequestBuilder(Request.Method.PUT, RalmetoUrls.INSTANCE.getUserMe(), params,
                    new EditUserResponseListener(), new EditUserErrorListener(isValueTrue, typeConfig));
            editUserReq.enqueue();
        }
    }


    // Menu options

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here. The method only shows the up arrow in the action bar, and
        // returning true lets the menu be displayed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    // Response Listener and Error Listener classes

    private class EditUserErrorListener implements Response.ErrorListener {
        /**
         * These fields hold the value that was sent and the server key it was sent under, taken
         * from the toggle that caused this request.
         */
        private final boolean isValueTrue;
        private final String typeConfig;

        EditUserErrorListener(boolean isValueTrue, String typeConfig) {
            this.isValueTrue = isValueTrue;
            this.typeConfig = typeConfig;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("Settings", "No se pudo guardar " + typeConfig, error);
            // A key that switchIdFor does not know gives 0, and then no switch is reverted. Only
            // the error toast is shown.
            int switchId = switchIdFor(typeConfig);
            if (switchId != 0) {
                // The switch listener also sets the cached user back to the previous value.
                revertingSwitch = true;
                ((SwitchCompat) findViewById(switchId)).setChecked(!isValueTrue);
                // setChecked fires the switch listener right away, and only when the state really
                // changes. If the user has already turned the switch back, nothing fires. Either
                // way the flag is cleared here, so later user toggles send requests again.
                revertingSwitch = false;
            }
            Toast.makeText(NotificationsSettingsActivity.this, "*Error, please try again*", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps each server key used by the listeners back to the id of its switch. This is the reverse
     * of the pairs set up in the four listener methods, so a new preference needs an entry in both
     * places.
     */
    private static int switchIdFor(String typeConfig) {
        switch (typeConfig) {
            case "notificationActivities": return R.id.notificationssettings_activities_push_switch;
            case "emailActivities": return R.id.notificationssettings_activities_email_switch;
            case "emailWeeklyDigest": return R.id.notificationssettings_weekly_digest_email_switch;
            case "emailNewsletter": return R.id.notificationssettings_newsletter_email_switch;
            default: return 0;
        }
    }

    private static class EditUserResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // update user value locally
            RalmetoLoginManager.INSTANCE.getUserAndSave();
        }
    }

}
