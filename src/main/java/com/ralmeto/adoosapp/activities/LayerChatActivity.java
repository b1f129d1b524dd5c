/*
 * Runs one chat screen: it finds a Layer conversation by the id passed in the intent, shows its
 * messages under a header with the ad and the other party, and sends text, photos and locations.
 * Every text message is posted to the backend conversation endpoint. While the backend reports
 * moderation as on, which is the default, text skips Layer after the backend accepts it and is
 * stored as a pending message. That pending message is shown after the Layer messages until a
 * Layer message with the same text appears. Layer change events, upload progress and
 * authentication events all rebuild the shared messages list on the main thread and mark incoming
 * messages as read. Block, report, call and item requests go through Volley, and their listeners
 * hold the activity only through a WeakReference where they need it.
 */
package com.ralmeto.adoosapp.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.LayerChatAdapter;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.chatLayer.RalmetoLayerAuthenticationListener;
import com.ralmeto.adoosapp.constants.ReportConstants;
import com.ralmeto.adoosapp.fragments.CallUserDialog;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.helpers.MenuTint;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.receivers.LayerPushReceiver;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.BadgeUtils;
import com.ralmeto.adoosapp.utils.CameraImageHandler;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.ralmeto.adoosapp.utils.LetterAvatar;
import com.ralmeto.adoosapp.utils.PhoneVerificationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.views.SoftKeyboardHandlerLinearLayout;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerProgressListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Identity;
import com.layer.sdk.messaging.LayerObject;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.messaging.PushNotificationPayload;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LayerChangeEventListener so the Layer client calls onChangeEvent. The listener is
 * registered in onStart and removed in onStop, so changes arriving while the activity is stopped
 * are not seen; the next onStart reloads the list instead.
 */
public class LayerChatActivity extends TrackedActivity implements LayerChangeEventListener {
    private static final String TAG = "LayerChat";
    /**
     * Intent extra key for the Layer conversation id. onCreate resolves the conversation and its
     * thread only when this extra is present.
     */
    public static final String CONVERSATION_ID = "conversation_id";
    /**
     * Besides the Layer lookup, this id keys the stored pending messages, the push receiver's
     * running-conversation filter and the push data attached to outgoing messages.
     */
    private String conversationId;
    /**
     * Stays null until getConversation finds a match. The send methods, reportUser and
     * onChangeEvent all check it before use.
     */
    private Conversation conversation;
    /**
     * Built from the conversation in loadMessageThread. Its message id forms the URL of every
     * backend conversation request (moderation, send, markread, block, report), so those calls
     * need it to be set first.
     */
    private MessageThread messageThread;
    /**
     * Null until loadMessageThread runs, and it may stay null. blockUser, unblockUser and
     * reportUser check for null before building a URL from its id.
     */
    private User otherUser;
    private LayerChatAdapter adapter;
    private RalmetoItem item;
    /**
     * The same list object is handed to the adapter. reloadMessages clears and refills it in
     * place, while loadMessagesFromConversation replaces the reference and must hand the new list
     * to the adapter.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Holds at most one status snackbar, and null means none is showing. checkLayerConnection
     * creates a snackbar only when this is null; onLayerAuth and onConnectionRestored dismiss it
     * and reset it to null.
     */
    private Snackbar mSnackbar;
    /**
     * Starts as true, so until the moderation response arrives, text goes only to the backend and
     * is then shown as a local pending message. The attach menu item also stays hidden until then.
     */
    private Boolean moderation = true;
    private ListView myListView;
    /**
     * Top padding in raw pixels (setPadding takes pixels), applied while the block/report bar is
     * shown so it does not cover the first message.
     */
    private final int MESSAGES_LIST_TOP_PADDING = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        if (savedInstanceState != null) {
            picturePath = savedInstanceState.getString("picturePath");
        }

        // otherUser is still null at this point; loadMessageThread passes the resolved user to the
        // adapter later through setOtherUser.
        adapter = new LayerChatAdapter(this, messages, otherUser);
        myListView = (ListView) findViewById(R.id.chat_message_list);
        myListView.setAdapter(adapter);

        prepareAdInfoCrossfadeView();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(CONVERSATION_ID)) {
            conversationId = getIntent().getStringExtra(CONVERSATION_ID);
            initializeConversation();
            // Runs after initializeConversation because it reads messageThread. When the
            // conversation was not found, trackChat does nothing, since conversation is still
            // null.
            trackChat();
        }

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.default_chat_wallpaper));
    }

    //-- Ad info layout crossfade setup
    private View chatAdInfo;
    /**
     * The full ad header (chatAdInfo) and the compact one (chatAdInfoLite) are swapped by the
     * crossfade methods. The compact one starts GONE, so the full header is shown first.
     */
    private View chatAdInfoLite;
    private int crossfadeAnimationDuration;

    private void prepareAdInfoCrossfadeView() {
        chatAdInfo = findViewById(R.id.chat_ad_info);
        chatAdInfoLite = findViewById(R.id.chat_ad_info_lite);
        chatAdInfoLite.setVisibility(View.GONE);
        // Uses the platform's short animation duration for both directions of the crossfade.
        crossfadeAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Checks connection before authentication. When the client is disconnected and not connecting,
     * it calls connect. When it is connected but not authenticated, it calls authenticate. In both
     * cases it shows an indefinite snackbar only if none is already showing. While a connection
     * attempt is in progress, neither branch runs.
     */
    private void checkLayerConnection() {
        if (!LayerClientWrapper.INSTANCE.getLayerClient().isConnected() && !LayerClientWrapper.INSTANCE.getLayerClient().isConnecting()) {
            LayerClientWrapper.INSTANCE.getLayerClient().connect();
            if (mSnackbar == null) {
                mSnackbar = Snackbar.make(myListView, "Connecting...*", Snackbar.LENGTH_INDEFINITE);
                mSnackbar.show();
            }
        } else if (!LayerClientWrapper.INSTANCE.getLayerClient().isAuthenticated() && !LayerClientWrapper.INSTANCE.getLayerClient().isConnecting()) {
            LayerClientWrapper.INSTANCE.getLayerClient().authenticate();
            if (mSnackbar == null) {
                mSnackbar = Snackbar.make(myListView, "Authenticating...*", Snackbar.LENGTH_INDEFINITE);
                mSnackbar.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with unregisterEventListener in onStop, so onChangeEvent fires only while the
        // activity is started.
        LayerClientWrapper.INSTANCE.getLayerClient().registerEventListener(this);

        // Loads from a worker thread on every start, so returning from the camera, gallery or
        // location screen also refreshes the list.
        loadMessagesAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checked on each resume, so a client that dropped while the app was in the background
        // starts reconnecting here.
        checkLayerConnection();
        if (conversationId != null) {
            // Tells the push receiver which conversation is on screen; onPause resets it to null.
            // The id is set only when the intent carried one.
            LayerPushReceiver.setRunningConversation(conversationId);
            Log.i(TAG, "A partir de ahora se descartan las notificaciones para la conversación " + conversationId);
        }

        // Brings back the full ad header in case the keyboard had switched to the compact one
        // before the activity was paused.
        adInfoLiteViewCrossfadeOut();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LayerPushReceiver.setRunningConversation(null);
        Log.i(TAG, "Se dejan de descartar las notificaciones para la conversación " + conversationId);
        View attachmentsLayout = findViewById(R.id.attachments_layout);
        // Closes the attachment menu when leaving, so it is not left open when the user returns.
        if (attachmentsLayout.getVisibility() == View.VISIBLE) {
            toggleSendMenu();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        LayerClientWrapper.INSTANCE.getLayerClient().unregisterEventListener(this);
    }

    @Subscribe
    public void onLayerAuth(RalmetoLayerAuthenticationListener.RalmetoLayerAuthenticationEvent event) {
        loadMessagesAsync();

        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }
    }


    /**
     * Runs a synchronous Layer query. When no conversation matches, it leaves through
     * onBackPressed. Otherwise loadMessageThread must run first, because getModeration and
     * loadPost read messageThread. setListeners runs last, so the send and attach buttons are
     * wired only for a found conversation.
     */
    private void initializeConversation() {
        getConversation(conversationId);

        if (conversation == null) {
            onBackPressed();
        } else {
            loadMessageThread();

            getModeration();

            loadPost();

            setListeners();
        }
    }

    /**
     * Starts a plain Thread so that the Layer query in loadMessagesFromConversation runs off the
     * main thread. The UI changes are posted back with runOnUiThread.
     */
    private void loadMessagesAsync() {
        Thread thread = new Thread() {
            public void run() {
                loadMessagesFromConversation();
            }
        };
        thread.start();
    }

    /**
     * Wires the send, camera and attachment buttons, a text watcher and the keyboard listener. The
     * gallery, camera and location options each check connectivity first; on success they start
     * the action and then close the attachment menu.
     */
    private void setListeners() {
        findViewById(R.id.chat_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        findViewById(R.id.chat_camera_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPictureFromCamera();
            }
        });

        EditText msgInputETV = (EditText) findViewById(R.id.chat_input);
        msgInputETV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the camera shortcut while the input has text, so the send button is the
                // only action shown. The moderation response also sets this button's visibility,
                // and whichever runs last decides.
                if (s.length() != 0) {
                    findViewById(R.id.chat_camera_button).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.chat_camera_button).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.chat_send_gallery_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!InternetConnectionManager.INSTANCE.isThereConnection()){
                    Toast.makeText(LayerChatActivity.this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
                } else {
                    uploadPictureFromGallery();
                    toggleSendMenu();
                }
            }
        });
        findViewById(R.id.chat_send_camera_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!InternetConnectionManager.INSTANCE.isThereConnection()){
                    Toast.makeText(LayerChatActivity.this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
                } else {
                    uploadPictureFromCamera();
                    toggleSendMenu();
                }
            }
        });
        findViewById(R.id.chat_send_location_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!InternetConnectionManager.INSTANCE.isThereConnection()){
                    Toast.makeText(LayerChatActivity.this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(LayerChatActivity.this, SelectLocationActivity.class);
                    // The chosen location comes back in onActivityResult under SELECT_LOCATION.
                    startActivityForResult(intent, SELECT_LOCATION);
                    toggleSendMenu();
                }
            }
        });

        SoftKeyboardHandlerLinearLayout keyboardRelativeLayout = (SoftKeyboardHandlerLinearLayout) findViewById(R.id.chat_root_view);
        // Keyboard shown swaps to the compact ad header, keyboard hidden swaps back to the full
        // one.
        keyboardRelativeLayout.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandlerLinearLayout.SoftKeyboardVisibilityChangeListener() {
            @Override
            public void onSoftKeyboardShow() {
                adInfoLiteViewCrossfadeIn();
            }

            @Override
            public void onSoftKeyboardHide() {
                adInfoLiteViewCrossfadeOut();
            }
        });
    }

    private void adInfoLiteViewCrossfadeOut() {
        // Runs only when the full header is not already visible. This makes repeated calls, such
        // as the one in every onResume, do nothing when the full header is already showing.
        if (chatAdInfo.getVisibility() != View.VISIBLE) {
            // Set the content view to 0% opacity but visible, so that it is visible
            // (but fully transparent) during the animation.
            chatAdInfo.setAlpha(0f);
            chatAdInfo.setVisibility(View.VISIBLE);

            // Animate the content view to 100% opacity, and clear any animation
            // listener set on the view.
            chatAdInfo.animate()
                    .alpha(1f)
                    .setDuration(crossfadeAnimationDuration)
                    .setListener(null);

            // Animate the loading view to 0% opacity. After the animation ends,
            // set its visibility to GONE as an optimization step (it won't
            // participate in layout passes, etc.)
            chatAdInfoLite.animate()
                    .alpha(0f)
                    .setDuration(crossfadeAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            chatAdInfoLite.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Has no visibility guard, unlike the reverse crossfade. Each call resets the compact header
     * to alpha 0 and fades it in again.
     */
    private void adInfoLiteViewCrossfadeIn() {
        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        chatAdInfoLite.setAlpha(0f);
        chatAdInfoLite.setVisibility(View.VISIBLE);

        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        chatAdInfoLite.animate()
                .alpha(1f)
                .setDuration(crossfadeAnimationDuration)
                .setListener(null);

        // Animate the loading view to 0% opacity. After the animation ends,
        // set its visibility to GONE as an optimization step (it won't
        // participate in layout passes, etc.)
        chatAdInfo.animate()
                .alpha(0f)
                .setDuration(crossfadeAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        chatAdInfo.setVisibility(View.GONE);
                    }
                });


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View attachmentsLayout = findViewById(R.id.attachments_layout);
        // On finger-up outside the open attachment menu, the menu is closed. The raw screen
        // coordinates are compared with the menu's global visible rect, which uses the same screen
        // space. The event is still passed to super, so the view under the finger also gets the
        // touch.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (attachmentsLayout.getVisibility() == View.VISIBLE) {
                Rect outRect = new Rect();
                attachmentsLayout.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY()))
                    toggleSendMenu();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    ///-- TRACKING
    private void trackChat() {
        // Needs both conversation and messageThread. The item's title, id, photo URL and price are
        // sent with today's date as a yyyy-MM-dd string in the default time zone.
        if (conversation != null) {
            HashMap<String, String> map = new HashMap<>();

            Format format = new SimpleDateFormat("yyyy-MM-dd");
            String todayString = format.format(new Date());

            map.put("date_conversation_last", todayString);
            map.put("item_name_conversation_last", messageThread.getItem().getTitle());
            map.put("item_id_conversationed_last", messageThread.getItem().getLongID());
            map.put("item_image_url_conversation_last", messageThread.getItem().getPhotoUrl());
            map.put("item_price_conversation_last", messageThread.getItem().getPrice());

            TrackersManager.INSTANCE.trackEvent("start_conversation", map);
        }
    }

    /**
     * Called only from SendMessageResponseListener, that is, after the backend accepted the
     * message. Location is included only when sendMessageToApi found a current location and put
     * both keys into params.
     */
    private void trackMessage(String body, Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        map.put("postBaseID", messageThread.getItem().getLongID());
        map.put("messageID", messageThread.getMessageId());
        map.put("body", body);

        if (params.containsKey("latitude") && params.containsKey("longitude")) {
            map.put("latitude", params.get("latitude"));
            map.put("longitude", params.get("longitude"));
        }

        TrackersManager.INSTANCE.trackEvent("message", map);

        Bundle bundle = new Bundle();

        // The Firebase event also carries the AppsFlyer device id, which the TrackersManager event
        // does not.
        bundle.putString("deviceId", AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()));
        bundle.putString("postBaseID", messageThread.getItem().getLongID());
        bundle.putString("messageID", messageThread.getMessageId());
        bundle.putString("body", body);

        if (params.containsKey("latitude") && params.containsKey("longitude")) {
            bundle.putString("latitude", params.get("latitude"));
            bundle.putString("longitude", params.get("longitude"));
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("message", bundle);

        // In moderated mode the just-sent pending message has already been appended to messages
        // before this call, so the check below sees it.
        if (conversationHasBeenConnected()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("activation", "true");
            TrackersManager.INSTANCE.trackEvent("conversation_connect", hashMap);
        }
    }

    private boolean conversationHasBeenConnected() {
        //  True only when the first message is mine and the latest message is my first
        //  reply after the other user's first message.

        final String myID = RalmetoLoginManager.INSTANCE.getUser().getUserNumericID();

        if (messages == null || messages.isEmpty()) {
            return false;
        } else if (myID == null) {
            return false;
        } else if (!(messages.get(0) != null) || !(messages.get(0).getSender() != null) || !(messages.get(0).getSender().getUserId() != null)) {
            return false;
        } else if (!messages.get(0).getSender().getUserId().equals(myID)) {
            return false;
        } else {
            boolean otherMessageWasSent = false;
            boolean userMessageWasReceivedFromOtherUser = false;
            try {
                // Walks the messages in order. Example [me, other, me]: index 1 sets
                // otherMessageWasSent, index 2 sets userMessageWasReceivedFromOtherUser, and the
                // loop ends with true. With [me, other, me, other], index 3 reaches the third
                // branch and returns false. Any null sender or id inside the loop throws a
                // NullPointerException, which is caught and returns false.
                for (int i = 0; i < messages.size(); i++) {
                    if (!otherMessageWasSent && !messages.get(i).getSender().getUserId().equals(myID)) {
                        otherMessageWasSent = true;
                    } else if (otherMessageWasSent && !userMessageWasReceivedFromOtherUser && messages.get(i).getSender().getUserId().equals(myID)) {
                        userMessageWasReceivedFromOtherUser = true;
                    } else if (otherMessageWasSent && userMessageWasReceivedFromOtherUser) {
                        return false;
                    }
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                return false;
            }
        }

        return true;
    }
    ///--

    private void getModeration() {
        // Asks the backend for this conversation's moderation and block state. Until the response
        // arrives, moderation keeps its default of true.
        Response.Listener<JSONObject> listener = new ModerationResponseListener(this);

        Response.ErrorListener errorListener = new ModerationErrorListener();

        String url = RalmetoUrls.INSTANCE.getConversationUrl(messageThread.getMessageId());

        new RequestBuilder(Request.Method.GET,
                url,
                listener,
                errorListener).enqueue();
    }

    /**
     * Holds the activity through a WeakReference, so a pending request does not keep a finished
     * activity in memory; a cleared reference makes the response be ignored.
     */
    private static class ModerationResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public ModerationResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            if (activity == null) return;
            try {
                // moderation is updated only when the key is present. The menu item and the camera
                // button are changed only when onPrepareOptionsMenu has already set
                // encloseMenuItem. Otherwise onPrepareOptionsMenu applies the new value when it
                // runs.
                if (response.has("moderation")) {
                    activity.moderation = response.getBoolean("moderation");

                    if (activity.encloseMenuItem != null) {
                        if (!activity.moderation) {
                            activity.encloseMenuItem.setVisible(true);
                            activity.findViewById(R.id.chat_camera_button).setVisibility(View.VISIBLE);
                        } else {
                            activity.encloseMenuItem.setVisible(false);
                            activity.findViewById(R.id.chat_camera_button).setVisibility(View.GONE);
                        }
                    }
                }

                if (response.has("blocked")) {
                    // A blocked conversation disables the input and shows the unblock overlay. The
                    // attach item is hidden even when moderation is off.
                    if (response.getBoolean("blocked")) {
                        activity.showBlockScreen();
                        if (activity.encloseMenuItem != null) {
                            activity.encloseMenuItem.setVisible(false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private static class ModerationErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("UserID", "Error: " + error.getMessage());
        }
    }

    /**
     * Called with the item fetched in setPostListeners. invalidateOptionsMenu makes
     * onPrepareOptionsMenu run again, so the call action can appear once the item is known.
     */
    public void setItem(RalmetoItem item) {
        this.item = item;

        invalidateOptionsMenu();
    }

    private void sendMessage() {
        // With no connection the text stays in the input. Otherwise any non-empty text is sent,
        // including text made only of spaces, because the check uses isEmpty and not a trim.
        if(!InternetConnectionManager.INSTANCE.isThereConnection()){
            Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        } else {

            EditText msgInputETV = (EditText) findViewById(R.id.chat_input);
            String msgTemp = msgInputETV.getText().toString();

            if (!msgTemp.isEmpty()) {
                msgInputETV.setText("");
                // Sending a message removes the block/report bar, which
                // checkMessagesOnlyFromOtherUser shows only while every message is from the other
                // user.
                hideBlockUserLayout();
                // With moderation off, the text goes to Layer right away and is also posted to the
                // backend. With moderation on, only the backend request is made, and
                // SendMessageResponseListener adds the local pending copy.
                if (!moderation)
                    sendMessageToLayer(msgTemp);
                sendMessageToApi(msgTemp);
                PhoneVerificationManager.INSTANCE.requestPhoneVerification(this);
            }
        }
    }

    /**
     * Reads activity.moderation when the response arrives, not when the message was sent. So if a
     * moderation response lands in between, the new value decides whether the pending copy is
     * added.
     */
    private static class SendMessageResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;
        private String msgText;
        private Map<String,String> params;

        public SendMessageResponseListener(Activity activity, String msgText, Map<String,String> params) {
            activityWeakReference = new WeakReference<>(activity);
            this.msgText = msgText;
            this.params = params;
        }

        @Override
        public void onResponse(JSONObject response) {
            LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            if (activity == null) return;

            if (activity.moderation) {
                // Builds an unsent Layer message only to show the text in the list; it is never
                // passed to conversation.send.
                Message message = LayerClientWrapper.INSTANCE.getLayerClient().newMessage(Arrays.asList(LayerClientWrapper.INSTANCE.getLayerClient().newMessagePart(msgText)));
                if (message != null) activity.messages.add(message);
                activity.adapter.notifyDataSetChanged();
                activity.scrollMyListViewToBottom();
                // Stores the text as pending for this conversation, so later reloads keep showing
                // it until checkDuplicatedPendingMessages finds a Layer message with the same
                // text.
                RalmetoLoginManager.INSTANCE.saveNewPendingMessage(activity.conversationId, msgText);
            }
            activity.trackMessage(msgText, params);
        }
    }

    private static class SendMessageErrorListener implements Response.ErrorListener {
        private final WeakReference<Activity> activityWeakReference;

        public SendMessageErrorListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Logs before the null check, so error.getMessage() is reached here even when the
            // activity is gone.
            Log.d("USERID", "Error: " + error.getMessage());
            LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            if (activity == null || error == null) return;
            Toast.makeText(activity, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMessageToApi(String msg) {
        Log.d(TAG, "Sending message to api");

        // messageType is always "1" here. messageSent is "1" only when moderation is off, which is
        // also the only case where sendMessage has already sent the text through Layer.
        HashMap<String, String> params = new HashMap<>();
        params.put("body", msg);
        params.put("messageType", "1");
        params.put("messageSent", moderation ? "0" : "1");

        // Location is read once here and included only when GeolocationManager has a current fix.
        // trackMessage later copies these same two keys.
        if (GeolocationManager.INSTANCE.getActualLocation() != null) {
            params.put("latitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLatitude()));
            params.put("longitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLongitude()));
        }

        // messageData is a JSON object with the keys source, locale and, when it could be read,
        // version, taken from getExtraPostData.
        String extraData = new Gson().toJson(getExtraPostData());

        params.put("messageData", extraData);

        Response.Listener<JSONObject> listener = new SendMessageResponseListener(this, msg, params);

        Response.ErrorListener errorListener = new SendMessageErrorListener(this);

        String url = RalmetoUrls.INSTANCE.getConversationUrl(messageThread.getMessageId());

        new RequestBuilder(Request.Method.POST,
                url,
                params,
                listener,
                errorListener
        ).enqueue();
    }

    private HashMap<String, String> getExtraPostData() {
        HashMap<String, String> params = new HashMap<>();

        params.put("source", "AND");
        params.put("locale", Locale.getDefault().toString());

        // When the package lookup throws NameNotFoundException, version is left out and the other
        // two keys are still sent.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            params.put("version", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Turns a bitmap into a three-part Layer message and sends it. A null bitmap, such as a failed
     * resize in onActivityResult, is logged and nothing is sent.
     */
    public void sendImageToLayer(Bitmap imageBitmap) {
        if (imageBitmap == null) {
            Log.d(TAG, "imageBitmap null");
            return;
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The full image is stored as JPEG at quality 80; the thumbnail below uses quality 85.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            byte[] data = bos.toByteArray();

            ByteArrayOutputStream bosThumb = new ByteArrayOutputStream();
            // ThumbnailUtils.extractThumbnail scales and centre-crops the image to exactly 64 by
            // 64 pixels, whatever its aspect ratio.
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(imageBitmap, 64, 64);

            ThumbImage.compress(Bitmap.CompressFormat.JPEG, 85, bosThumb);
            byte[] data_thumb = bosThumb.toByteArray();

            // Part order: the first part holds the bytes of the text "Image" under the image/jpeg
            // type, the second the full JPEG, and the third the thumbnail under thumbnail/jpeg.
            // checkDuplicatedPendingMessages reads only the first part of each message.
            MessagePart messageParts = LayerClientWrapper.INSTANCE.getLayerClient().newMessagePart("image/jpeg", "Image".getBytes());

            MessagePart messagePartImage = LayerClientWrapper.INSTANCE.getLayerClient().newMessagePart("image/jpeg", data);

            MessagePart messagePartImageThumb = LayerClientWrapper.INSTANCE.getLayerClient().newMessagePart("thumbnail/jpeg", data_thumb);

            HashMap<String, String> layerPushData = getLayerPushData();
            // Builds the push text from a string resource by replacing the ":1" placeholder with
            // the sender's name. The ad and conversation data are attached as push data.
            PushNotificationPayload payload = new PushNotificationPayload.Builder()
                    .text(getResources().getString(R.string.MF1PGT).replace(":1", RalmetoLoginManager.INSTANCE.getUser().getName()))
                    .data(layerPushData).build();
            MessageOptions options = new MessageOptions();
            options.defaultPushNotificationPayload(payload);

            Message message = LayerClientWrapper.INSTANCE.getLayerClient().newMessage(options, Arrays.asList(messageParts, messagePartImage, messagePartImageThumb));

            // The list is reloaded when the upload starts, when it finishes and when it fails, so
            // the message's state in the list follows the upload. Progress updates are ignored.
            conversation.send(message, new LayerProgressListener() {
                @Override
                public void onProgressStart(MessagePart messagePart, Operation operation) {
                    reloadMessages();
                }


                @Override
                public void onProgressUpdate(MessagePart part, Operation operation, long bytesCompleted) {
                }

                @Override
                public void onProgressComplete(MessagePart part, Operation operation) {
                    reloadMessages();
                }

                @Override
                public void onProgressError(MessagePart part, Operation operation, Throwable e) {
                    Log.e(TAG, "Error while uploading image");
                    reloadMessages();
                }
            });
        }
    }

    /**
     * Returns an empty map when the thread or its item is missing. Otherwise it carries the item
     * photo URL with crop parameters for a 192 by 192 elliptical PNG, the item id, the backend
     * message id and the Layer conversation id.
     */
    public HashMap<String, String> getLayerPushData() {
        HashMap<String, String> layerPushData = new HashMap<>();
        if (messageThread != null && messageThread.getItem() != null) {
            layerPushData.put("imagePostPush", messageThread.getItem().getPhotoUrl("?fit=crop&w=192&h=192&mask=ellipse&fm=png"));
            layerPushData.put("itemId", messageThread.getItem().getId());
            layerPushData.put("messageId", messageThread.getMessageId());
            layerPushData.put("layer-conversation-id", conversationId);
        }
        return layerPushData;
    }

    /**
     * When isMock is true, the passed coordinates are used. Otherwise the current location is
     * used, and the method returns without sending anything when there is none.
     */
    private void sendGPSToLayer(boolean isMock, double lat, double lon) {
        Log.d(TAG, "Sending message to Layer");

        Map<String, Double> mapa = new HashMap<>();
        if (isMock) {
            mapa.put("latitude", lat);
            mapa.put("longitude", lon);
        } else if (GeolocationManager.INSTANCE.getActualLocation() != null) {
            mapa.put("latitude", GeolocationManager.INSTANCE.getActualLocation().getLatitude());
            mapa.put("longitude", GeolocationManager.INSTANCE.getActualLocation().getLongitude());
        } else {
            return;
        }

        try {
            Gson gson = new Gson();
            // The part is a UTF-8 JSON map under the type json/gps, for example
            // {"latitude":40.5,"longitude":-3.7}. The key order follows the HashMap.
            MessagePart messagePart = LayerClientWrapper.INSTANCE.getLayerClient().newMessagePart("json/gps", gson.toJson(mapa).getBytes("UTF-8"));

            HashMap<String, String> layerPushData = getLayerPushData();
            PushNotificationPayload payload = new PushNotificationPayload.Builder()
                    .text(getResources().getString(R.string.MSCEZJ).replace(":1", RalmetoLoginManager.INSTANCE.getUser().getName()))
                    .data(layerPushData).build();
            MessageOptions options = new MessageOptions();
            options.defaultPushNotificationPayload(payload);

            Message message = LayerClientWrapper.INSTANCE.getLayerClient().newMessage(options, Arrays.asList(messagePart));

            if (conversation != null)
                conversation.send(message);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one plain-text part. The push text is "<sender name>: <message>", so the notification
     * shows the whole message body.
     */
    private void sendMessageToLayer(String msgStr) {
        Log.d(TAG, "Sending message to Layer");
        MessagePart messagePart = LayerClientWrapper.INSTANCE.getLayerClient().newMessagePart(msgStr);

        HashMap<String, String> layerPushData = getLayerPushData();
        PushNotificationPayload payload = new PushNotificationPayload.Builder()
                .text(RalmetoLoginManager.INSTANCE.getUser().getName() + ": " + msgStr).data(layerPushData).build();
        MessageOptions options = new MessageOptions();
        options.defaultPushNotificationPayload(payload);

        Message message = LayerClientWrapper.INSTANCE.getLayerClient().newMessage(options, Arrays.asList(messagePart));

        if (conversation != null)
            conversation.send(message);
    }

    private void loadMessagesFromConversation() {
        // Runs on the worker thread from loadMessagesAsync and replaces the messages reference
        // with the list Layer returns.
        messages = LayerClientWrapper.INSTANCE.getLayerClient().getMessages(conversation);
        // Drops pending texts that now appear in Layer first, then appends the remaining pending
        // messages after the Layer messages.
        if (moderation) {
            checkDuplicatedPendingMessages(messages);
            messages.addAll(getPendingMessages());
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setMessages is needed, not notifyDataSetChanged, because messages now points to
                // a new list object that the adapter does not hold yet.
                adapter.setMessages(messages);
                scrollMyListViewToBottom();
                checkMessagesOnlyFromOtherUser();
                checkAndMarkAsRead();
            }
        });
    }

    /**
     * Hides the block/report bar as soon as one message is from the logged-in user, comparing the
     * sender's user id with the numeric user id. When no message matches, including an empty list,
     * the bar is inflated or shown. A NullPointerException for one message is logged and the loop
     * goes on.
     */
    private void checkMessagesOnlyFromOtherUser() {
        if (messages != null) {
            for (Message message : messages) {
                if (message != null) {
                    try {
                        if (message.getSender() != null && message.getSender().getUserId().equals(RalmetoLoginManager.INSTANCE.getUser().getUserNumericID())) {
                            hideBlockUserLayout();
                            return;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
            inflateBlockUserLayout();
        }
    }

    private void checkDuplicatedPendingMessages(List<Message> messages) {
        // Decodes the first part of each Layer message with the platform default charset and
        // compares it with the stored pending texts. Each match is removed from storage. Every
        // message must have at least one part, because index 0 is read without a check. Example:
        // pending ["hi"] and a Layer message "hi" leave nothing pending.
        List<String> pendingMessages = RalmetoLoginManager.INSTANCE.getPendingMessages(conversationId);
        for (Message message : messages) {
            MessagePart messagePart = message.getMessageParts().get(0);
            String messagePartTxt = new String(messagePart.getData());
            if (pendingMessages.contains(messagePartTxt)) {
                RalmetoLoginManager.INSTANCE.removePendingMessage(conversationId, messagePartTxt);
            }
        }
    }

    /**
     * Rebuilds an unsent Layer message for each stored pending text, in the stored order. These
     * are display-only and are never sent.
     */
    private List<Message> getPendingMessages() {
        List<String> pendingMessages = RalmetoLoginManager.INSTANCE.getPendingMessages(conversationId);
        List<Message> serverList = new ArrayList<>();
        for (String txt : pendingMessages) {
            Message message = LayerClientWrapper.INSTANCE.getLayerClient().newMessage(Arrays.asList(LayerClientWrapper.INSTANCE.getLayerClient().newMessagePart(txt)));
            serverList.add(message);
        }
        return serverList;
    }

    /**
     * This clears and refills the same list object the adapter holds, so notifyDataSetChanged is
     * enough here. loadMessagesFromConversation replaces the list and has to call setMessages
     * instead. It may be called on any thread, such as Layer change events or upload progress
     * callbacks, but the list itself is changed only on the main thread. A
     * ConcurrentModificationException is swallowed, so that refresh is skipped until the next event.
     */
    private void reloadMessages() {
        try {
            final List<Message> layerMessages = LayerClientWrapper.INSTANCE.getLayerClient().getMessages(conversation);
            final List<Message> pendingMessages = new ArrayList<>();

            // The Layer fetch and the pending clean-up run on the calling thread; only the list
            // mutation below is posted to the main thread.
            if (moderation) {
                checkDuplicatedPendingMessages(layerMessages);
                pendingMessages.addAll(getPendingMessages());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.clear();
                    messages.addAll(layerMessages);

                    // Runs before the pending messages are appended, so the mark-as-read loop sees
                    // only Layer messages.
                    checkAndMarkAsRead();

                    messages.addAll(pendingMessages);
                    adapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                }
            });
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    private void loadMessageThread() {
        // If the thread cannot give the other user and throws a NullPointerException, the fallback
        // is the User passed in the "user" intent extra, which may also be absent.
        messageThread = MessageThread.createFromConversation(conversation);
        try {
            otherUser = messageThread.getOtherUser(RalmetoLoginManager.INSTANCE.getUser());
        } catch (NullPointerException npe) {
            otherUser = (User) getIntent().getSerializableExtra("user");
        }

        adapter.setOtherUser(otherUser);
    }

    /**
     * For each message from someone else that is not yet marked READ for the authenticated
     * identity, one PUT is made to the conversation's markread URL. Example: three unread incoming
     * messages cause three identical PUTs. notifyMessagesAsRead runs whenever the identity and the
     * list are non-null, even for an empty list.
     */
    private void checkAndMarkAsRead() {
        Identity myIdentity = LayerClientWrapper.INSTANCE.getLayerClient().getAuthenticatedUser();

        if (myIdentity != null && messages != null) {
            if (!messages.isEmpty()) {
                for (Message message : messages) {
                    if (message.getRecipientStatus(myIdentity) != null && message.getSender() != null) {
                        if (!message.getRecipientStatus(myIdentity).equals(Message.RecipientStatus.READ)) {
                            if (!message.getSender().equals(myIdentity)) {

                                Response.Listener<JSONObject> listener = new MarkAsReadResponseListener(this);

                                Response.ErrorListener errorListener = new MarkAsReadErrorListener(this);

                                String url = RalmetoUrls.INSTANCE.getConversationUrl(messageThread.getMessageId()) + "/markread";

                                new RequestBuilder(Request.Method.PUT,
                                        url,
                                        listener,
                                        errorListener).enqueue();
                            }
                        }
                    }
                }
            } else {
                Log.e("MarkRead", "Messages is empty");
            }

            notifyMessagesAsRead();
        }
    }

    /**
     * The success and error listeners only log. The local unread count and badge are reset in
     * notifyMessagesAsRead without waiting for these responses.
     */
    private static class MarkAsReadResponseListener implements Response.Listener<JSONObject> {

        private final WeakReference<Activity> activityWeakReference;

        public MarkAsReadResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            if (activity == null) return;

            Log.i("MarkRead", "Conversacion " + activity.messageThread.getMessageId() + " marcada como leida en la API");
        }
    }

    private static class MarkAsReadErrorListener implements Response.ErrorListener {

        private final WeakReference<Activity> activityWeakReference;

        public MarkAsReadErrorListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            if (activity == null) return;

            Log.d("MarkRead", "Error: " + error.getMessage());
            Log.e("MarkRead", "Conversacion " + activity.messageThread.getMessageId() + " no se pudo marcar como leida en la API");
        }
    }

    /**
     * Zeroes this thread's unread count, then recomputes the launcher badge from Layer's own
     * unread state.
     */
    protected void notifyMessagesAsRead() {
        messageThread.setUnreadMessagesCount(0);
        updateNotificationBadger();
    }

    /**
     * The badge counts conversations with unread messages, not messages. Zero removes the badge,
     * and any other value is applied as an int.
     */
    private void updateNotificationBadger() {
        Long count = getPendingNotificationsCount();
        BadgeUtils.setCount(count);
        if (count == 0) {
            ShortcutBadger.removeCount(this);
        } else {
            ShortcutBadger.applyCount(this, count.intValue());
        }
    }

    private Long getPendingNotificationsCount() {
        // A COUNT query returns a list whose first element is the number of matching
        // conversations; a null result is treated as zero.
        Query query = Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.HAS_UNREAD_MESSAGES, Predicate.Operator.EQUAL_TO, true))
                .build();
        List<Long> results = LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(query, Query.ResultType.COUNT);

        return results != null ? results.get(0) : 0;
    }


    private void loadPost() {
        // The header's item status is forced to online here, before the fresh item is fetched in
        // setPostListeners.
        messageThread.getItem().setStatus("online");
        Log.d(TAG, "Se setea como online el flag de status del post del chat.");

        // Rewrite legacy CDN photo URLs and add the size suffix when it is missing
        String photoUrl = messageThread.getItem().getPhotoUrl();
        Log.d(TAG, "La URL ORIGINAL de la foto del item del thread de mensajes es "+ photoUrl);
        // Rewrites one legacy CDN prefix to another host. If the URL does not already end in a
        // "-digit-digit.jpg" suffix, every "-digit.jpg" is replaced with "-1-2.jpg". Example:
        // "a-3.jpg" becomes "a-1-2.jpg", while "a-5-7.jpg" and "a-12.jpg" stay unchanged.
        String photoUrlMod = photoUrl.replaceAll("http:\\/\\/staticcdn\\.shop\\.example\\/.*\\/imagestore\\/","https://imgcdn.shop.example/");
        String patternString = "\\-[0-9]\\-[0-9]\\.jpg";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(photoUrlMod);
        boolean matchFound = matcher.find();
        if (!matchFound) {
            photoUrlMod = photoUrlMod.replaceAll("\\-[0-9]\\.jpg","-1-2.jpg");
        }
        Log.d(TAG, "La URL de la foto del item del thread de mensajes es "+ photoUrlMod);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.placeholder_img)
                .build();
        // The same URL and options feed both the full and compact headers, so the image loader's
        // memory cache can serve the second request.
        ImageLoader.getInstance().displayImage(photoUrlMod, (ImageView) findViewById(R.id.chat_ad_picture), options);
        ImageLoader.getInstance().displayImage(photoUrlMod, (ImageView) findViewById(R.id.chat_ad_picture_lite), options);
        ((TextView) findViewById(R.id.chat_ad_title)).setText(messageThread.getItem().getTitle());
        ((TextView) findViewById(R.id.chat_ad_title_lite)).setText(messageThread.getItem().getTitle());
        ((TextView) findViewById(R.id.chat_ad_price)).setText(messageThread.getItem().getFormattedPrice());
        ((TextView) findViewById(R.id.chat_ad_price_lite)).setText(messageThread.getItem().getFormattedPrice());


        setPostListeners();
    }

    private void setPostListeners() {
        // loadUser, run from onCreateOptionsMenu, sets a new click listener on the same view, and
        // whichever of the two runs last decides what a tap opens.
        findViewById(R.id.chat_ad_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherUser != null) {
                    String userID = otherUser.getUserID();
                    Intent intent = new Intent(LayerChatActivity.this, PublicProfileActivity.class);
                    intent.putExtra("user_id", userID);
                    startActivity(intent);
                }
            }
        });

        // Fetches the full item from the backend. Its response updates the menu, the pay button
        // and the header click targets.
        String url = RalmetoUrls.INSTANCE.getItemsUrl(messageThread.getItem().getId());

        new RequestBuilder(Request.Method.GET,
                url,
                new ItemRequestResponseListener(this),
                new ItemRequestErrorListener()).enqueue();
    }

    private static class ItemRequestResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public ItemRequestResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            final LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            if (activity == null) return;

            // The JSON is converted to a string and parsed again by Gson into a RalmetoItem.
            final RalmetoItem item = new Gson().fromJson(new JsonParser().parse(response.toString()), RalmetoItem.class);

            ((LayerChatActivity) activityWeakReference.get()).setItem(item);

            final String ownerUserId = item.getUser() != null ? item.getUser().getUserID() : null;

            // When the item has no owner, no pay button or header click listeners are set, so
            // tapping the header does nothing.
            if(item.getUser()!=null) {
                // A null owner id counts as not the logged-in user. The pay button appears only
                // when both the EscrowVisibility preference and the item's own payment flag are
                // true.
                if (ownerUserId == null || !ownerUserId.equals(RalmetoLoginManager.INSTANCE.getUser().getUserID())) {

                    Log.d("Stripe", "Scrow "+ PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false) +" isStripeEnabled "+ item.isStripeEnabled());
                    if (PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false) && item.isStripeEnabled()) {
                        View view = activity.findViewById(R.id.chat_pay_btn);
                        view.setVisibility(View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, CheckoutActivity.class);
                                intent.putExtra("Post checkout", item);
                                activity.startActivity(intent);
                            }
                        });
                    }
                }

                // Both headers open the same screen, so the compact header works the same as the
                // full one.
                activity.findViewById(R.id.chat_ad_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openPost(ownerUserId);
                    }
                });
                activity.findViewById(R.id.chat_ad_info_lite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openPost(ownerUserId);
                    }
                });
            }
        }
    }

    private static class ItemRequestErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "ERROR: no se pudo obtener el item");
        }
    }

    /**
     * An owner id equal to the logged-in user opens the owner's ad screen with the thread item
     * preloaded. Anything else, including a null id, opens the public ad screen by the item's long
     * id.
     */
    private void openPost(String ownerUserId) {
        Intent intent;
        if (ownerUserId != null && ownerUserId.equals(RalmetoLoginManager.INSTANCE.getUser().getUserID())) {
            intent = new Intent(LayerChatActivity.this, DisplayMyAdVintageActivity.class);
            intent.putExtra("postPreload", messageThread.getItem());
            intent.putExtra("ad_id", messageThread.getItem().getLongID());
            intent.putExtra("ralmeto_preload", true);
            Log.i(TAG, "El item del chat es propio.");
        } else {
            intent = new Intent(LayerChatActivity.this, DisplayAdActivity.class);
            intent.putExtra("postId", messageThread.getItem().getLongID());
            Log.i(TAG, "El item del chat es ajeno.");
        }
        startActivity(intent);
    }

    /**
     * Picks the other party for the toolbar. When userTo matches the logged-in user by numeric id
     * or by user id, userFrom is used; otherwise userTo is used. When userTo is null, userFrom is
     * used. The chosen user is also set as the item's owner.
     */
    private void loadUser() {
        if (messageThread != null) {
            User userThread = null;
            if (messageThread.getUserTo() != null) {
                if (RalmetoLoginManager.INSTANCE.getUser().getUserNumericID().equals(messageThread.getUserTo().getUserID())
                        || RalmetoLoginManager.INSTANCE.getUser().getUserID().equals(messageThread.getUserTo().getUserID())
                ) {
                    //Me pudieron haber enviado un mensaje y puede dar null
                    userThread = messageThread.getUserFrom();
                } else {
                    userThread = messageThread.getUserTo();
                }
            } else {
                userThread = messageThread.getUserFrom();
            }

            final User user = userThread;

            if (user != null) {
                ((TextView) findViewById(R.id.chat_user_name)).setText(user.getName());
                user.loadUserImage((ImageView) findViewById(R.id.chat_user_pic));
                messageThread.getItem().setUser(user);
            } else {
                ((TextView) findViewById(R.id.chat_user_name)).setText("Unknown");
                // With no user, the name reads "Unknown". Displaying a null URL leaves the "?"
                // letter avatar from showImageOnLoading in place.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnLoading(new LetterAvatar(this, ContextCompat.getColor(this, R.color.ralmeto_primary), "?", 10))
                        .build();
                ImageLoader.getInstance().displayImage(null, (ImageView) findViewById(R.id.chat_user_pic), options);
            }

            findViewById(R.id.chat_ad_user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null) {
                        String userID = user.getUserID();
                        Intent intent = new Intent(LayerChatActivity.this, PublicProfileActivity.class);
                        intent.putExtra("user_id", userID);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void getConversation(String convID) {
        // Queries only while no conversation is set, so later calls do not repeat the Layer
        // lookup.
        if (conversation == null) {
            Log.d("LayerChatAct", "ConverId: " + convID);

            Query query = Query.builder(Conversation.class)
                    .predicate(new Predicate(Conversation.Property.ID, Predicate.Operator.EQUAL_TO, convID))
                    .build();


            List<Conversation> result = LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(query, Query.ResultType.OBJECTS);

            // The first match is used. An empty or null result leaves conversation null, and
            // initializeConversation then leaves the screen.
            if (result != null && result.size() > 0) {
                conversation = result.get(0);
                Log.d("LayerChatAct", conversation.getId().toString());
            } else {
                Log.e("LayerChatAct", "Conversation: " + convID + " Not found");
            }
        }
    }

    private void scrollMyListViewToBottom() {
        // Posted to the list's queue so that it runs after the pending adapter change has been
        // applied to the list.
        myListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                myListView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * After a successful block, shows the blocked overlay and hides the attach item. This needs
     * encloseMenuItem, which onPrepareOptionsMenu sets.
     */
    private static class BlockUserResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public BlockUserResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            if (activity == null) return;

            activity.showBlockScreen();
            activity.encloseMenuItem.setVisible(false);
        }
    }

    private static class BlockUserErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("USERID", "Error: " + error.getMessage());
        }
    }

    private void inflateBlockUserLayout() {
        // The padding is set on every call, including when the bar already exists.
        myListView.setPadding(0, MESSAGES_LIST_TOP_PADDING, 0, 0);
        View v = findViewById(R.id.block_user_inflated);
        // The ViewStub can be inflated only once. Later calls find the inflated view by
        // block_user_inflated and just make it visible again, so the click listeners are wired
        // only on the first inflation.
        if(v == null) {
            final View inflatedView = ((ViewStub) findViewById(R.id.block_user_stub)).inflate();

            inflatedView.findViewById(R.id.report_user_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportUser();
                }
            });

            inflatedView.findViewById(R.id.block_user_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    blockUser();
                }
            });
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideBlockUserLayout() {
        myListView.setPadding(0, 0, 0, 0);
        View v = findViewById(R.id.block_user_inflated);
        if(v != null)
            v.setVisibility(View.GONE);
    }

    /**
     * TYPE_NULL keeps the soft keyboard from opening and setEnabled(false) blocks focus. The
     * unblock response listener undoes both.
     */
    private void showBlockScreen() {
        EditText msgInputETV = (EditText) findViewById(R.id.chat_input);
        msgInputETV.setInputType(InputType.TYPE_NULL);
        findViewById(R.id.chat_input).setEnabled(false);
        findViewById(R.id.chat_blocked_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.chat_blocked_button_unblock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unblockUser();
            }
        });
    }

    /**
     * Posts an unblock request for the other user. The overlay is removed only when the response
     * arrives; a failure is only logged.
     */
    private void unblockUser() {
        if (otherUser == null) {
            Toast.makeText(this, "*The selected user does not exist*", Toast.LENGTH_LONG).show();
            return;
        }

        String url = RalmetoUrls.INSTANCE.getUserUnblockUrl(otherUser.getUserID());
        Response.Listener<JSONObject> listener = new UserUnblockResponseListener(this);
        Response.ErrorListener errorListener = new UserUnblockErrorListener();

        // POST the unblock request
        new RequestBuilder(Request.Method.POST,
                url,
                listener,
                errorListener
        ).enqueue();
    }

    /**
     * Restores text input, hides the blocked overlay and shows the attach item again when
     * moderation is off.
     */
    private static class UserUnblockResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public UserUnblockResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            if (activity == null) return;

            EditText msgInputETV = (EditText) activity.findViewById(R.id.chat_input);
            msgInputETV.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            activity.findViewById(R.id.chat_input).setEnabled(true);

            activity.findViewById(R.id.chat_blocked_layout).setVisibility(View.GONE);
            // Follows the current moderation value, so with moderation on the attach item stays
            // hidden after unblocking.
            activity.encloseMenuItem.setVisible(!activity.moderation);
        }
    }

    private static class UserUnblockErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("USERID", "Error: " + error.getMessage());
        }
    }

    /*** MENU ***/

    private MenuItem callMenuItem;
    /**
     * Both menu fields are null until onPrepareOptionsMenu runs. The moderation listener checks
     * encloseMenuItem for null, while the block and unblock listeners expect it to be set.
     */
    private MenuItem encloseMenuItem = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat, menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        int menuItemIconColor = ContextCompat.getColor(this, R.color.action_items_color);
        MenuTint.on(menu).setMenuItemIconColor(menuItemIconColor).apply(this);

        // The toolbar's user name and avatar are filled here, once the menu exists.
        loadUser();

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        encloseMenuItem = menu.findItem(R.id.action_send_menu);
        // The attach item is visible only when moderation is off. This runs again after each
        // invalidateOptionsMenu.
        if (moderation)
            encloseMenuItem.setVisible(false);
        else
            encloseMenuItem.setVisible(true);

        callMenuItem = menu.findItem(R.id.call_user);
        callMenuItem.setVisible(false);

        // The call action is shown only once the fetched item is known, is not the logged-in
        // user's own item and has a phone number.
        if (item != null && !item.isFromLoggedUser() && item.hasPhone()) {
            callMenuItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns true right away. The other actions fall through to super after running.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_send_menu:
                toggleSendMenu();
                break;
            case R.id.call_user:
                callUser();
                break;
            case R.id.delete_chat:
                deleteThisCoversation();
                break;
            case R.id.block_user:
                blockUser();
                break;
            case R.id.report_user:
                reportUser();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until setItem has stored the fetched item. The phone number is then requested
     * by the item id.
     */
    private void callUser() {
        if (item != null) {
            String url = RalmetoUrls.INSTANCE.getPhoneUrl(item.getId());

            // Build a new GET RequestBuilder
            new RequestBuilder(Request.Method.GET, url,
                    new PhoneRequestListener(this),
                    new PhoneRequestErrorListener()
            ).enqueue();
        }
    }

    private static class PhoneRequestListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public PhoneRequestListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            // Skips the dialog when the activity is gone or finishing, so it is not shown on a
            // closing screen. A response without a "phone" key also shows nothing.
            if (activity == null || activity.isFinishing()) return;

            DialogFragment dialog = new CallUserDialog();
            Bundle args = new Bundle();
            args.putSerializable("user", activity.item.getUser());
            try {
                args.putString("phone", response.getString("phone"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "calldialog");
        }
    }

    private static class PhoneRequestErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(LayerChatActivity.class.getSimpleName(), "Error: " + error.getMessage());
        }
    }

    private void deleteThisCoversation() {
        // Deletes through the thread and finishes right away, without waiting for any result.
        messageThread.deleteConvesation();
        finish();
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, back starts MainActivity with openInMessages
        // set and finishes this screen. Otherwise the normal back behaviour applies.
        if(isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("openInMessages", true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void toggleSendMenu() {
        final View attachmentsLayout = findViewById(R.id.attachments_layout);
        // get the center for the clipping circle
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (attachmentsLayout.getVisibility() != View.VISIBLE) {
                attachmentsLayout.setVisibility(View.VISIBLE);
            } else {
                attachmentsLayout.setVisibility(View.GONE);
            }
        } else {
            final int cx = attachmentsLayout.getWidth();
            final int cy = (int) attachmentsLayout.getY();

            // get the final radius for the clipping circle
            float finalRadius = (float) Math.hypot(cx, cy);

            Animator anim;
            if (attachmentsLayout.getVisibility() != View.VISIBLE) {
                anim = ViewAnimationUtils.createCircularReveal(attachmentsLayout, cx, cy, 0, finalRadius);
                // When opening, the view is made visible right away and grows from radius 0. When
                // closing, it shrinks to 0 and is set to GONE only in onAnimationEnd.
                attachmentsLayout.setVisibility(View.VISIBLE);
            } else {
                anim = ViewAnimationUtils.createCircularReveal(attachmentsLayout, cx, cy, finalRadius, 0);

                // make the view invisible when the animation is done
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        attachmentsLayout.setVisibility(View.GONE);
                    }
                });
            }

            anim.start();
        }
    }

    /**
     * These codes are matched in onActivityResult and onRequestPermissionsResult, so they must
     * stay distinct. They all fit in the lower 16 bits that FragmentActivity allows for request
     * codes.
     */
    private static final int SELECT_LOCATION = 12345;
    private static final int REQUEST_IMAGE_CAPTURE = 777;
    private static final int REQUEST_IMAGE_SELECTION = 666;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 537;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 538;

    /**
     * Set before the camera intent launches and read in onActivityResult. It is saved in
     * onSaveInstanceState, so the path survives if the activity is recreated while the camera app
     * is in front.
     */
    private String picturePath;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picturePath", picturePath);
    }

    @SuppressLint("NewApi")
    public void uploadPictureFromCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //Permiso denegado
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);

        } else {
            //Permiso ya concedido
            showCamera();
        }
    }

    private void showCamera() {
        try {
            CameraImageHandler cameraHandler = new CameraImageHandler(this);
            picturePath = "file://" + cameraHandler.getImagePath();
            Log.d("CAMARA", picturePath);
            startActivityForResult(cameraHandler.getPhotoActivityRequest(), REQUEST_IMAGE_CAPTURE);
        } catch (Exception ex) {
            Log.d("CAMARA", "ERROR");
            ex.printStackTrace();
        }
    }


    @SuppressLint("NewApi")
    public void uploadPictureFromGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //Permiso denegado
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        } else {
            //Permiso ya concedido
            showGallery();
        }
    }

    private void showGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE_SELECTION);
        } catch (Exception ex) {
            Log.d("GALERIA", "ERROR");
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which the platform returns on a cancelled request, is
        // treated as denied, and nothing opens.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                Log.d("CAMARA", "onRequestPermissionsResult MY_PERMISSIONS_REQUEST_CAMERA");
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCamera();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                Log.d("CAMARA", "onRequestPermissionsResult MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showGallery();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SELECT_LOCATION && resultCode == RESULT_OK) {
            // A missing is_mock_location extra counts as mock. Mock coordinates come as floats,
            // and missing ones default to 0, so they are widened to double with float precision. A
            // non-mock result ignores the extras and sends the current location.
            boolean isMock = intent.getBooleanExtra("is_mock_location", true);
            if (isMock) {
                sendGPSToLayer(true, intent.getFloatExtra("latitude", 0), intent.getFloatExtra("longitude", 0));
            } else {
                sendGPSToLayer(false, 0, 0);
            }
        } else if (resultCode == RESULT_OK && (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_SELECTION)) {

            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                Log.d("CAMARA", "onActResult picturePath: " + picturePath);
            } else if (requestCode == REQUEST_IMAGE_SELECTION) {
                // The gallery URI is turned into a file path through the MediaStore DATA column
                // and then prefixed the same way as the camera path.
                Uri selectedImage = intent.getData();
                String imagePath = getPathFromGalleryImage(selectedImage);
                picturePath = "file://" + imagePath;
                Log.d("GALERIA", "onActResult picturePath: " + picturePath);
            }

            // The resize runs on AsyncTask's background thread, and onPostExecute hands the bitmap
            // to sendImageToLayer on the main thread.
            AsyncTask<String, String, Bitmap> executeResize = new AsyncTask<String, String, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap imageBitmap = null;
                    try {
                        // Removes the file-scheme prefixes added above before passing the path to
                        // BitmapLoader. Any exception leaves the bitmap null, which
                        // sendImageToLayer ignores.
                        imageBitmap = BitmapLoader.INSTANCE.imageToBitmapResized(picturePath.replace("file:///", "").replace("file:/", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return imageBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap imageBitmap) {
                    sendImageToLayer(imageBitmap);
                }
            };
            executeResize.execute();
        }

    }

    /**
     * Reads the first row of the DATA column. Any exception, such as a null cursor or a missing
     * column, is logged and leaves the result null. The cursor is closed in the finally block when
     * it was opened.
     */
    private String getPathFromGalleryImage(Uri selectedImage) {
        String filePath = null;
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            try {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            Log.d("GALERIA", "ERROR al obtener el path");
            ex.printStackTrace();
        }
        return filePath;
    }

    /**
     * Opens two dialogs in turn: a list of reasons, then a free-text note. The report is posted
     * only when the other user has a non-empty id.
     */
    private void reportUser() {
        if (conversation == null) {
            Toast.makeText(this, "*You can't report a message or user based upon an empty chat*", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // The position of each entry must match ReportConstants.getReportUserTypes(), because
            // the chosen index is used to look up the reason code sent to the backend.
            CharSequence items[] = new CharSequence[]{
                    getResources().getString(R.string.M0UG7V),
                    getResources().getString(R.string.MHOL65),
                    getResources().getString(R.string.M4NIW3),
                    getResources().getString(R.string.MXA0ZL),
                    getResources().getString(R.string.M5HCO0),
                    getResources().getString(R.string.MP7AQI),
                    getResources().getString(R.string.M3M33O)
            };

            alert.setTitle(R.string.MQ4AFV)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int which) {
                            final String thanks = getString(R.string.MJ04OD);

                            final EditText input = new EditText(LayerChatActivity.this);

                            AlertDialog.Builder alert = new AlertDialog.Builder(LayerChatActivity.this);
                            alert.setTitle(getString(R.string.MQ4AFV))
                                    .setMessage(getString(R.string.M87PDQ))
                                    .setView(input)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichh) {
                                            String inputText = input.getText().toString();
                                            HashMap<String, String> params = new HashMap<>();

                                            params.put("reason", ReportConstants.getReportUserTypes().get(which));
                                            params.put("notes", inputText);
                                            params.put("conversationID", messageThread.getMessageId());

                                            // POST the user report
                                            if (otherUser != null && !TextUtils.isEmpty(otherUser.getUserID())) {
                                                new RequestBuilder(Request.Method.POST,
                                                        RalmetoUrls.INSTANCE.getUserFlagUrl(otherUser.getUserID()),
                                                        params,
                                                        new FlagUserResponseListener(LayerChatActivity.this),
                                                        new FlagUserErrorListener()).enqueue();

                                                // The thank-you toast is shown as soon as the
                                                // request is queued, before the backend answers.
                                                // Only a successful response hides the block bar.
                                                Toast.makeText(LayerChatActivity.this, thanks, Toast.LENGTH_LONG).show();
                                                dialog.dismiss();
                                            } else {
                                                Toast.makeText(LayerChatActivity.this, "*Error: user id is empty. Cannot report*", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichh) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    });
            AlertDialog dialog = alert.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private static class FlagUserResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public FlagUserResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            LayerChatActivity activity = (LayerChatActivity) activityWeakReference.get();
            if (activity == null) return;

            activity.hideBlockUserLayout();
        }
    }

    private static class FlagUserErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("USERID", "Error: " + error.getMessage());
        }
    }

    /**
     * Posts a block request that carries the backend conversation id. The blocked overlay appears
     * only when BlockUserResponseListener gets a success.
     */
    public void blockUser() {
        if (otherUser == null) {
            Toast.makeText(this, "*The selected user does not exist*", Toast.LENGTH_LONG).show();
            return;
        }
        //Block user
        HashMap<String, String> params = new HashMap<>();
        params.put("conversationID", messageThread.getMessageId());
        new RequestBuilder(Request.Method.POST,
                RalmetoUrls.INSTANCE.getUserBlockUrl(otherUser.getUserID()),
                params,
                new BlockUserResponseListener(LayerChatActivity.this),
                new BlockUserErrorListener()).enqueue();
    }

    @Override
    public void onChangeEvent(LayerChangeEvent layerChangeEvent) {

        List<LayerChange> list = layerChangeEvent.getChanges();
        // Only message changes cause work. Conversation changes are printed and otherwise ignored.
        for (int i = 0; i < list.size(); i++) {
            LayerChange layerChange = list.get(i);

            if (layerChange.getObjectType().equals(LayerObject.Type.CONVERSATION)) {
                // This local variable shadows the conversation field inside this branch only; the
                // message branch below uses the field.
                Conversation conversation = (Conversation) layerChange.getObject();
                System.out.println("Conversation " + conversation.getId() + " attribute " + layerChange.getAttributeName() + " was changed from " + layerChange.getOldValue() + " to " + layerChange.getNewValue());
                switch (layerChange.getChangeType()) {
                    case INSERT:
                        break;

                    case UPDATE:

                        break;
                    default:
                        break;
                }
            } else if (layerChange.getObjectType().equals(LayerObject.Type.MESSAGE)) {
                Message message = (Message) layerChange.getObject();
                System.out.println("Message " + message.getId() + " attribute " + layerChange.getAttributeName() + " was changed from " + layerChange.getOldValue() + " to " + layerChange.getNewValue());

                // A null field returns from the whole method, so any later changes in the same
                // event are skipped too.
                if (conversation == null) {
                    Log.e(TAG, "onEventMainThread error: conversation nula");
                    return;
                }

                switch (layerChange.getChangeType()) {
                    case INSERT:
                        // Compares conversation ids as strings, ignoring case. Several matching
                        // inserts or updates in one event each start their own reload.
                        if (message.getConversation().getId().toString().equalsIgnoreCase(conversation.getId().toString())) {
                            reloadMessages();
                        }
                        break;

                    case UPDATE:
                        if (message.getConversation().getId().toString().equalsIgnoreCase(conversation.getId().toString())) {
                            reloadMessages();
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();

        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
        // Any earlier snackbar is replaced by an indefinite connection-lost one, which stays until
        // onConnectionRestored dismisses it.
        mSnackbar = Snackbar.make(myListView, R.string.MEKM2D, Snackbar.LENGTH_INDEFINITE);
        mSnackbar.show();
    }

    @Override
    public void onConnectionRestored() {
        super.onConnectionRestored();

        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }

        // After clearing the snackbar, this may show a new connecting or authenticating snackbar
        // when the Layer client also needs to reconnect.
        checkLayerConnection();
    }

}
