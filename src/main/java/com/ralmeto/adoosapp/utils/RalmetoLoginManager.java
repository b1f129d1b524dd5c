/*
 * Holds the signed-in user for the whole app and runs its login and logout flows against the
 * backend. The four credential logins each fill a parameter map, add location, country and
 * language, and pass it to one sign-in path. That path shows a progress dialog, posts to the login
 * URL and stores the returned user JSON under the "user" preference. It then connects the Layer
 * client, runs a one-shot callback or sets a default activity result, and reports analytics.
 * Auto-login, silent and guest logins instead fetch the profile from the profile URL before
 * storing it. The same singleton also caches reverse-geocoded place data behind a 30-minute
 * throttle, derives a currency code from it, keeps per-chat pending messages as JSON in
 * preferences, and sends contact pages to the suggested-friends URL with retries.
 */
package com.ralmeto.adoosapp.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.LoggingEvent;
import com.ralmeto.adoosapp.events.UserDataUpdateEvent;
import com.ralmeto.adoosapp.fragments.LoadingProgressDialog;
import com.ralmeto.adoosapp.helpers.GoogleLoginHelper;
import com.ralmeto.adoosapp.interfaces.ContactListPageRequester;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.Address;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.github.pwittchen.networkevents.library.BusWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.layer.sdk.LayerClient;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An enum with one constant is the singleton: the JVM builds INSTANCE once, on first use of the
 * class. The constructor's reads of the stored user and the event bus happen at that moment, and
 * every caller shares the fields below, including the user cache, login flag, progress dialog and
 * pending login callback.
 */
public enum RalmetoLoginManager {
    INSTANCE;

    private static final String USER_NAME   = "userName";
    private static final String USER_ID     = "userID";
    private static final String USER_LOGGED = "loginStatus";
    private static final String LOGIN_TYPE = "loginType";
    /**
     * Status codes that signInRequests treats specially: 500 means the account does not exist and
     * 400 means a wrong password, and neither logs out the Facebook session, while any other
     * status does. silentSignIn tests only 500.
     */
    private static final int NONEXISTENT_USER_STATUS_CODE = 500;
    private static final int WRONG_PASSWORD_STATUS_CODE = 400;
    private static final String TAG = "LoginManager";
    /**
     * The only column requested from the provider at ATTRIBUTION_ID_CONTENT_URI; getAttributionId
     * reads it from the first row.
     */
    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    public static final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    /**
     * Application context taken once in the constructor and used for the READ_CONTACTS checks, so
     * they do not depend on an Activity that may have finished.
     */
    private final Context appContext;
    private User user;
    /**
     * Context registered through setContactsRequester; the private autofollow path casts it to
     * ContactListPageRequester, so anything stored here must implement that interface too.
     */
    private Context contactsRequester;
    /**
     * Contact pager created by externalAutofollow and read by autofollowRequest, which needs it to
     * be non-null whenever it is called with a null page or gets a response.
     */
    private ContactListPager contactsPager;
    /**
     * Raw login flag, not enough on its own: isUserLogged() also needs a cached user with a
     * non-empty ID, so the flag being true right after construction does not by itself mean
     * someone is signed in.
     */
    private boolean isUserLogged;
    private BusWrapper busWrapper;
    /**
     * One dialog shared by autoLogin, signInRequests, guestSignInRequest and loginAsGuest's error
     * path; each flow cancels any earlier one before storing its own, so at most one is tracked
     * here at a time.
     */
    private LoadingProgressDialog mConnectionProgressDialog;
    /**
     * One-shot hook: runCallback calls it and then clears it, so a callback set before a login
     * fires for that login only; when it is null the flows fall back to runDefaultCallback.
     */
    private OnLoginCompletedCallback loginCallback;
    public final String ACTION_LOGOUT = "com.ralmeto.adoosapp.ACTION_LOGOUT";
    /**
     * Consecutive failed sends of the current contacts page; reset to 0 on every success and when
     * giving up on a page.
     */
    private int onErrorRetriesCount = 0;
    private final int MAX_AUTOFOLLOW_PAGE_RETRIES = 3;
    /**
     * Last page handed to the suggested-friends request, kept so the error listener can resend the
     * same page.
     */
    private JSONObject currentContactsPage;

    /**
     * Addresses held only in memory on the singleton; nothing shown writes them to preferences.
     */
    List<Address> addresses = new ArrayList<>();

    /**
     * Runs once, on first access to INSTANCE. getUser() may start a background profile fetch when
     * no stored user has an ID, and identifyUser receives whatever getUser returned at this point,
     * possibly a user with no ID.
     */
    RalmetoLoginManager() {
        appContext = RalmetoApplication.getContext();
        user = getUser();
        TrackersManager.INSTANCE.identifyUser(user);
        isUserLogged = true;
        busWrapper = EventBusBuilder.INSTANCE.getBusWrapper();
    }

    /**
     * Preference keys for the cached geocoding result; PREF_GEOGOOGLE_COUNTRY also feeds
     * getUserCurrency.
     */
    public static final String PREF_GEOGOOGLE = "geoGoogle";
    public static final String PREF_GEOGOOGLE_LAST_UPDATE = "geoGoogleLastUpdate";
    public static final String PREF_GEOGOOGLE_COUNTRY = "currentCountry";
    public static final String PREF_GEOGOOGLE_ADM_AREA_L1 = "admAreaLevel1";
    public static final String PREF_GEOGOOGLE_LOCALITY = "locality";
    public static final String PREF_GEOGOOGLE_NEIGHBORHOOD = "neighborhood";
    /**
     * Favourites and the set of items ever favourited; logOut keeps PREF_ONCE_FAVED_LIST and
     * PREF_VISITED_ITEMS across the reset but not PREF_USER_FAV_LIST or PREF_FACEBOOK_ID.
     */
    public static final String PREF_USER_FAV_LIST = "favourites";
    public static final String PREF_ONCE_FAVED_LIST = "onceFaved";
    public static final String PREF_FACEBOOK_ID = "facebookId";
    public static final String PREF_VISITED_ITEMS = "visitedItems";

    private String getFilteredCurrencySymbol() {
        Locale locale = Locale.getDefault();
        String currencySymbol;
        try {
            currencySymbol = Currency.getInstance(locale).getSymbol();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            locale = locale.getCountry().equals("UK")?
                    new Locale(locale.getLanguage(), "GB"):
                    locale.getCountry().equals("es")?
                            new Locale("es", "ES"):
                            locale;
            currencySymbol = Currency.getInstance(locale).getSymbol();
        }
        return currencySymbol;
    }

    /**
     * True only when the flag is set and a user with a non-empty ID is cached. After logOut both
     * user and flag are cleared, so this returns false without reading preferences.
     */
    public Boolean isUserLogged() {
        return isUserLogged
                ? user != null && !TextUtils.isEmpty(user.getUserID())
                : false;
    }

    /**
     * Returns the cached user when it has an ID; otherwise parses the JSON stored under "user".
     * With nothing stored, the default "{}" parses to a user with a null ID, which starts
     * getUserAndSave; the parsed object is still returned at once, so callers may see a user
     * without an ID until that fetch replaces it.
     */
    public User getUser() {
        User user;
        if (this.user != null && this.user.getUserID() != null)
            user = this.user;
        else {
            try {
                try {
                    this.user = new Gson().fromJson(PreferencesManager.INSTANCE.read().getString("user", "{}"), User.class);
                    if (this.user.getUserID() == null)
                        getUserAndSave();
                    user = this.user;
                } catch (JsonSyntaxException e) {
                    // The stored text is not valid JSON, so a fresh fetch starts and callers get a
                    // user built from an empty string instead of null.
                    getUserAndSave();
                    this.user = new User("");
                    user = this.user;
                }
            } catch (Throwable e) {
                // Any other failure returns whatever this.user already holds, which can be null.
                user = this.user;
            }
        }
        return user;
    }

    /**
     * Uses the cached user first and calls getUser only when none is cached; a cached user whose
     * ID is null yields null here without a reload.
     */
    public String getUserLongID() {
        String id = null;
        if (user != null)
            id = user.getUserID();
        else {
            user = getUser();
            if (user != null)
                id = user.getUserID();
        }
        return id;
    }

    /**
     * Same lookup as getUserLongID but for the numeric ID, which the logout and login analytics
     * events send as user_numeric_id.
     */
    public String getUserNumericID() {
        String id = null;
        if (user != null)
            id = user.getUserNumericID();
        else {
            user = getUser();
            if (user != null)
                id = user.getUserNumericID();
        }
        return id;
    }

    /**
     * The email credentials arrive already in the caller's map; this adds location, country and
     * language, tracks the attempt and starts the shared sign-in request.
     */
    public void emailLoginRalmeto(Map<String, String> loginParams, Context context) {
        loadCommonParams(loginParams, context);
        TrackersManager.INSTANCE.trackEvent("email_login", null);
        signInRequests(loginParams, context);
    }

    /**
     * Builds login parameters from a Facebook profile response; optString yields an empty string
     * for a missing field, so absent names or gender go to the server as "" rather than being left
     * out.
     */
    public void facebookLogInRalmeto(JSONObject response, Context context) {

        Map<String, String> loginParams = new HashMap<>();
        // ID de facebook del usuario
        Log.d("facebookID",response.optString("id"));
        loginParams.put("facebookID", response.optString("id"));

        // Token de facebook del usuario
        if (AccessToken.getCurrentAccessToken() != null) {
            Log.d("facebookToken","present");
            loginParams.put("facebookToken", AccessToken.getCurrentAccessToken().getToken());
        } else {
            Log.d("facebookToken","null");
            // Because the key is added even with a null value, signInRequests, which checks key
            // presence, still labels this login as facebook.
            loginParams.put("facebookToken", null);
        }
        loginParams.put("name", response.optString("first_name"));
        loginParams.put("surname", response.optString("last_name"));
        loginParams.put("sex", response.optString("gender"));

        loadCommonParams(loginParams, context);
        TrackersManager.INSTANCE.trackEvent("facebook_login", null);
        signInRequests(loginParams, context);

    }

    /**
     * Sends the caller's Google ID and token; the googleToken key is what makes signInRequests
     * report the platform as google.
     */
    public void googleLogInRalmeto(String googleID, String googleToken, Context context) {

        Map<String, String> loginParams = new HashMap<>();
        // ID de google del usuario
        loginParams.put("googleID", googleID);

        // Token de google del usuario
        loginParams.put("googleToken", googleToken);

        loadCommonParams(loginParams, context);
        TrackersManager.INSTANCE.trackEvent("google_login", null);
        signInRequests(loginParams, context);
    }

    /**
     * Sends the token with a fixed csrfNonce value; as the map carries neither googleToken nor
     * facebookToken, signInRequests reports its platform as mail.
     */
    public void accountKitLoginRalmeto(String accountKitToken, Context context){
        Map<String, String> loginParams = new HashMap<>();
        // ACCOUNT KIT token del usuario
        Log.d("accountKitToken", "present");
        loginParams.put("accountKitToken", accountKitToken);
        loginParams.put("csrfNonce", "seliononce");

        loadCommonParams(loginParams, context);
        TrackersManager.INSTANCE.trackEvent("accountkit_login", null);
        signInRequests(loginParams, context);
    }

    /**
     * Adds the fields every login sends. Coordinates are added only when a location is known and
     * country only when getUserCountry finds one, so either can be absent; language is always the
     * default locale's string form, such as "es_ES".
     */
    private void loadCommonParams(Map<String, String> loginParams, Context context) {
        Location bestLocation = GeolocationManager.INSTANCE.getActualLocation();
        if (bestLocation != null) {
            loginParams.put("latitude", Double.toString(bestLocation.getLatitude()));
            loginParams.put("longitude", Double.toString(bestLocation.getLongitude()));
        }
        String userCountry = getUserCountry(context);
        if (userCountry != null)
            loginParams.put("country", userCountry);
        loginParams.put("language", Locale.getDefault().toString());
    }

    /**
     * Requires an Activity context, as it is cast for the Google logout at the end. When no one is
     * signed in it only shows a message and returns.
     */
    public void logOut(final Context context) {
        if (!isUserLogged()) {
            Toast.makeText(context, R.string.MENXCX, Toast.LENGTH_LONG).show();
            return;
        } else {
            final User userToLogOut = getUser();
            // These values are read before the clear below, which would otherwise wipe them; they
            // are the settings that survive a logout, such as tutorial flags, items once
            // favourited, visited items and the location-permission refusal.
            boolean tutorial = PreferencesManager.INSTANCE.read().getBoolean("tutorialMain", true);
            boolean albaranSubtutorial = PreferencesManager.INSTANCE.read().getBoolean("tutorialAd", true);
            boolean alreadySentFirstMessage = PreferencesManager.INSTANCE.read().getBoolean("alreadySentFirstMessage", false);
            String sharedItems = PreferencesManager.INSTANCE.read().getString("sharedItems", null);
            String joinedGroups = PreferencesManager.INSTANCE.read().getString("joinedGroups", null);
            boolean groupsEnabled = PreferencesManager.INSTANCE.read().getBoolean("groupsEnabled", false);
            Set<String> onceFaved = PreferencesManager.INSTANCE.read().getStringSet(PREF_ONCE_FAVED_LIST, new HashSet<String>());
            String visitedItems = PreferencesManager.INSTANCE.read().getString(PREF_VISITED_ITEMS, null);
            int numberOfResults = PreferencesManager.INSTANCE.read().getInt("numberOfResults", -1);
            long lastTooltipTime = PreferencesManager.INSTANCE.read().getLong("lastTooltipTime", 0);
            boolean locationPermissionRejected = PreferencesManager.INSTANCE.read().getBoolean("locationPermissionRejected", false);

            // Resetea shared preferences (previamente guarda los valores que se conservan)
            PreferencesManager.INSTANCE.edit().clear().commit();

            // The kept values are written back through a SecurePreferences built on this context,
            // with welcome and showcase forced to false and the message list cache reset to an
            // empty JSON array.
            SecurePreferences preferences= new SecurePreferences(context);
            preferences.edit().putBoolean("welcome", false)
                    .putBoolean("showcase", false)
                    .putBoolean("tutorialMain", tutorial)
                    .putBoolean("tutorialAd", albaranSubtutorial)
                    .putBoolean("alreadySentFirstMessage", alreadySentFirstMessage)
                    .putString("messageListCache", "[]")
                    .putString("sharedItems", sharedItems)
                    .putString("joinedGroups", joinedGroups)
                    .putBoolean("groupsEnabled", groupsEnabled)
                    .putStringSet(PREF_ONCE_FAVED_LIST, onceFaved)
                    .putString(PREF_VISITED_ITEMS, visitedItems)
                    .putInt("numberOfResults", numberOfResults)
                    .putLong("lastTooltipTime", lastTooltipTime)
                    .putBoolean("locationPermissionRejected", locationPermissionRejected)
                    .commit();

            // Facebook is signed out first, then local state is dropped; userToLogOut was captured
            // beforehand, so the logout event below can still send the numeric ID after user is
            // set to null.
            LoginManager.getInstance().logOut();
            isUserLogged = false;
            user = null;
            TrackersManager.INSTANCE.trackEvent("user_logout", null);

            // Evento de logout
            HashMap<String, String> eventDetails = null;
            // The detail map stays null when the user had no numeric ID, so the Log Out event is
            // tracked with no details.
            if(userToLogOut != null && !TextUtils.isEmpty(userToLogOut.getUserNumericID())){
                eventDetails = new HashMap<>();
                eventDetails.put("user_numeric_id", userToLogOut.getUserNumericID());
            }
            TrackersManager.INSTANCE.trackEvent("Log Out", eventDetails);

            LayerClientWrapper layerClientWrapper = LayerClientWrapper.INSTANCE;
            // KEEP_LOCAL_DATA deauthenticates the Layer client while leaving its local data on the
            // device.
            layerClientWrapper.getLayerClient()
                    .deauthenticate(LayerClient.DeauthenticationAction.KEEP_LOCAL_DATA);
            Toast.makeText(context, R.string.MLPF2D, Toast.LENGTH_LONG).show();
            // Subscribers on the bus wrapper receive LOG_OUT before the Firebase and Google
            // sessions are signed out.
            busWrapper.post(new LoggingEvent(LoggingEvent.LoggingAction.LOG_OUT));
            FirebaseAuth.getInstance().signOut();
            new GoogleLoginHelper((Activity) context).logOut();
        }
    }

    /**
     * A lighter reset that needs no context. It clears preferences and keeps only welcome (default
     * true), the two tutorial flags and showcase set to false, then forgets the user and
     * deauthenticates Layer. It shows no message, posts no event and does not touch the Facebook,
     * Firebase or Google sessions.
     */
    public void apiChangeLogOut() {
        boolean tutorial = PreferencesManager.INSTANCE.read().getBoolean("tutorialMain", true);
        boolean albaranSubtutorial = PreferencesManager.INSTANCE.read().getBoolean("tutorialAd", true);
        boolean welcome = PreferencesManager.INSTANCE.read().getBoolean("welcome", true);

        PreferencesManager.INSTANCE.edit().clear().commit();

        PreferencesManager.INSTANCE.edit().putBoolean("welcome", welcome)
                .putBoolean("showcase", false)
                .putBoolean("tutorialMain", tutorial)
                .putBoolean("tutorialAd", albaranSubtutorial)
                .commit();

        isUserLogged = false;
        user = null;
        LayerClientWrapper layerClientWrapper = LayerClientWrapper.INSTANCE;
        layerClientWrapper.getLayerClient()
                .deauthenticate(LayerClient.DeauthenticationAction.KEEP_LOCAL_DATA);
    }

    /**
     * The three deprecated getters read their own preference keys and return "" or 0 whenever
     * isUserLogged() is false, whatever those keys hold.
     */
    @Deprecated
    public String getName() {
        String userName = "";
        if (isUserLogged()) {
            userName = PreferencesManager.INSTANCE.read().getString(USER_NAME, "");
        }
        return  userName;
    }

    @Deprecated
    public String getID() {
        String userID = "";
        if (isUserLogged()) {
            userID = PreferencesManager.INSTANCE.read().getString(USER_ID, "");
        }
        return userID;
    }

    @Deprecated
    public int getLoginType() {
        int loginType = 0;
        if (isUserLogged()) {
            loginType = PreferencesManager.INSTANCE.read().getInt(LOGIN_TYPE, 0);
        }
        return loginType;
    }

    /**
     * Restores a session from a saved ID and token in two steps: a POST to the auto-login URL,
     * then, only if that succeeds, a GET of the profile, whose JSON becomes the stored user. The
     * callback or default result runs only after the second step.
     */
    public void autoLogin(final String userID, final String token, final Context context) {
        //Verifica que haya conexion con internet
        if (!InternetConnectionManager.INSTANCE.isThereConnection() && !((Activity) context).isFinishing()) {
            // Reached only when offline with the activity still alive; offline with a finishing
            // activity falls to the else branch, where the finishing check logs and stops. The
            // condition casts context, so it must be an Activity.
            Toast.makeText(context, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        }
        //Verifica que la actividad no haya sido finalizada
        else {
            if (context != null && !((Activity) context).isFinishing()) {
                // Muestra cartelito
                try {
                    // An earlier dialog is cancelled before the new one is stored, so none is left
                    // showing without a reference; any failure while building it is printed and
                    // login continues without a visible dialog.
                    if (this.mConnectionProgressDialog != null){
                        this.mConnectionProgressDialog.cancel();
                    }
                    this.mConnectionProgressDialog = LoadingProgressDialog.Dark.show(context, null, null, true, false);
                    TextView txtProgress = (TextView) this.mConnectionProgressDialog.findViewById(R.id.login_progress_title);
                    txtProgress.setText(context.getString(R.string.MOBI6I));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Refreshes the cached place before logging in; it returns at once if the place
                // was saved less than 30 minutes ago.
                saveUserCurrentPlace();

                Map<String, String> loginRequestmap = new HashMap<String, String>();
                loginRequestmap.put("userId", userID);
                loginRequestmap.put("token", token);

                Log.d("autologin request","userId: " + userID);

                // The ID and token go as the userId and token parameters; the auto-login response
                // body is not read, it only gates the profile fetch.
                RequestBuilder api = new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getAutoLoginUrl(),
                        loginRequestmap, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject arg0) {

                        // Obtiene los datos del usuario
                        RequestBuilder api = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getUserMe(),
                                new HashMap<String, String>(),
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(final JSONObject arg0) {
                                        // Guarda los datos del usuario
                                        PreferencesManager.INSTANCE.edit().putString("user", arg0.toString()).commit();

                                        // The profile JSON was stored just above, so getUser can
                                        // parse it when no user with an ID is cached; Layer
                                        // connects and trackers are identified before the callback
                                        // runs.
                                        isUserLogged = true;

                                        user = getUser();
                                        Log.d(TAG, arg0.toString());

                                        // Conectarse al server de Layer
                                        LayerClientWrapper layerClientWrapper = LayerClientWrapper.INSTANCE;
                                        layerClientWrapper.getLayerClient()
                                                .connect();

                                        TrackersManager.INSTANCE.identifyUser(user);

                                        // A pending callback wins and is consumed; otherwise the
                                        // activity result is set to 100.
                                        if (loginCallback != null)
                                            runCallback(context);
                                        else
                                            runDefaultCallback(context);

                                        try {
                                            mConnectionProgressDialog.cancel();
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError arg0) {
                                        // The profile fetch failed after a successful auto-login:
                                        // the Facebook session is closed if present and the flag
                                        // is cleared, while the stored user and any pending
                                        // callback are left as they are.
                                        if(arg0 != null && arg0.networkResponse != null) {
                                            Log.e(TAG, "ErrorN°: " + arg0.networkResponse.statusCode);
                                        }

                                        if (AccessToken.getCurrentAccessToken() != null) {
                                            LoginManager.getInstance().logOut();
                                            Log.e("LoginManager", "Error en logIn de la app, entonces se hace logOut de Facebook.");
                                        }
                                        isUserLogged = false;

                                        try {
                                            mConnectionProgressDialog.cancel();
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        api.enqueue();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Any auto-login failure shows a message. A 500 status is logged as a
                        // nonexistent user and keeps the Facebook session; every other status, or
                        // a failure with no response, logs Facebook out.
                        Toast.makeText(context, "*Login error*", Toast.LENGTH_LONG).show();
                        if(arg0 != null && arg0.networkResponse != null) {
                            Log.e(TAG, "ErrorN°: " + arg0.networkResponse.statusCode);
                            if (arg0.networkResponse.statusCode == 500){
                                Log.e(TAG, "Usuario inexistente");
                            } else{
                                Log.e(TAG, "ERROR");
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                    Log.e(TAG, "Error en logIn de la app, entonces se hace logOut de Facebook.");
                                }

                            }
                        } else {
                            Log.e(TAG, "ERROR");
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                                Log.e(TAG, "Error en logIn de la app, entonces se hace logOut de Facebook.");
                            }

                        }
                        try {
                            mConnectionProgressDialog.cancel();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                });
                api.enqueue();
            } else {
                Log.e(TAG, "Error: la actividad dejó de existir, no se puede seguir con el login");
            }
        }

    }


    /*
     * Login Callbacks
     */
    private void signInRequests(final Map<String, String> loginParams, final Context context) {

        //Verifica que haya conexion con internet
        final Map<String,String> signInTrackerParams = new HashMap<>();
        // Shared tail of the four credential logins. Every outcome is recorded in an
        // apiSignInRequest event whose status is one of: no connection, finished activity,
        // success, a server status code, or an unknown error when no response came back. Offline
        // with a finishing activity skips this first branch and is recorded as finished activity.
        if (!InternetConnectionManager.INSTANCE.isThereConnection() && !((Activity) context).isFinishing()) {
            Toast.makeText(context, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
            signInTrackerParams.put("status", "error: no connection");
            TrackersManager.INSTANCE.trackEvent("apiSignInRequest", signInTrackerParams);
        }
        //Verifica que la actividad no haya sido finalizada
        else {
            if (context != null && !((Activity) context).isFinishing()) {
                // Muestra cartelito
                try {
                    if (this.mConnectionProgressDialog != null){
                        this.mConnectionProgressDialog.cancel();
                    }
                    this.mConnectionProgressDialog = LoadingProgressDialog.Dark.show(context, null, null, true, false);
                    TextView txtProgress = (TextView) this.mConnectionProgressDialog.findViewById(R.id.login_progress_title);
                    txtProgress.setText(RalmetoApplication.getContext().getString(R.string.MOG956) + "...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveUserCurrentPlace();

                // Realiza el login en el servidor
                RequestBuilder apiLogin = new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getUserLoginUrl(),
                        loginParams, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {

                        // Login en Firebase con el token recibido
                        try {
                            // The server's firebase_token is exchanged for a Firebase session; if
                            // the field is missing, the JSONException is printed and login carries
                            // on without Firebase. The listener is bound to the activity, so it is
                            // dropped if that activity stops first.
                            final String customToken = arg0.getString("firebase_token");
                            Log.d("Login", "firebase_token received");
                            FirebaseAuth.getInstance().signInWithCustomToken(customToken)
                                    .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                Log.d(TAG, "signInWithCustomToken:success");
                                                FirebaseAuth.getInstance().getCurrentUser();
                                            } else {
                                                Log.w(TAG, "signInWithCustomToken:failure", task.getException());
                                            }
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Here the user is built straight from the login response, with no profile
                        // fetch; the same JSON is stored with apply(), which writes in the
                        // background.
                        user = new Gson().fromJson(arg0.toString(), User.class);

                        PreferencesManager.INSTANCE.edit().putString("user", arg0.toString()).apply();

                        isUserLogged = true;
                        Log.d(TAG, arg0.toString());
                        LayerClientWrapper layerClientWrapper = LayerClientWrapper.INSTANCE;
                        layerClientWrapper.getLayerClient()
                                .connect();

                        // The callback or default result runs before the analytics and Zendesk
                        // steps below, which use only the response and loginParams.
                        if (loginCallback != null) {
                            runCallback(context);
                        } else
                            runDefaultCallback(context);

                        TrackersManager.INSTANCE.identifyUser(getUser());
                        TrackersManager.INSTANCE.trackEvent("succesful_login", null);

                        HashMap<String, String> eventValues = new HashMap<>();
                        // The platform label comes from which keys the map holds, checked in this
                        // order: googleToken gives google, then facebookToken gives facebook, and
                        // anything else gives mail. A map from facebookLogInRalmeto always has
                        // facebookToken, even when its value is null.
                        String platform;
                        if (loginParams.containsKey("googleToken"))
                            platform = "google";
                        else if (loginParams.containsKey("facebookToken"))
                            platform = "facebook";
                        else
                            platform = "mail";

                        eventValues.put("platform", platform);

                        // Only Facebook logins carry facebookID, so only they update
                        // PREF_FACEBOOK_ID.
                        if (loginParams.containsKey("facebookID")) {
                            PreferencesManager.INSTANCE.edit().putString(PREF_FACEBOOK_ID, loginParams.get("facebookID")).apply();
                        }

                        TrackersManager.INSTANCE.trackEvent("Log In", eventValues);

                        //Answers
                        Answers.getInstance().logLogin(new LoginEvent()
                                .putMethod(platform)
                                .putSuccess(true));

                        setZendeskUser(user);

                        Map<String, String> eventDetails = new HashMap<>();
                        // The login date is sent as a yyyy-MM-dd string in the default locale and
                        // time zone; user_numeric_id is added only when the user has one.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();

                        // User
                        if(user != null && !TextUtils.isEmpty(user.getUserNumericID()))
                            eventDetails.put("user_numeric_id", user.getUserNumericID());

                        // Date
                        eventDetails.put("date_login_last", format.format(date));

                        TrackersManager.INSTANCE.trackEvent("login", eventDetails);
                        busWrapper.post(new LoggingEvent(LoggingEvent.LoggingAction.LOG_IN));

                        // Null-checked here because showing the dialog may have failed earlier;
                        // this catch takes any exception.
                        try {
                            if (mConnectionProgressDialog != null)
                                mConnectionProgressDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        signInTrackerParams.put("status", "success");
                        TrackersManager.INSTANCE.trackEvent("apiSignInRequest", signInTrackerParams);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        Log.e(TAG, "Error");
                        // With a server reply, its status code goes into the tracker status, for
                        // example "error: api request returned with status code 400".
                        if (arg0 != null && arg0.networkResponse != null) {
                            signInTrackerParams.put("status", "error: api request returned with status code " + arg0.networkResponse.statusCode);
                            Log.e(TAG, "ErrorN°: " + arg0.networkResponse.statusCode);
                            // Both 500 and 400 only show a message and close the dialog; the
                            // Facebook session is kept.
                            if (arg0.networkResponse.statusCode == NONEXISTENT_USER_STATUS_CODE) {
                                Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();

                                try {
                                    mConnectionProgressDialog.cancel();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }


                            }
                            //El usuario existe pero la password es incorrecta
                            else if (arg0.networkResponse.statusCode == WRONG_PASSWORD_STATUS_CODE) {
                                Log.e(TAG, "El usuario existe pero la contraseña es incorrecta");
                                Toast.makeText(context, "*Wrong password*", Toast.LENGTH_LONG).show();
                                try {
                                    mConnectionProgressDialog.cancel();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Any other status signs out of Facebook when a token is present,
                                // then closes the dialog.
                                Log.e(TAG, "ERROR");
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                    Log.e(TAG, "Error en logIn de la app, entonces se hace logOut de Facebook.");
                                }
                                try {
                                    mConnectionProgressDialog.cancel();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            // An error with no network response, such as a timeout, is tracked as
                            // an unknown error and also signs out of Facebook when a token is
                            // present.
                            Log.e(TAG, "ERROR");
                            signInTrackerParams.put("status", "error: api request returned with unknown error");
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                                Log.e(TAG, "Error en logIn de la app, entonces se hace logOut de Facebook.");
                            }
                            try {
                                mConnectionProgressDialog.cancel();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        // Tracked once for every error branch, after the status has been filled
                        // in.
                        TrackersManager.INSTANCE.trackEvent("apiSignInRequest", signInTrackerParams);
                    }

                });
                apiLogin.enqueue();
            } else {
                Log.e(TAG, "Error: la actividad dejó de existir, no se puede seguir con el login");
                signInTrackerParams.put("status", "error: finished activity");
                TrackersManager.INSTANCE.trackEvent("apiSignInRequest", signInTrackerParams);
            }

        }
    }

    /**
     * Names are joined with one space, so an empty surname, as guest users get, leaves a trailing
     * space: name "*Guest* #42" and surname "" give "*Guest* #42 ".
     */
    private void setZendeskUser(User user) {
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(user.getName() + " " + user.getSurname())
                .withEmailIdentifier(user.getEmail())
                .build();
        ZendeskConfig.INSTANCE.setIdentity(identity);
    }

    /**
     * Background form of the credential login with no dialog, messages, callback or analytics:
     * POST the map to the login URL, then GET the profile, passing the same map as its parameters,
     * and store the profile as the user. Without a connection it does nothing.
     */
    public void silentSignIn(final Map<String, String> loginParams) {
        //Verifica que haya conexion con internet
        if (InternetConnectionManager.INSTANCE.isThereConnection()) {
            saveUserCurrentPlace();
            // Realiza el login en el servidor
            RequestBuilder apiLogin = new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getUserLoginUrl(),
                    loginParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject arg0) {

                    // Obtiene los datos del usuario
                    RequestBuilder api = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getUserMe(),
                            loginParams, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject arg0) {
                            // Guarda los datos del usuario
                            PreferencesManager.INSTANCE.edit().putString("user", arg0.toString()).commit();
                            isUserLogged = true;
                            user = getUser();

                            Log.d(TAG, arg0.toString());

                            // Conectarse al server de Layer
                            LayerClientWrapper layerClientWrapper = LayerClientWrapper.INSTANCE;
                            layerClientWrapper.getLayerClient()
                                    .connect();

                            TrackersManager.INSTANCE.identifyUser(user);

                        }
                    },
                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    if(arg0 != null && arg0.networkResponse != null) {
                                        Log.e(TAG, "ErrorN°: " + arg0.networkResponse.statusCode);
                                    }

                                    if (AccessToken.getCurrentAccessToken() != null) {
                                        LoginManager.getInstance().logOut();
                                        Log.e(TAG, "Error en logIn de la app, entonces se hace logOut de Facebook.");
                                    }
                                    // Only a failed profile fetch clears the login flag; a failed
                                    // login request below leaves the flag as it was.
                                    isUserLogged = false;


                                }
                            });
                    api.enqueue();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    if(arg0 != null && arg0.networkResponse != null) {
                        Log.e(TAG, "ErrorN°: " + arg0.networkResponse.statusCode);
                        // A 500 status is treated as a nonexistent user and keeps the Facebook
                        // session; other statuses and missing responses sign Facebook out when a
                        // token is present.
                        if (arg0.networkResponse.statusCode == NONEXISTENT_USER_STATUS_CODE) {
                            Log.e(TAG, "Usuario inexistente");
                        } else {
                            Log.e(TAG, "ERROR");
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                                Log.e(TAG, "Error en logIn de la app, entonces se hace logOut de Facebook.");
                            }

                        }
                    } else {
                        Log.e(TAG, "ERROR");
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                            Log.e(TAG, "Error en logIn de la app, entonces se hace logOut de Facebook.");
                        }

                    }
                }

            });
            apiLogin.enqueue();
        }
    }

    /**
     * Creates a guest account with a GET to the guest URL, then signs in as that guest through
     * guestSignInRequest. The error listener closes any dialog left by an earlier flow, since this
     * method shows none itself.
     */
    public void loginAsGuest(final Context context) {
        new RequestBuilder(
                Request.Method.GET,
                RalmetoUrls.INSTANCE.getCreateGuestUserUrl(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Guest user creation response (id): " + response.toString());

                        //Answers
                        Answers.getInstance().logSignUp(new SignUpEvent()
                                .putMethod("guest")
                                .putSuccess(true));

                        guestSignInRequest(context);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Cerrar dialog
                        try {
                            if (mConnectionProgressDialog != null)
                                mConnectionProgressDialog.cancel();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // networkResponse is null for errors with no server reply, so the status
                        // code is logged only when one exists.
                        if(error.networkResponse != null)
                            Log.e(TAG, "Guest user creation errorN°: " + error.networkResponse.statusCode);

                        Toast.makeText(context, context.getString(R.string.M4ENL9), Toast.LENGTH_LONG).show();
                    }
                }).enqueue();
    }

    /**
     * Fetches the profile with no parameters and stores it as the user, relabelled as a guest; the
     * dialog, callback and error handling follow autoLogin's second step.
     */
    private void guestSignInRequest(final Context context) {
        //Verifica que haya conexion con internet
        if (!InternetConnectionManager.INSTANCE.isThereConnection() && !((Activity) context).isFinishing()) {
            Toast.makeText(context, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        }
        //Verifica que la actividad no haya sido finalizada
        else {
            if (context != null && !((Activity) context).isFinishing()) {
                // Muestra cartelito
                try {
                    if (this.mConnectionProgressDialog != null){
                        this.mConnectionProgressDialog.cancel();
                    }
                    this.mConnectionProgressDialog = LoadingProgressDialog.Dark.show(context, null, null, true, false);
                    TextView txtProgress = (TextView) this.mConnectionProgressDialog.findViewById(R.id.login_progress_title);
                    txtProgress.setText(context.getString(R.string.MOBI6I));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveUserCurrentPlace();

                // Obtiene los datos del usuario
                RequestBuilder api = new RequestBuilder(
                        Request.Method.GET,
                        RalmetoUrls.INSTANCE.getUserMe(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                // Guarda los datos del usuario invitado
                                try {
                                    // The stored name becomes "*Guest* #" plus id_num, so id_num
                                    // 42 gives "*Guest* #42", with an empty surname. If id_num is
                                    // missing, the JSONException is printed and the response is
                                    // stored unchanged.
                                    response.put("name", "*Guest* #" + response.getLong("id_num"));
                                    response.put("surname", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                PreferencesManager.INSTANCE.edit().putString("user", response.toString()).commit();
                                isUserLogged = true;

                                user = getUser();

                                Log.d(TAG, response.toString());

                                LayerClientWrapper layerClientWrapper = LayerClientWrapper.INSTANCE;
                                layerClientWrapper.getLayerClient()
                                        .connect();

                                if (loginCallback != null)
                                    runCallback(context);
                                else
                                    runDefaultCallback(context);

                                // The dialog closes before identification and analytics; the
                                // LOG_IN bus event is the last step.
                                try {
                                    mConnectionProgressDialog.cancel();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                TrackersManager.INSTANCE.identifyUser(getUser());
                                TrackersManager.INSTANCE.trackEvent("succesful_login", null);

                                //Answers
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("guest")
                                        .putSuccess(true));

                                busWrapper.post(new LoggingEvent(LoggingEvent.LoggingAction.LOG_IN));
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                // A status code is shown only when the server replied; either way
                                // the flag is cleared and the dialog closed.
                                if (arg0 != null && arg0.networkResponse != null) {
                                    Toast.makeText(context, "Nro. error: " + arg0.networkResponse.statusCode, Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "ErrorN°: " + arg0.networkResponse.statusCode);
                                }
                                isUserLogged = false;

                                try {
                                    mConnectionProgressDialog.cancel();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                api.enqueue();
            } else {
                Log.e(TAG, "Error: la actividad dejó de existir, no se puede seguir con el login");
            }
        }
    }

    /**
     * Returns a two-letter country code in lower case, or null. The SIM's country is preferred, so
     * "ES" becomes "es"; otherwise the network's country is used, except on CDMA phones. Any
     * exception, such as a missing telephony service, also yields null, so loadCommonParams leaves
     * country out.
     */
    private String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }

    /*
     * UTILIDADES
     */
    public void getUserAndSave() {
        // Fetches the profile and replaces both the stored and the cached user, then posts
        // UserDataUpdateEvent on the default EventBus rather than on busWrapper. The place refresh
        // below starts right after the request is queued, whatever its outcome.
        RequestBuilder api = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getUserMe(),
                new Response.Listener<JSONObject>() {

                    // Every ".jpg" in the response text gets "?date=" plus the current
                    // milliseconds, so each fetch yields image URLs that differ from the previous
                    // fetch; the modified text is both stored and parsed.
                    @Override
                    @SuppressLint("CommitPrefEdits")
                    public void onResponse(final JSONObject arg0) {
                        // Appends the current time to .jpg URLs
                        String userString = arg0.toString().replace(".jpg", ".jpg?date=" + String.valueOf(System.currentTimeMillis()));
                        PreferencesManager.INSTANCE.edit().putString("user", userString).commit();
                        user = new Gson().fromJson(userString, User.class);
                        Log.d(TAG, arg0.toString());
                        EventBus.getDefault().post(new UserDataUpdateEvent(getUser()));
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (arg0.getMessage() != null)
                            Log.e(TAG, arg0.getMessage());
                    }

                });
        api.enqueue();
        saveUserCurrentPlace();
    }

    @Deprecated
    private void getFavouritesAndSave() {
        RequestBuilder api = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getFavUrl(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject arg0) {

                        //Guardando toda la información de las publicaciones favoritas del usuario en SharedPreferences
                        Set<String> favs = new HashSet<>();
                        // recorre todos los objetos del arreglo items y guarda solo los id como string

                        JsonArray jfavs;
                        try {
                            jfavs = (JsonArray) new JsonParser().parse(arg0.getJSONArray("items").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        for (JsonElement fav : jfavs) {
                            favs.add(fav.getAsJsonObject().get("id").getAsString());
                        }

                        PreferencesManager.INSTANCE.edit().putStringSet(PREF_USER_FAV_LIST, favs).apply();

                        //Update "onceFaved" list
                        Set<String> onceFaved = new HashSet<String>(PreferencesManager.INSTANCE.read().getStringSet(PREF_ONCE_FAVED_LIST, new HashSet<String>()));
                        boolean setModified = onceFaved.addAll(favs);
                        if(setModified)
                            PreferencesManager.INSTANCE.edit().putStringSet(PREF_ONCE_FAVED_LIST, onceFaved).apply();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (arg0.getMessage() != null)
                            Log.e(TAG, arg0.getMessage());
                    }

                });
        api.enqueue();
    }

    /**
     * Notified after saveUserCurrentPlace has processed a geocoding response; it takes no data
     * because the results are already in preferences.
     */
    public interface OnGeogoogleRetrievedListener{
        void onGeogoogleRetrieved();
    }

    /**
     * Receives the raw geocoding JSON from callGeogoogle; nothing is stored.
     */
    public interface OnGeogoogleResponseListener{
        void onGeogoogleRetrieved(JSONObject response);
    }

    /**
     * Reverse-geocodes the current location at most every 30 minutes and stores country,
     * first-level area, locality and sublocality under the PREF_GEOGOOGLE keys, plus the full
     * response. The listener is called only when a request is made and its response has a results
     * field; throttled calls, calls with no location and failed requests never call it.
     */
    public void saveUserCurrentPlace(@Nullable final OnGeogoogleRetrievedListener geogoogleRetrievedListener) {
        long lastUpdate = PreferencesManager.INSTANCE.read().getLong(PREF_GEOGOOGLE_LAST_UPDATE, 0);
        // Throttle window: 0.50 × 60 × 60 × 1 000 = 1 800 000 ms, or 30 minutes. With no saved
        // timestamp the default 0 lets the first call always go through.
        double delay = 0.50 * 60 * 60 * 1_000;
        if(System.currentTimeMillis() - lastUpdate < delay)
            return;

        if(GeolocationManager.INSTANCE.getActualLocation() != null) {
            // Coordinates come from the current location; language=en keeps the stored place names
            // in English whatever the device language.
            RequestBuilder api = new RequestBuilder(
                    Request.Method.GET,
                    RalmetoUrls.INSTANCE.getGeocodingBaseUrl() + "maps/api/geocode/json?latlng=" + GeolocationManager.INSTANCE.getActualLocation().getLatitude() + "," + GeolocationManager.INSTANCE.getActualLocation().getLongitude() + "&language=en&key=YOUR_GOOGLE_MAPS_API_KEY",
                    new Response.Listener<JSONObject>() {
                        @SuppressLint("CommitPrefEdits")
                        @Override
                        public void onResponse(final JSONObject arg0) {
                            //Procesando json
                            JsonArray jaddressComponents;
                            try{
                                jaddressComponents = (JsonArray) new JsonParser().parse(arg0.get("results").toString());
                            }catch (JSONException e) {
                                e.printStackTrace();
                                // A response without a results field stops here, without saving or
                                // notifying the listener.
                                return;
                            }
                            // Only the first result's address components are read. The timestamp
                            // is written only when at least one result came back, so an empty
                            // answer lets the next call try again at once.
                            if (jaddressComponents.size() > 0) {
                                jaddressComponents = jaddressComponents.get(0).getAsJsonObject().get("address_components").getAsJsonArray();

                                String currentCountry = "";
                                String admAreaLevel1 = "";
                                String locality = "";
                                String neighborhood = "";
                                for (JsonElement addressComponent : jaddressComponents) {
                                    JsonObject addressCompObject = addressComponent.getAsJsonObject();
                                    JsonArray addressTypes = addressCompObject.get("types").getAsJsonArray();
                                    // A component can list several types, and each match
                                    // overwrites its field, so a later component of the same type
                                    // wins. Country and first-level area keep short_name, such as
                                    // "ES", while locality and sublocality keep long_name; a type
                                    // never seen leaves its field stored as "".
                                    for (JsonElement addressType : addressTypes) {
                                        if (addressType.getAsString().equals("country")) {
                                            currentCountry = addressCompObject.get("short_name").getAsString();
                                            Log.d("LoginManager", "Country: " + currentCountry);
                                        } else if (addressType.getAsString().equals("administrative_area_level_1")) {
                                            admAreaLevel1 = addressCompObject.get("short_name").getAsString();
                                        } else if (addressType.getAsString().equals("locality")) {
                                            locality = addressCompObject.get("long_name").getAsString();
                                        } else if (addressType.getAsString().equals("sublocality")) {
                                            neighborhood = addressCompObject.get("long_name").getAsString();
                                        }
                                    }
                                }

                                // The full response is kept alongside the parsed fields, with each
                                // value committed in its own write.
                                PreferencesManager.INSTANCE.edit().putString(PREF_GEOGOOGLE, arg0.toString()).commit();
                                PreferencesManager.INSTANCE.edit().putLong(PREF_GEOGOOGLE_LAST_UPDATE,
                                        System.currentTimeMillis()).commit();
                                PreferencesManager.INSTANCE.edit().putString(PREF_GEOGOOGLE_COUNTRY,
                                        currentCountry).commit();
                                PreferencesManager.INSTANCE.edit().putString(PREF_GEOGOOGLE_ADM_AREA_L1,
                                        admAreaLevel1).commit();
                                PreferencesManager.INSTANCE.edit().putString(PREF_GEOGOOGLE_LOCALITY,
                                        locality).commit();
                                PreferencesManager.INSTANCE.edit().putString(PREF_GEOGOOGLE_NEIGHBORHOOD,
                                        neighborhood).commit();
                            }

                            Log.d(TAG, arg0.toString());

                            // Called even when results was empty and nothing was saved.
                            if(geogoogleRetrievedListener != null)
                                geogoogleRetrievedListener.onGeogoogleRetrieved();
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (arg0.getMessage() != null)
                                Log.e(TAG, arg0.getMessage());
                            else
                                Log.e(TAG, "Error al guardar ubicación del usuario");
                        }

                    }
            );
            api.enqueue();
        }
    }

    /**
     * One-off reverse geocoding for any coordinates, with no throttle or storage; the listener
     * gets the raw response and is not called on failure.
     */
    public void callGeogoogle(final LatLng latLng, final @Nullable OnGeogoogleResponseListener geogoogleResponseListener) {
        RequestBuilder api = new RequestBuilder(
                Request.Method.GET,
                RalmetoUrls.INSTANCE.getGeocodingBaseUrl() + "maps/api/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude + "&language=en&key=YOUR_GOOGLE_MAPS_API_KEY",
                new Response.Listener<JSONObject>() {
                    @SuppressLint("CommitPrefEdits")
                    @Override
                    public void onResponse(final JSONObject arg0) {

                        if(geogoogleResponseListener != null)
                            geogoogleResponseListener.onGeogoogleRetrieved(arg0);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (arg0.getMessage() != null)
                            Log.e(TAG, arg0.getMessage());
                        else
                            Log.e(TAG, "Error al llamar a Geogoogle");
                    }

                }
        );
        api.enqueue();
    }

    /**
     * Same as saveUserCurrentPlace(null): the throttled refresh with no one to notify.
     */
    public void saveUserCurrentPlace() {
        saveUserCurrentPlace(null);
    }

    /**
     * Returns a currency code built from the stored geocoded country, or the device country when
     * none is stored, combined with the device language. Any failure falls back to "EUR". For
     * example, geocoding that found no country stores an empty country, which gives a locale with
     * no country, so Currency.getInstance throws and "EUR" is returned.
     */
    public String getUserCurrency() {
        String currencyCode = "EUR";

        try{
            Locale locale = new Locale(Locale.getDefault().getLanguage(),
                    PreferencesManager.INSTANCE.read().getString(
                            PREF_GEOGOOGLE_COUNTRY,
                            Locale.getDefault().getCountry().toUpperCase()).toUpperCase());
            Currency currency = Currency.getInstance(locale);
            currencyCode = currency.getCurrencyCode();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return currencyCode;
    }

    /*
     * -*- Login callbacks -*-
     */

    /**
     * Setea un callback que se ejecutará cuando termine el login.
     */
    public void setOnLoginCompletedCallback(OnLoginCompletedCallback callback){
            // Replaces any callback not yet run; the next successful login from signInRequests,
            // autoLogin or guestSignInRequest consumes it.
            this.loginCallback = callback;
    }

    /**
     * Must only be called with a callback set. After it runs, a RalmetoLoginActivity context is
     * finished and the callback is cleared, so it cannot fire for a later login.
     */
    public void runCallback(Context context) {
        loginCallback.call(context);

        //Finish if activity is SignUp/SignIn activity
        if(context instanceof RalmetoLoginActivity)
            ((Activity) context).finish();
        Log.d(TAG, "Llamo al callback post-login");
            this.loginCallback = null;
    }

    /**
     * Used when no callback is pending; the context must be an Activity, and its caller receives
     * result code 100.
     */
    private void runDefaultCallback(Context context) {
        ((Activity) context).setResult(100);
    }

    /*
     * Métodos para manejo de mensajes pendientes
     */
    public List<String> getPendingMessages(@NonNull String chatId) {
        // Returns the list from the parsed map, or a new empty one when the chat has no entry; any
        // failure reading the stored JSON also yields an empty list, so callers can always add to
        // the result.
        List<String> pendingMessages;
        try {
            Map<String, List<String>> pendingMessagesMap = getPendingMessagesMap();
            pendingMessages = pendingMessagesMap.containsKey(chatId)?
                    pendingMessagesMap.get(chatId):
                    new ArrayList<String>();
        }catch (Exception e) { pendingMessages = new ArrayList<>(); }

        return pendingMessages;
    }

    /**
     * Pending messages are one JSON object in preferences mapping chat ID to a list of strings;
     * with nothing stored, the default "{}" gives an empty map.
     */
    private Map<String, List<String>> getPendingMessagesMap() {
        Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
        String jsonMessagesMap = PreferencesManager.INSTANCE.read().getString("pendingMessages", "{}");
        Log.d(TAG, "getPendingMessages: " + jsonMessagesMap);
        return new Gson().fromJson(jsonMessagesMap, type);
    }

    /**
     * Read-modify-write of the whole map: other chats are kept, this chat's list is replaced, and
     * the result is committed synchronously. An empty list stays in the map as [] rather than
     * removing the chat.
     */
    public void savePendingMessages(String chatId, List<String> newPendingMessages) {
        Map<String, List<String>> pendingMessagesMap = getPendingMessagesMap();
        pendingMessagesMap.put(chatId, newPendingMessages);
        String jsonMessagesMap = new Gson().toJson(pendingMessagesMap);
        Log.d(TAG, "savePendingMessages: " + jsonMessagesMap);
        PreferencesManager.INSTANCE.edit().putString("pendingMessages", jsonMessagesMap).commit();
    }

    /**
     * Appends without checking for duplicates, so saving the same message twice keeps two copies.
     */
    public void saveNewPendingMessage(String chatId, String newMessage) {
        List<String> pendingMessages = getPendingMessages(chatId);
        pendingMessages.add(newMessage);
        savePendingMessages(chatId, pendingMessages);
    }

    /**
     * List.remove(Object) drops only the first equal entry; when there is none, the list is
     * written back unchanged.
     */
    public void removePendingMessage(String chatId, String messageId) {
        List<String> pendingMessages = getPendingMessages(chatId);
        pendingMessages.remove(messageId);
        savePendingMessages(chatId, pendingMessages);
    }

    /*
     * Autofollow methods
     */

    public void setContactsRequester(Context contactsRequester) {
        this.contactsRequester = contactsRequester;
    }

    private void autofollow() {
        if (contactsRequester != null && ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            contactsPager = new ContactListPager(contactsRequester, (ContactListPageRequester) contactsRequester);
    }

    /**
     * Starts autofollow from the application context when READ_CONTACTS is granted: once the pager
     * reports its contacts ready, the first page is requested. Without the permission nothing
     * happens and any earlier pager is kept.
     */
    public void externalAutofollow() {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            contactsPager = new ContactListPager(appContext, new ContactListPageRequester() {
                @Override
                public void onContactsReady() {
                    autofollowRequest(null);
                }
            });
    }

    /**
     * Sends one page of contacts to the suggested-friends URL and chains the rest. A null page
     * means taking the next page from the pager, and only such a call adds the Facebook access
     * token; later pages are passed in explicitly, so they go without it.
     */
    public void autofollowRequest(@Nullable JSONObject contactsPage) {
        // The access token is only sent when the page was fetched here
        boolean pageFetched = false;
        if(contactsPage == null) {
            contactsPage = contactsPager.nextPageAsAddressBook();
            this.currentContactsPage = contactsPage;
            pageFetched = true;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("autofollow", true);
        if (pageFetched) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                params.put("accessToken", accessToken.getToken());
                Log.d("autofollow", "mando accessToken");
            }
        }

        RequestBuilder api = new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getSuggestedFriendsUrl(),
                contactsPage, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {
                        Log.i("autofollow", "response: OK");
                        // Success clears the retry count and sends the next page until the pager
                        // reports the end.
                        onErrorRetriesCount = 0;
                        if(!contactsPager.endReached()) {
                            currentContactsPage = contactsPager.nextPageAsAddressBook();
                            autofollowRequest(currentContactsPage);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i("autofollow", "response: ERROR");
                        String errorText = volleyError.getMessage();
                        if (!TextUtils.isEmpty(errorText))
                            VolleyLog.e(errorText);

                        if(!contactsPager.endReached()) {
                            // A failed page is resent up to 3 times: with the count at 0, 1 and 2
                            // it is incremented and the page resent. A fourth failure, at count 3,
                            // resets the count and moves on to the next page.
                            if (onErrorRetriesCount < MAX_AUTOFOLLOW_PAGE_RETRIES) {
                                onErrorRetriesCount++;
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                autofollowRequest(currentContactsPage);
                            } else if (!contactsPager.endReached()) {
                                onErrorRetriesCount = 0;
                                currentContactsPage = contactsPager.nextPageAsAddressBook();
                                autofollowRequest(currentContactsPage);
                            }
                        } else {
                            // A failure once the pager has reached the end refreshes the user
                            // profile instead of retrying.
                            getUserAndSave();
                        }
                    }
                });
        api.enqueue();
    }

    /**
     * Reads the first row's aid column from the attribution provider. Returns null when the query
     * gives no cursor or a cursor with no rows, and closes the cursor on both non-null branches.
     */
    public String getAttributionId(ContentResolver contentResolver) {
        String attributionId = null;
        String columns[] = {ATTRIBUTION_ID_COLUMN_NAME};
        Cursor cursor = contentResolver.query(
                ATTRIBUTION_ID_CONTENT_URI, columns, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            attributionId = cursor.getString(cursor.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return attributionId;
    }

    public List<Address> getAddresses() {
        if(addresses.isEmpty()) {
            Address address = new Address();
            address.setName(getUser().getName());
            address.setSurname(getUser().getSurname());
            address.setStreet("100 E 14th St");
            address.setSuitApartment("#3");
            address.setCity("Brooklyn");
            address.setState("New York");
            address.setZipCode("90210");
            addresses.add(address);
        }
        return addresses;
    }

    /**
     * Appends without checks, so duplicates are kept, and the list lives only in memory.
     */
    public void addAddress(Address address) {
        addresses.add(address);
    }
}
