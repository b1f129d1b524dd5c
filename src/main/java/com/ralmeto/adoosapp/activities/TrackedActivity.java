/*
 * Wires every screen that extends it into analytics, attribution and connectivity tracking through
 * the Android lifecycle. onCreate registers the instance on a shared event bus and network
 * monitor, reads the stored trackers flag and records a session event when the launching intent
 * names a source; onDestroy undoes the registrations. The start, pause, resume and stop callbacks
 * forward to TrackersManager only when that flag was true at creation. ConnectivityChanged events
 * flip isConnected and call two empty hooks that subclasses override, and the static
 * activeActivities count, shared by all subclasses, decides when a session begins or its stored
 * source is dropped.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.fragments.LoadingProgressDialog;
import com.ralmeto.adoosapp.utils.EventBusBuilder;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.SecurePreferences;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.NetworkEvents;
import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackedActivity extends AppCompatActivity {

    /**
     * Intent extra key; when true, checkWelcome may open NewPostAdActivity for onboarding, once
     * per install.
     */
    public static final String LAUNCH_WELCOME = "launch_welcome";
    /**
     * Intent extra key for the tab to open first, read by UserDataActivity.setUpTabs with 0 as the
     * default.
     */
    public static final String TAB_PARAM = "tab_id";
    /**
     * Intent extra key read in onCreate; its value is saved as "utm_source" and sent with a
     * "session" event.
     */
    public static final String SESSION_SOURCE = "source";
    public static final String SESSION_SOURCE_ID = "sourceID";

    /**
     * Both come from the EventBusBuilder singleton in onCreate and are released in onDestroy.
     */
    protected BusWrapper busWrapper;
    protected NetworkEvents networkEvents;
    protected FirebaseAnalytics mFirebaseAnalytics;
    private LoadingProgressDialog mProgressDialog;

    /**
     * Last known connectivity, seeded in onCreate; onEvent only calls a hook when a new status
     * differs from it.
     */
    private boolean isConnected;
    /**
     * Snapshot of "trackers_enabled" (default true) taken in onCreate, so a later change to the
     * preference does not affect an activity that already exists.
     */
    private boolean enabled;

    /**
     * Static, so it counts across all subclasses in the process; trackSession reads zero as "no
     * tracked screen open yet" and sends a new session event.
     */
    public static int activeActivities = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands this activity to the AppsFlyer SDK for deep link attribution before the rest of
        // setup.
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        busWrapper = EventBusBuilder.INSTANCE.getBusWrapper();
        networkEvents = EventBusBuilder.INSTANCE.getNetworkEvents(getApplicationContext(), EventBusBuilder.NetworkEventsSettings.INTERNET_CHECK);

        // Registering lets onEvent receive ConnectivityChanged; onDestroy must unregister, or the
        // bus keeps a reference to the destroyed activity.
        busWrapper.register(this);
        networkEvents.register();

        SecurePreferences prefs = PreferencesManager.INSTANCE.read();
        enabled = prefs.getBoolean("trackers_enabled", true);

        // commit() writes synchronously, so the source is stored before the event goes out and
        // before trackSession may read it. Example: source "push" and sourceID "42" send
        // {utm_source: push, sourceID: 42}; if the sourceID extra is absent, its value is null.
        if(getIntent() != null && getIntent().hasExtra(SESSION_SOURCE)) {
            String source = getIntent().getStringExtra(SESSION_SOURCE);
            Log.d("session", "source: " + source);
            PreferencesManager.INSTANCE.edit().putString("utm_source", source).commit();

            Map<String, String> params = new HashMap<>();
            params.put("utm_source", source);
            params.put(SESSION_SOURCE_ID, getIntent().getStringExtra(SESSION_SOURCE_ID));
            TrackersManager.INSTANCE.trackEvent("session", params);
        }

        // Seeds the state that onEvent compares against, so the first event only fires a hook if
        // it changes the status.
        isConnected = InternetConnectionManager.INSTANCE.isThereConnection();
    }

    @Override
    protected void onStart() {
        // If super.onStart throws IncompatibleClassChangeError, a message is shown and the
        // activity is finished. finish() only schedules teardown, so the listener and analytics
        // calls below still run.
        try {
            super.onStart();
        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.MS8D9T, Toast.LENGTH_SHORT).show();
            finish();
        }

        // The conversion listener only logs install and attribution results; nothing is stored or
        // passed on.
        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                Log.d("appsflyer - Install", map.toString());
            }

            @Override
            public void onInstallConversionFailure(String s) {
                Log.d("appsflyer - Inst. Fail", s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Log.d("appsflyer - App Open", map.toString());
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("appsflyer - Attr. Fail", s);
            }
        });

        // Starting analytics and the welcome check both depend on the flag read in onCreate.
        if (enabled) {
            TrackersManager.INSTANCE.startAnalytics(this);
            checkWelcome(getIntent());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Layouts with a custom toolbar_title TextView get the title there; the others fall back
        // to the default title handling.
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    /**
     * Sends a "session" event only when no tracked activity is counted yet, then counts this one.
     * The count is updated even if parsing fails. Attribution data that has utm_source and no
     * deep_link_url is sent as is. A missing utm_campaign or utm_medium is sent as empty.
     * Otherwise the stored utm_* values are sent (source defaults to "organic",
     * the rest to empty) and then removed, so they cover one session only.
     */
    protected void trackSession(JSONObject jsonObject) {
        // Example: the first screen, with the count at 0, sends the event and raises the count to
        // 1; a second screen sees 1 and sends nothing.
        if (activeActivities == 0) {
            Log.d("session", "IF activeActivities == 0: adentro");
            try {
                Map<String, String> params = new HashMap<>();
                // Example: {"utm_source":"fb"} with no deep_link_url sends {utm_source: fb,
                // utm_campaign: "", utm_medium: ""} and leaves the stored utm_* values in place.
                if(jsonObject.has("utm_source") && !jsonObject.has("deep_link_url")) {
                    params.put("utm_source", jsonObject.getString("utm_source"));
                    params.put("utm_campaign", jsonObject.optString("utm_campaign", ""));
                    params.put("utm_medium", jsonObject.optString("utm_medium", ""));
                    TrackersManager.INSTANCE.trackEvent("session", params);
                } else {
                    // All five values are read before any is removed; each removal uses its own
                    // editor with asynchronous apply().
                    String source = PreferencesManager.INSTANCE.read().getString("utm_source", "organic");
                    String content = PreferencesManager.INSTANCE.read().getString("utm_content", "");
                    String term = PreferencesManager.INSTANCE.read().getString("utm_term", "");
                    String campaign = PreferencesManager.INSTANCE.read().getString("utm_campaign", "");
                    String medium = PreferencesManager.INSTANCE.read().getString("utm_medium", "");
                    params.put("utm_source", source);
                    params.put("utm_content", content);
                    params.put("utm_term", term);
                    params.put("utm_campaign", campaign);
                    params.put("utm_medium", medium);
                    PreferencesManager.INSTANCE.edit().remove("utm_source").apply();
                    PreferencesManager.INSTANCE.edit().remove("utm_content").apply();
                    PreferencesManager.INSTANCE.edit().remove("utm_term").apply();
                    PreferencesManager.INSTANCE.edit().remove("utm_campaign").apply();
                    PreferencesManager.INSTANCE.edit().remove("utm_medium").apply();
                    TrackersManager.INSTANCE.trackEvent("session", params);
                }
                Log.d("session", "evento session trackeado con parametros: " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activeActivities++;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs for intents delivered to an already running instance. Unlike onStart, it does not
        // check the enabled flag.
        checkWelcome(intent);
    }

    @Deprecated
    private void checkWelcome(Intent intent) {
        Log.d("CheckWelcome", "Welcome se va a chechear");

        if (intent.getBooleanExtra(LAUNCH_WELCOME, false)) {
            SecurePreferences securePrefs = PreferencesManager.INSTANCE.read();
            // "welcome" defaults to true, so the first intent with LAUNCH_WELCOME set opens
            // NewPostAdActivity with onboardingLaunch=true.
            final boolean hasRalmetoLaunched = securePrefs.getBoolean("welcome", true);

            if (hasRalmetoLaunched) {
                Log.d("CheckWelcome", "Welcome se va a abrir");
                Intent welcomeIntent = new Intent(this, NewPostAdActivity.class);
                welcomeIntent.putExtra("onboardingLaunch", true);
                startActivity(welcomeIntent);
                // Stores false with a synchronous commit, so any later check, even an immediate
                // one, skips onboarding.
                PreferencesManager.INSTANCE.edit().putBoolean("welcome", false).commit();
            }
        }
    }

    public void showLoading() {
        // With a null message, the dialog keeps its default title.
        showLoading(null);
    }

    public void showLoading(String message) {

        // Only one dialog exists at a time; a call while one is showing is ignored, including any
        // new message.
        if (mProgressDialog == null) {
            mProgressDialog = LoadingProgressDialog.show(this, null, null, true, false);
            // Taps outside the dialog do not dismiss it; only hideLoading closes it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (message != null) {
                TextView titleTextView = (TextView) mProgressDialog.findViewById(R.id.login_progress_title);
                titleTextView.setText(message);
            }
        }
    }

    public void hideLoading() {

        // If cancel() throws, the field is not cleared, so showLoading does nothing until a later
        // hideLoading succeeds.
        if (mProgressDialog != null) {
            try {
                mProgressDialog.cancel();
                mProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        // An IncompatibleClassChangeError from super.onStop is logged, and analytics still stop
        // below.
        try {
            super.onStop();
        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();
        }

        if (enabled) {
            TrackersManager.INSTANCE.stopAnalytics(this);

            // Example: two tracked screens give a count of 2; stopping one leaves 1, and stopping
            // the last gives 0 and drops the stored source, so the next session falls back to the
            // default in trackSession.
            activeActivities--;
            if(activeActivities == 0) {
                PreferencesManager.INSTANCE.edit().remove("utm_source").apply();
                Log.i("Session", "El usuario cerró la app y se borro el source.");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (enabled) {
            TrackersManager.INSTANCE.pauseAnalytics(this);
        }
    }

    @Override
    protected void onResume() {
        // An IllegalStateException from super.onResume is only logged; analytics resume
        // regardless.
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("TrackedActivity", "No se pudo invocar onResume de AppCompatActivity. No hay garantía de que la actividad actual tenga el comportamiento esperado.");
        }
        if (enabled) {
            TrackersManager.INSTANCE.resumeAnalytics(this);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("BusWrapper", "unregister");
        // Unregistering happens before super.onDestroy, and an OutOfMemoryError raised there is
        // caught and logged.
        busWrapper.unregister(this);
        networkEvents.unregister();

        try {
            super.onDestroy();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Subscribe
    public final void onEvent(ConnectivityChanged event) {
        // Example: with isConnected true, OFFLINE calls onConnectionLost once and sets false; a
        // second OFFLINE calls nothing; MOBILE_CONNECTED then calls onConnectionRestored. Plain
        // WIFI_CONNECTED counts as online, and any status not listed counts as offline.
        switch (event.getConnectivityStatus()) {
            case WIFI_CONNECTED:
            case WIFI_CONNECTED_HAS_INTERNET:
            case MOBILE_CONNECTED:
                if (!isConnected) {
                    onConnectionRestored();
                    isConnected = true;
                }
                break;
            case OFFLINE:
            case WIFI_CONNECTED_HAS_NO_INTERNET:
            default:
                if (isConnected) {
                    onConnectionLost();
                    isConnected = false;
                }
                break;
        }
    }

    /**
     * No-op by default; called only from onEvent when the status goes from offline to online.
     */
    public void onConnectionRestored() {

    }

    /**
     * No-op by default; called only from onEvent when the status goes from online to offline.
     */
    public void onConnectionLost() {

    }

    @Override
    public void onBackPressed() {

        // When this screen is the only one in its task and is not MainActivity, back opens
        // MainActivity and finishes this one, so the user reaches the main screen instead of
        // leaving the app.
        if (isTaskRoot() && !(this instanceof MainActivity)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it follows the same rule as the
            // back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void setFullscreen() {
        Window window = getWindow();
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it must be cleared for
        // fullscreen to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void exitFullscreen() {
        Window window = getWindow();
        // Reverses setFullscreen: it drops fullscreen and forces the system bars to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        View v = getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
