/*
 * Collects an ad's data across three stage fragments in a pager that cannot be swiped, merging
 * each stage's gathered Bundle into postDataCollector as the user moves forward. On the last stage
 * it either hands an edit to ItemEditionService or publishes a new item, first sending an
 * anonymous user to login and resuming through a callback. Publishing builds a String map of form
 * params, base64-encodes the images on a background thread and sends a POST through RequestBuilder
 * while a notification shows progress. The static response and error listeners replace that same
 * notification and post an ItemPublishedEvent, and the error one adds a retry action that carries
 * a copy of the collected data. When launched with retry data, the activity skips the UI and posts
 * at once.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.PostAdOfferDownStagesAdapter;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.constants.CurrencyConstants;
import com.ralmeto.adoosapp.events.ItemPublishedEvent;
import com.ralmeto.adoosapp.fragments.PostAdStage2Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage3Fragment;
import com.ralmeto.adoosapp.fragments.PostAdStage4Fragment;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.interfaces.PostAdFragmentState;
import com.ralmeto.adoosapp.models.ImageHolder;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.services.ItemEditionService;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sbrukhanda.fragmentviewpager.FragmentViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAdActivity extends TrackedActivity {
    /**
     * Preference flag set once the first successful publish has been tracked, so the first-post
     * event is not logged again while the flag is stored.
     */
    public static final String PREF_ALREADY_DID_FIRST_POST = "firstPost";

    /**
     * Keys under which postDataCollector holds the ad fields; getCreationParams reads them back,
     * so whatever fills the collector must use these same keys.
     */
    public static final String BUNDLE_PRICE = "price",
            BUNDLE_COUNTRY = "country",
            BUNDLE_DESCRIPTION = "description",
            BUNDLE_SHARE_ON_FB = "shareFacebook",
            BUNDLE_GEOGOOGLE = "geoGoogle",
            BUNDLE_LATITUDE = "latitude",
            BUNDLE_LONGITUDE = "longitude",
            BUNDLE_CURRENCY = "currency",
            BUNDLE_TITLE = "title",
            BUNDLE_VERTICAL_ATTRIBUTES = "verticalAttributes",
            BUNDLE_RETRY_DATA = "retry data",
            BUNDLE_TAXONOMY_ID = "taxonomyID",
            BUNDLE_THUMBNAILS_PATHS = "thumbnails",
            BUNDLE_IS_POST_WITHOUT_IMAGES = "isWithoutImages",
            BUNDLE_MICUSED = "micused",
            BUNDLE_PASTEDTEXT = "pastedText",
            BUNDLE_ITEM_FOR_EDITION = "itemForEdition";

    /**
     * Set only when the launching Intent carries BUNDLE_ITEM_FOR_EDITION; onEditionDone reads its
     * id, so it is non-null whenever isEditionMode is true.
     */
    private Item itemForEdition;
    private boolean isPostWithoutImages;

    /**
     * Stays null until a subscribed ItemPublishedEvent with a non-null id arrives.
     */
    private String postId;
    /**
     * The stage currently shown; goToNextStage and backToPreviousStage keep it in step with the
     * pager's current page, and processState checks its type to decide what leaving it does.
     */
    private PostAdFragmentState stateFragment;
    private FragmentViewPager pager;
    private List<PostAdFragmentState> stages = new ArrayList<>();
    /**
     * Every stage's data is merged in with putAll, so a key gathered later overwrites the same key
     * from an earlier stage or from the launch Intent.
     */
    private Bundle postDataCollector = new Bundle();
    private boolean isSharePending = false;
    private boolean isEditionMode = false;


    private static final String ANDROID_CHANNEL_ID = "com.ralmeto.adoosapp.channel.POST";
    private NotificationManager mNotifyManager;
    /**
     * Progress, success and error notifications all use this one id, so each replaces the previous
     * one instead of stacking.
     */
    public static int NOTIF_ID = 10;
    private NotificationCompat.Builder mBuilder;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retry path: the Bundle from a failed upload is posted straight away, with no layout or
        // pager set up, and post() finishes the activity.
        if (getIntent().hasExtra(BUNDLE_RETRY_DATA)) {
            postDataCollector.putAll(getIntent().getBundleExtra(BUNDLE_RETRY_DATA));
            Toast.makeText(this,"Retrying upload*",Toast.LENGTH_SHORT).show();
            post();

        } else {
            setContentView(R.layout.activity_postad_offerdown);

            Bundle thumbnailsBundle = new Bundle();

            isPostWithoutImages = getIntent().getBooleanExtra(BUNDLE_IS_POST_WITHOUT_IMAGES, false);
            thumbnailsBundle.putBoolean(BUNDLE_IS_POST_WITHOUT_IMAGES, isPostWithoutImages);
            if (!isPostWithoutImages) {
                thumbnailsBundle.putStringArrayList(BUNDLE_THUMBNAILS_PATHS, getIntent().getStringArrayListExtra(BUNDLE_THUMBNAILS_PATHS));
            }

            // Only a taxonomy id other than 1 is stored; with 1 or a missing extra the key is left
            // out and getCreationParams falls back to "1" anyway. Example: extra 7 gives "7", a
            // missing extra gives "1".
            if (getIntent().getIntExtra(BUNDLE_TAXONOMY_ID, 1) != 1) {
                thumbnailsBundle.putInt(BUNDLE_TAXONOMY_ID, getIntent().getIntExtra(BUNDLE_TAXONOMY_ID, 1));
            }
            postDataCollector.putAll(thumbnailsBundle);

            // Page index equals list index, which goToNextStage and backToPreviousStage rely on
            // when picking stateFragment.
            stages.add(new PostAdStage2Fragment());
            stages.add(new PostAdStage3Fragment());
            stages.add(new PostAdStage4Fragment());

            stateFragment = stages.get(0);

            pager = (FragmentViewPager) findViewById(R.id.stages_pager);
            // With swiping off, pages change only through goToNextStage and backToPreviousStage,
            // which keep stateFragment and the collected data matched to the visible page.
            pager.setPagingEnabled(false);
            pager.setAdapter(new PostAdOfferDownStagesAdapter(getSupportFragmentManager(), stages));
            // A limit of size minus one (2 here) keeps all three stage fragments alive, so their
            // views and entered values survive moving back and forth.
            pager.setOffscreenPageLimit(stages.size() - 1);

            if (getIntent().hasExtra(BUNDLE_ITEM_FOR_EDITION)) {
                isEditionMode = true;
                itemForEdition = (Item) getIntent().getSerializableExtra(BUNDLE_ITEM_FOR_EDITION);
            }

            setListeners();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back one stage instead of closing while past the first page.
        if (pager.getCurrentItem() > 0) {
            backToPreviousStage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboard();
    }

    public boolean isEditionMode() {
        return isEditionMode;
    }

    public Item getItemForEdition() {
        return itemForEdition;
    }

    private void setListeners() {
    }

    @Override
    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException npe) {
            // No view has focus
        }
    }

    public void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Does nothing unless the current stage reports its mandatory data filled in. The stage's data
     * is merged and processState run before moving, so on the last page, where there is no next
     * page, publishing or editing is the only effect.
     */
    public void goToNextStage() {
        if (stateFragment.isMandatoryDataFulfilled()) {
            postDataCollector.putAll(stateFragment.gatherData());
            processState();
            int nextPage = (pager.getCurrentItem()) + 1;
            if (nextPage < pager.getAdapter().getCount()) {
                pager.setCurrentItem(nextPage);
                // loadData is called only when moving forward, after stateFragment points at the
                // new page.
                stateFragment = stages.get(nextPage);
                stateFragment.loadData();
            }
        }
    }

    /**
     * Going back only changes the page and stateFragment; data already gathered stays in
     * postDataCollector and is overwritten when that stage is passed again.
     */
    public void backToPreviousStage() {
        int nextPage = (pager.getCurrentItem()) - 1;
        if (nextPage >= 0) {
            pager.setCurrentItem(nextPage);
            stateFragment = stages.get(nextPage);
        }
    }

    /**
     * Handles ItemPublishedEvent: a null id, as PostErrorListener posts, shows an error toast;
     * otherwise the id is kept in postId.
     */
    @Subscribe
    public void setPostID(ItemPublishedEvent event) {
        if (event.postId == null)
            Toast.makeText(this, "*Error, please try again*", Toast.LENGTH_LONG).show();
        else {
            postId = event.postId;
            if (isSharePending) {
                isSharePending = false;
            }

        }
    }

    /**
     * An anonymous user gets a stored login callback and the login screen shown as a dialog; when
     * that callback is invoked it tracks the register-and-post funnel step and runs post(). A
     * logged-in user posts at once.
     */
    private void onPostingDone() {
        final OnLoginCompletedCallback loginCallback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                TrackersManager.INSTANCE.trackEvent("postFunnel7RegisterAndPost", null);
                PostAdActivity.this.post();
            }
        };
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(loginCallback);

            Intent intent = new Intent(this, RalmetoLoginActivity.class);
            intent.putExtra("showAsDialog", true);
            intent.putExtra("fromPublisher", true);
            intent.putExtra("message", getString(R.string.MEGRYK));

            startActivity(intent);
            // Zero animations so the login dialog appears over this screen without a transition.
            overridePendingTransition(0, 0);

        } else {
            post();
        }
    }

    /**
     * getCreationParams runs now on the main thread, so the request uses the data collected at
     * this moment. The upload then continues in the task and the listeners while the activity
     * moves on and finishes, which is why progress and results are reported through notifications
     * and the event bus.
     */
    private void post() {
        new PostImagesDecodingTask(PhotosPostAdManager.getInstance().getImages())
                .execute(getCreationParams());

        goToAfterPostActivity();
        finish();
    }

    /**
     * The price is formatted from the collected price and currency. postId is whatever has been
     * stored so far, null unless an ItemPublishedEvent with an id was handled before this point.
     */
    private void goToAfterPostActivity() {
        Intent intent = new Intent(this, AfterPostActivity.class);
        intent.putExtra("price",
                CurrencyConstants.formatPrice(postDataCollector.getString(BUNDLE_PRICE), postDataCollector.getString(BUNDLE_CURRENCY)));
        intent.putExtra("title", postDataCollector.getString(BUNDLE_TITLE));
        intent.putExtra("postId", postId);

        startActivity(intent);
    }

    /**
     * Passes the item's id, the same params used for creation and the thumbnail paths to
     * ItemEditionService. The cast holds because getCreationParams always returns a HashMap, which
     * is Serializable. The caller gets RESULT_OK immediately, before the service runs.
     */
    private void onEditionDone() {
        Intent serviceIntent = new Intent(this, ItemEditionService.class);
        serviceIntent.putExtra("itemId", itemForEdition.getLongID());
        serviceIntent.putExtra("params", (HashMap<String, String>) getCreationParams());
        serviceIntent.putStringArrayListExtra("thumbnails", postDataCollector.getStringArrayList(BUNDLE_THUMBNAILS_PATHS));

        startService(serviceIntent);

        Toast.makeText(this, "*Updating item...*", Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Runs for the stage being left. Stage 2 does nothing and stage 3 only hides the keyboard.
     * Stage 4 is the final step: edition mode updates without checking connectivity, no connection
     * only shows a toast and leaves the user on the stage, and otherwise posting starts.
     */
    private void processState() {
        if (stateFragment instanceof PostAdStage3Fragment) {
            hideKeyboard();
        } else if (stateFragment instanceof PostAdStage4Fragment) {
            if (isEditionMode()) {
                onEditionDone();
            } else if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
                Toast.makeText(this, getString(R.string.MKUVV2), Toast.LENGTH_LONG).show();
            } else {
                // This funnel step is tracked only for users who are not yet logged in.
                if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    TrackersManager.INSTANCE.trackEvent("postFunnel6ButtonPost", null);
                }

                onPostingDone();
            }
        }
    }

    /**
     * Builds the String form params for both creation and edition. Strings missing from the Bundle
     * become null values; taxonomy defaults to "1" and shareFacebook to "false". Vertical
     * attributes and extra data are nested as JSON strings, e.g. {color=red} becomes fields =
     * {"color":"red"}.
     */
    private Map<String, String> getCreationParams() {
        Map<String, String> params = new HashMap<>();
        params.put("title", postDataCollector.getString(BUNDLE_TITLE));

        SharedPreferences sharedPreferences = PreferencesManager.INSTANCE.read();
        boolean activateEscrow = sharedPreferences.getBoolean("EscrowVisibility", false);
        // stripeEnabled is added only when the stored EscrowVisibility flag is true; otherwise the
        // key is absent rather than "false".
        if (activateEscrow) {
            params.put("stripeEnabled", "true");
        }

        params.put("taxonomyID", String.valueOf(postDataCollector.getInt(BUNDLE_TAXONOMY_ID, 1)));
        params.put("description", postDataCollector.getString(BUNDLE_DESCRIPTION));
        params.put("price", postDataCollector.getString(BUNDLE_PRICE));
        params.put("currency", postDataCollector.getString(BUNDLE_CURRENCY));
        params.put("shareFacebook", String.valueOf(postDataCollector.getBoolean(BUNDLE_SHARE_ON_FB)));
        params.put("geoGoogle", postDataCollector.getString(BUNDLE_GEOGOOGLE));

        HashMap<String, String> verticalAttributes = (HashMap<String, String>) postDataCollector.getSerializable(BUNDLE_VERTICAL_ATTRIBUTES);
        if (verticalAttributes != null) {
            params.put("fields", new Gson().toJson(verticalAttributes));
        }


        params.put("postData", new Gson().toJson(getExtraPostData(postDataCollector)));

        return params;
    }

    /**
     * Always includes source "AND" and the locale. dictation and textpaste are set to "1" only
     * when their flags are true, advertisingID only when a non-empty id is stored, and version is
     * left out if the package lookup fails.
     */
    private HashMap<String, String> getExtraPostData(Bundle bundle) {
        HashMap<String, String> extraData = new HashMap<>();

        extraData.put("source", "AND");

        if (bundle.getBoolean(BUNDLE_MICUSED, false)) {
            extraData.put("dictation", "1");
        }

        if (bundle.getBoolean(BUNDLE_PASTEDTEXT, false)) {
            extraData.put("textpaste", "1");
        }

        String advertisingId = PreferencesManager.INSTANCE.read().getString("advID", "");
        if (!advertisingId.isEmpty()) {
            extraData.put("advertisingID", advertisingId);
        }

        // Locale.toString gives forms such as "en_US".
        extraData.put("locale", Locale.getDefault().toString());

        try {
            extraData.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return extraData;
    }

    public Bundle getPostDataCollected() {
        return postDataCollector;
    }

    /**
     * Encodes the images in doInBackground, then sends the request from onPostExecute on the main
     * thread. As an inner class it reads isPostWithoutImages and calls sendPostCreationRequest on
     * the activity that created it.
     */
    private class PostImagesDecodingTask extends AsyncTask<Map<String, String>, Void, Map<String, String>> {

        private List<ImageHolder> holders;

        public PostImagesDecodingTask(List<ImageHolder> holders) {
            this.holders = holders;
        }

        @Override
        protected Map<String, String> doInBackground(Map<String, String>... params) {
            return attachImageToPostParams(params[0]);

        }

        @Override
        protected void onPostExecute(Map<String, String> params) {
            sendPostCreationRequest(params);
        }

        /**
         * The passed map is changed in place and returned. Keys are 1-based in list order, so
         * three holders give image1, image2 and image3. A post without images returns the map
         * unchanged.
         */
        public Map<String, String> attachImageToPostParams(Map<String, String> params) {
            if (!isPostWithoutImages) {
                for (int i = 0; i < holders.size(); i++) {
                    final String base64Image = holders.get(i).toBase64();
                    final String imageKey = "image" + (i + 1);
                    params.put(imageKey, base64Image);
                }
            }
            return params;
        }
    }

    /**
     * Shows an ongoing, indeterminate progress notification under NOTIF_ID, then enqueues the POST
     * to the items URL. The response listener gets the tracking copy of the params, and the error
     * listener gets its own copy of the collected data.
     */
    private void sendPostCreationRequest(Map<String, String> params) {

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = getNotificationBuilder();
        mBuilder.setProgress(0, 0, true);
        mNotifyManager.notify(NOTIF_ID, mBuilder.build());

        new RequestBuilder(
                Request.Method.POST,
                RalmetoUrls.INSTANCE.getItemsUrl(),
                params,
                new PostResponseListener(getTrackingParams(params)),
                new PostErrorListener(postDataCollector)
        ).enqueue();
    }

    /**
     * Copies the params so country goes only to tracking and not into the request body.
     */
    private Map<String, String> getTrackingParams(Map<String, String> params) {
        Map<String, String> trackingParams = new HashMap<>(params);
        trackingParams.put("country", postDataCollector.getString(BUNDLE_COUNTRY));
        return trackingParams;
    }

    /**
     * Static, so it keeps no reference to the activity. It takes a shallow copy of the collected
     * data when built, so later changes to the activity's Bundle do not alter the retry payload.
     */
    private static class PostErrorListener implements Response.ErrorListener {

        private Bundle postDataCollector = new Bundle();

        public PostErrorListener(Bundle persistedState) {
            this.postDataCollector.putAll(persistedState);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

            NotificationCompat.Builder errorBuilder = getNotificationBuilder();

            Intent retryIntent = new Intent(RalmetoApplication.getContext(), RetryPostUploadActivity.class);
            retryIntent.putExtra("post data", postDataCollector);

            // Request code 0 with FLAG_UPDATE_CURRENT makes a later failure replace the extras of
            // the existing pending intent, so the retry action carries the most recent failed
            // post's data.
            PendingIntent pendingIntent = PendingIntent.getActivity(RalmetoApplication.getContext(), 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action notifAction = new NotificationCompat.Action.Builder(R.drawable.icon_clock, "Retry*", pendingIntent).build();

            // Reusing NOTIF_ID replaces the progress notification; the spinner stops and the
            // notification becomes dismissible.
            errorBuilder
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setContentText("Error while uploading*")
                    .addAction(notifAction);
            NotificationManager notificationManager = (NotificationManager) RalmetoApplication.getContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIF_ID, errorBuilder.build());

            Log.e("postad", "Error al tratar de publicar item");
            // A null id signals failure to subscribers such as setPostID.
            EventBus.getDefault().post(new ItemPublishedEvent(null));
        }
    }

    /**
     * Holds the tracking params, which are the request params plus country.
     */
    private static class PostResponseListener implements Response.Listener<JSONObject> {

        private Map<String, String> params;

        public PostResponseListener(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {

            // Replaces the progress notification under the same id with a dismissible success
            // message.
            NotificationCompat.Builder successBuilder = getNotificationBuilder()
                    .setOngoing(false)
                    .setContentText("Successful upload*")
                    .setProgress(0, 0, false);
            NotificationManager notificationManager = (NotificationManager) RalmetoApplication.getContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIF_ID, successBuilder.build());


            // If the response has no "id", getString throws, no event is posted and postId stays
            // null for the tracking below, which still runs.
            String postId = null;
            try {
                postId = jsonObject.getString("id");
                EventBus.getDefault().post(new ItemPublishedEvent(postId));
                Log.e("postad", "Item publicado con id " + postId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only these five fields go to analytics; the images and description in the tracking
            // copy are left out.
            Map<String, String> params = new HashMap<>();
            params.put("title", this.params.get("title"));
            params.put("taxonomyID", this.params.get("taxonomyID"));
            params.put("price", this.params.get("price"));
            params.put("currency", this.params.get("currency"));
            params.put("country", this.params.get("country"));

            TrackersManager.INSTANCE.trackEvent("post_new", params);

            Bundle parameters = new Bundle();
            parameters.putInt("fb_success", 1);
            parameters.putString("fb_content_id", postId);

            Log.d(PostAdActivity.class.getSimpleName(), "Completed Tutorial");
            FacebookTracker.getLogger().logEvent("fb_mobile_tutorial_completion", parameters);


            // Counts as a first post only when the user has no items and the flag is unset;
            // storing the flag afterwards keeps later posts from logging the event.
            boolean isFirstPost = RalmetoLoginManager.INSTANCE.getUser().getItemsCount() == 0 && !PreferencesManager.INSTANCE.read().getBoolean(PREF_ALREADY_DID_FIRST_POST, false);

            if (isFirstPost) {
                FacebookTracker.getLogger().logEvent("fb_mobile_level_achieved");
                PreferencesManager.INSTANCE.edit().putBoolean(PREF_ALREADY_DID_FIRST_POST, true).apply();
                Log.d(PostAdActivity.class.getSimpleName(), "First post tracked");
            }

        }
    }

    /**
     * Static so the static listeners can use it. On API 26 and later it registers the
     * low-importance channel on every call; creating a channel that already exists does not change
     * its importance. The builder starts as an ongoing upload notification, and callers override
     * the text, progress and ongoing state.
     */
    private static NotificationCompat.Builder getNotificationBuilder() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, "Post channel", importance);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) RalmetoApplication.getContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        return new NotificationCompat.Builder(RalmetoApplication.getContext(), ANDROID_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_ralmeto_negativo)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setVibrate(new long[]{0L})
                .setContentTitle("Posting item*")
                .setContentText("Uploading in progress*");
    }
}
