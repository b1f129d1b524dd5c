/*
 * Runs the ad posting flow: it gets camera and storage permission, shows an onboarding fragment or
 * a camera fragment, and turns a captured picture into a new item on the server. When started with
 * a picture path extra, it skips the camera and posts that picture at once, which is how it is
 * relaunched after login. The camera fragment reports back through the CameraHandler callbacks. A
 * capture goes either to the login screen or to prepareAndSendPostCreationRequest, which
 * base64-encodes the image on a background thread and then sends a POST through RequestBuilder.
 * The shared pendingCameraAfterPermissions flag carries a grant from onCreate,
 * requestCameraPermissions or onRequestPermissionsResult to onPostResume, which opens the camera.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.ItemPublishedEvent;
import com.ralmeto.adoosapp.fragments.CustomCamLegacyFragment;
import com.ralmeto.adoosapp.fragments.LoadingProgressDialog;
import com.ralmeto.adoosapp.fragments.PostAdCongratsFragment;
import com.ralmeto.adoosapp.fragments.PostOnboardFragment;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.interfaces.CameraHandler;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.CameraImageHandler;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PostAd screen
 *
 * <p/>
 * Shows the camera preview (or the onboarding screen) and,
 * after taking the capture, uploads the picture as a new item.
 */
@Deprecated
public class NewPostAdActivity extends TrackedActivity implements CameraHandler {

    /**
     * Intent extra keys. The onboarding and picture path extras decide, in onCreate and
     * onPostResume, which screen comes first.
     */
    public static final String BUNDLE_ONBOARDING_LAUNCH = "onboardingLaunch";
    public static final String BUNDLE_JUST_REGISTERED = "justRegistered";
    /**
     * Preferences key that is set once the first published item has been tracked, so the
     * first-post event fires only once.
     */
    public static final String PREF_ALREADY_DID_FIRST_POST = "firstPost";
    public static final String BUNDLE_PICTURE_PATH = "picturePath";
    public static final String BUNDLE_POST_ID = "postId";
    public static final int NAV_BUTTONS_BOTTOM_PADDING_DP = 55;
    private OrientationEventListener orientationEventListener;
    private LoadingProgressDialog mConnectionProgressDialog;
    /**
     * Set when the camera may be opened. onPostResume consumes it and resets it to false, so each
     * set opens the camera fragment once.
     */
    private boolean pendingCameraAfterPermissions = false;
    private PostAdCongratsFragment mCongratsFragment;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 123;

    /**
     * One congrats fragment per activity instance, reused by showCongratsScreen.
     */
    public NewPostAdActivity() {
        mCongratsFragment = new PostAdCongratsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before super.onCreate and setContentView, and lets the window
        // extend outside the screen bounds, under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_postad);
        // manejar rotacion de comprar
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {

                Log.d("angle", String.valueOf(orientation));
                // Orientation is given in degrees 0–359, or -1 when the device lies flat. For 90
                // (the 46–134 branch), the rotation hint is turned 270° and shifted right. For 270
                // (226–314), it is turned 90° and shifted left. Other positive values hide it,
                // while 0 and -1 leave it as it was.
                if (orientation > 45 && orientation < 135) {
                    View rotation_advice = findViewById(R.id.rotation_advice);
                    if (rotation_advice != null) {
                        rotation_advice.setTranslationX(170);
                        rotation_advice.setRotation(270);
                        rotation_advice.setVisibility(View.VISIBLE);
                    }
                } else if (orientation > 225 && orientation < 315) {
                    View rotation_advice = findViewById(R.id.rotation_advice);
                    if (rotation_advice != null) {
                        rotation_advice.setTranslationX(-160);
                        rotation_advice.setRotation(90);
                        rotation_advice.setVisibility(View.VISIBLE);
                    }
                } else if (orientation > 0) {
                    View rotation_advice = findViewById(R.id.rotation_advice);
                    if (rotation_advice != null) {
                        rotation_advice.setVisibility(View.GONE);
                    }
                }
            }
        };

        // A picture path extra means a capture already exists, as in the intent built by the login
        // callback in onCaptureSuccess, so no camera is needed.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(BUNDLE_PICTURE_PATH)) {
            // si se envió con una imagen ya capturada
            prepareAndSendPostCreationRequest(intent.getExtras().getString(BUNDLE_PICTURE_PATH));
        } else {
            // Permissions are requested at once, except on M and above when launched from
            // onboarding. In that case the onboarding screen runs first, and StartSellingEvent
            // requests them later. Below M the condition is always true.
            if (
                    intent == null
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && intent != null && !intent.hasExtra(BUNDLE_ONBOARDING_LAUNCH))
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    ) {
                requestCameraPermissions(); // En M+ solo si no viene de onboarding
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops orientation callbacks and hides the hint while paused; onPostResume enables the
        // callbacks again.
        orientationEventListener.disable();
        View rotationAdvice = findViewById(R.id.rotation_advice);
        if (rotationAdvice != null) {
            rotationAdvice.setVisibility(View.GONE);
        }
    }

    /**
     * On M and above, it asks for both permissions if either is missing and leaves the flag to
     * onRequestPermissionsResult. Otherwise, or below M where permissions are granted at install
     * time, it marks the camera as ready for the next onPostResume.
     */
    public void requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Check Permissions Now
                requestPermissions(new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA
                );
            } else {
                pendingCameraAfterPermissions = true;
            }
        } else {
            pendingCameraAfterPermissions = true;
        }
    }

    /**
     *  dispara el onboarding o la camara dependiendo de si
     *  vino del flujo onboarding.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        orientationEventListener.enable();

        // Examples: on M+ from onboarding with no grant yet, the flag is false, so onboarding
        // shows and no camera opens. After the permission dialog grants, the flag is true, so
        // onboarding is skipped and the camera opens. Below M from onboarding, the flag was
        // already set in onCreate, so both the onboarding and camera fragments are added.
        Intent tintent = getIntent();
        if (tintent != null && tintent.hasExtra(BUNDLE_ONBOARDING_LAUNCH)) {
            if (!pendingCameraAfterPermissions || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showOnboardScreen();
            }
        }
        // The flag is reset before opening, so a later resume does not reopen the camera.
        if (pendingCameraAfterPermissions) {
            pendingCameraAfterPermissions = false;
            directPostFromCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Results follow the requested order, storage then camera, so both must be granted. A
            // denial or an empty result ends the activity.
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // The camera is opened by onPostResume, which runs after this callback.
                    pendingCameraAfterPermissions = true;
                } else {
                    Log.e("PostAd", "No se garantizaron los permisos para el manejo de la camara, se sale de la actividad.");
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Creates a new Camera fragment and sets all initial params
     * from the photo path bundle
     */
    public void directPostFromCamera() {
        // The camera fragment gets its arguments from the photo path bundle of CameraImageHandler,
        // plus the onboarding flag when that extra is present, and replaces whatever is in
        // camera_frame under the tag Camera. A failure while building the bundle ends the
        // activity. A failure before that, while creating the handler or fragment, is only logged.
        try {
            CameraImageHandler cih = new CameraImageHandler(NewPostAdActivity.this);
            Fragment camFragment = getCameraFragment();
            Bundle args;
            try {
                args = cih.getPhotoPathBundle();
                if (getIntent() != null && getIntent().hasExtra(BUNDLE_ONBOARDING_LAUNCH))
                    args.putBoolean(BUNDLE_ONBOARDING_LAUNCH, true);
                camFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.camera_frame, camFragment, "Camera").commit();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getClass().getName(), "No se pudo crear el archivo para la foto");
                finish();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "ERROR");
            e.printStackTrace();
        }
    }

    private Fragment getCameraFragment() {
        return new CustomCamLegacyFragment();
    }

    /**
     * Called when a capture starts. Orientation tracking stops and the hint is hidden until retake
     * enables tracking again.
     */
    @Override
    public void onPrecaptureSuccess() {
        orientationEventListener.disable();
        View rotationAdvice = findViewById(R.id.rotation_advice);
        if (rotationAdvice != null) {
            rotationAdvice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowLoadingProgress() {
        // The null check keeps repeated calls from opening a second dialog. The field is never
        // cleared, so one dialog serves the activity's whole lifetime.
        if (mConnectionProgressDialog == null) {
            mConnectionProgressDialog = LoadingProgressDialog.show(NewPostAdActivity.this, null, null, true, false);
            mConnectionProgressDialog.setCancelable(false);
            mConnectionProgressDialog.show();
        }
    }

    /**
     * @param picturePath path de la imagen capturada; se publica o, si no hay sesión, se pasa por el login
     */
    @Override
    public void onCaptureSuccess(final String picturePath) {
        TrackersManager.INSTANCE.trackEvent("postingFunnel2PhotoTakenButton", null);
        if (!TextUtils.isEmpty(picturePath))
            Log.e("Camara", "todo piola, path: " + picturePath);
        else
            Log.e("Camara", "no pude recuperar el filePath");
        // Runs after a later login. It starts a fresh instance of this activity with the picture
        // path and the just-registered flag, so that instance's onCreate posts the picture
        // directly.
        OnLoginCompletedCallback onLoginCompletedCallback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                TrackersManager.INSTANCE.trackEvent("postingFunnel3Register", null);
                Intent intent = new Intent(NewPostAdActivity.this, NewPostAdActivity.class);
                intent.putExtra(BUNDLE_PICTURE_PATH, picturePath);
                intent.putExtra(BUNDLE_JUST_REGISTERED, true);
                startActivity(intent);
            }
        };
        // Without a session, the callback is handed to the login manager and this instance
        // finishes, so the relaunched instance posts the picture instead.
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(onLoginCompletedCallback);
            // finish y pushear a login
            Intent intent = new Intent(this, RalmetoLoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            prepareAndSendPostCreationRequest(picturePath);
        }
    }

    @Override
    public void onCaptureFailed() {
        Log.e("Camara", "Error");
        finish();
    }

    @Override
    public void retake(final Fragment dialog) {
        Log.d("Camara", "Retake");
        TrackersManager.INSTANCE.trackEvent("postingFunnel2PhotoTakenButton", null);
        FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
        fragTrans.detach(dialog);
        fragTrans.attach(dialog);
        fragTrans.commit();
        orientationEventListener.enable();
    }

    @Override
    public void switchCamera(boolean isFront) {
        Log.d("Camara", "SwitchCamera");
        // Rebuilds the camera fragment like directPostFromCamera, but also stores isFront under
        // the useCamera key. On a bundle failure it returns before any transaction is committed.
        try {
            CameraImageHandler cih = new CameraImageHandler(NewPostAdActivity.this);
            Fragment camFragment = getCameraFragment();
            Bundle args;
            try {
                args = cih.getPhotoPathBundle();
                args.putBoolean(getCameraIdBundleString(), isFront);
                if (getIntent() != null && getIntent().hasExtra(BUNDLE_ONBOARDING_LAUNCH))
                    args.putBoolean(BUNDLE_ONBOARDING_LAUNCH, true);
                camFragment.setArguments(args);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getClass().getName(), "No se pudo crear el archivo para la foto");
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.camera_frame, camFragment, "Camera").commit();
        } catch (Exception e) {
            Log.e(getClass().getName(), "ERROR");
            e.printStackTrace();
        }
    }

    @Override
    public String getCameraIdBundleString() {
        return "useCamera";
    }

    /**
     * Obtiene todos los parametros necesarios para crear el post y llama la request que lo envia.
     *
     * @param picturePath path to picture to be uploaded
     */
    private void prepareAndSendPostCreationRequest(final String picturePath) {
        // obtener parametros
        String geoGoogle = PreferencesManager.INSTANCE.read().getString("geoGoogle", getDefaultGeoGoogle());
        // Missing preferences fall back to an empty geoGoogle and the country ES. An empty
        // geoGoogle is only logged and is still sent.
        String currentCountry = PreferencesManager.INSTANCE.read().getString("currentCountry", "ES");
        if (geoGoogle == null || geoGoogle.isEmpty()) Log.d("PostAd", "No se pudo obtener GeoGoogle");
        final Map<String, String> itemParams = new HashMap<>();
        itemParams.put("geoGoogle", geoGoogle);
        itemParams.put("country", currentCountry);
        // stripeEnabled is sent only when the EscrowVisibility preference is true; otherwise the
        // key is absent.
        if (PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false)) {
            itemParams.put("stripeEnabled", "true");
        }
        // armar el hashmap que se enviará en background task
        // para evitar ANR
        new AsyncTask<Map<String, String>, Void, Map<String, String>>() {
            // The base64 image encoding runs off the main thread. The same map comes back with
            // image1 added and is sent from onPostExecute on the main thread.
            @Override
            protected Map<String, String> doInBackground(Map<String, String>... params) {
                return attachImageToPostParams(params[0]);
            }

            @Override
            protected void onPostExecute(Map<String, String> parameters) {
                sendPostCreationRequest(parameters);
            }

            public Map<String, String> attachImageToPostParams(Map<String, String> parameters) {
                parameters.put("image1",
                        BitmapLoader.INSTANCE.imageToBase64(picturePath)
                );
                return parameters;
            }
        }.execute(itemParams);

    }

    /**
     * Default used when no geoGoogle preference is stored.
     */
    private String getDefaultGeoGoogle() {
        return "";
    }

    private void sendPostCreationRequest(final Map<String, String> parameters) {
        // Computed before the request is sent. It is true only when the user has no items and the
        // first post was never tracked in these preferences.
        final boolean isFirstItem = RalmetoLoginManager.INSTANCE.getUser().getItemsCount() == 0 && !PreferencesManager.INSTANCE.read().getBoolean(PREF_ALREADY_DID_FIRST_POST, false);

        // enviar el request
        new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getItemsUrl(), parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On a JSONException itemId stays null, and the tracking below still runs with a
                // null content id.
                String itemId = null;
                try {
                    // si se publico el item recibimos un JSON con su id
                    itemId = response.getString("id");
                    // Subscribers learn the new item id; the error path posts the same event with
                    // null.
                    EventBus.getDefault().post(new ItemPublishedEvent(itemId));
                    Log.e("postad", "Item publicado con id " + itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // tracking
                Bundle params = new Bundle();
                params.putInt("fb_success", 1);
                params.putString("fb_content_id", itemId);
                Log.d(NewPostAdActivity.class.getSimpleName(), "Completed Tutorial");
                FacebookTracker.getLogger().logEvent("fb_mobile_tutorial_completion", params);
                // Setting the preference makes this branch run only once, even if the server item
                // count is still zero on the next post.
                if (isFirstItem) {
                    FacebookTracker.getLogger().logEvent("fb_mobile_level_achieved");
                    PreferencesManager.INSTANCE.edit().putBoolean(PREF_ALREADY_DID_FIRST_POST, true).apply();
                    Log.d(NewPostAdActivity.class.getSimpleName(), "First post tracked");
                }
                // tracking

                Map<String, String> trackingParameters = new HashMap<>();
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date now = new Date();
                trackingParameters.put("post_item_id_last", itemId);
                trackingParameters.put("date_post_item_last", dateFormat.format(now));

                // The funnel upload event fires only for a post made right after registration by a
                // user with no items.
                if (getIntent().hasExtra(NewPostAdActivity.BUNDLE_JUST_REGISTERED) && RalmetoLoginManager.INSTANCE.getUser().getItemsCount() == 0) {
                    TrackersManager.INSTANCE.trackEvent("postingFunnel4PhotoUpload", null);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, an event with a null id is posted and the activity ends.
                Log.e("postad", "Error al tratar de publicar item");
                EventBus.getDefault().post(new ItemPublishedEvent(null));
                finish();
            }
        }).enqueue();

        // Dismissing the dialog and showing congrats happen right after enqueue, not after the
        // response arrives. Any exception from dismissing, such as when no dialog was ever shown,
        // is caught, so the congrats screen still appears.
        try {
            // intentar parar el loading
            mConnectionProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mostrar congrats
        showCongratsScreen();

    }

    private void showCongratsScreen() {

        // A value of 0 clears the system UI visibility flags, so the status and navigation bars
        // show again over the congrats screen.
        getWindow().getDecorView().setSystemUiVisibility(0);

        Bundle args = new Bundle();
        try {
            mCongratsFragment.setArguments(args);
            // commitNowAllowingStateLoss because this can run from onPostExecute after the activity
            // has saved its state, and the screen must be listening for the post's id before its
            // answer is handled.
            getSupportFragmentManager().beginTransaction().replace(R.id.congrats_frame, mCongratsFragment, "Congrats").commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void showOnboardScreen() {
        // Same reset of system UI flags before the onboarding fragment replaces onboard_frame.
        getWindow().getDecorView().setSystemUiVisibility(0);
        PostOnboardFragment poFragment = new PostOnboardFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.onboard_frame, poFragment, "Onboard").commit();
    }

    /**
     * Opens the thank-you screen, adding the post id only when one is given, and ends this
     * activity.
     */
    public void showThankYouScreen(@Nullable String postId) {
        Intent i = new Intent(NewPostAdActivity.this, ThankYouAfterPosting2Activity.class);
        if (postId != null) {
            i.putExtra(BUNDLE_POST_ID, postId);
        }
        startActivity(i);
        finish();
    }

    /**
     * The onboarding start-selling action leads to the permission request, and from there to the
     * camera on the next onPostResume.
     */
    @Subscribe
    public void onEvent(PostOnboardFragment.StartSellingEvent startSellingEvent) {
        requestCameraPermissions();
    }
}
