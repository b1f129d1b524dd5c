/*
 * Shows one classified ad inside a fragment, taking the item either from a serialized argument or
 * from an HTTP fetch by id, and then filling the header image pager, text fields, category label,
 * map and footer buttons. If the signed-in user owns the ad, the fragment hands off to
 * DisplayMyAdVintageActivity instead of rendering it. Scrolling fades in a fake toolbar, and the
 * last scroll offset also decides when the pull-to-zoom header may start. Favouriting writes
 * provisory id sets to preferences before sending a POST or DELETE, and static Volley listeners
 * holding the fragment weakly confirm or roll back those sets. Lifecycle callbacks run a timed
 * like event, start and end an app-indexing view action, and re-issue an item fetch that onStop
 * cut off before the item arrived.
 */
package com.ralmeto.adoosapp.fragments;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.activities.DisplayMyAdVintageActivity;
import com.ralmeto.adoosapp.activities.GoogleMapActivity;
import com.ralmeto.adoosapp.activities.ImageGalleryActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.MakeOfferActivity;
import com.ralmeto.adoosapp.activities.PublicProfileActivity;
import com.ralmeto.adoosapp.activities.SendMessageActivity;
import com.ralmeto.adoosapp.activities.TrackedActivity;
import com.ralmeto.adoosapp.adapters.SimplePhotoAdapter;
import com.ralmeto.adoosapp.adapters.ViewPagerOfferDownImageAdapter;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.constants.ReportConstants;
import com.ralmeto.adoosapp.events.AdClosedEvent;
import com.ralmeto.adoosapp.events.MostVisitedCategoriesUpdatedEvent;
import com.ralmeto.adoosapp.events.MyFavsUpdateEvent;
import com.ralmeto.adoosapp.interfaces.IPullZoom;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.models.VisitedItemEntry;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.CirclePageIndicator;
import com.ralmeto.adoosapp.utils.ColorUtils;
import com.ralmeto.adoosapp.utils.DateUtils;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LikesManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.ShareHelper;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.ralmeto.adoosapp.utils.TopUserCategoriesManager;
import com.ralmeto.adoosapp.utils.UnitConverter;
import com.ralmeto.adoosapp.views.FullHeightListView;
import com.ralmeto.adoosapp.views.NotifyingParallaxScrollView;
import com.ralmeto.adoosapp.views.ZoomHeaderCoordinatorLayout;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsConstants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.sbrukhanda.fragmentviewpager.FragmentVisibilityListener;
import com.zendesk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import me.gujun.android.taggroup.TagGroup;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class DisplayAdOfferDownFragment extends Fragment implements IPullZoom,Shareable,FragmentVisibilityListener {

    /**
     * Argument keys read from getArguments(). EXTRA_PRELOAD carries a serialized Item that skips
     * the network fetch; without it, EXTRA_AD_ID is the id requested. The prototype flag chooses
     * the footer layout, and the search, query and radius keys feed registerVisit.
     */
    public static final String EXTRA_PRELOAD = "postPreload";
    public static final String EXTRA_AD_ID = "postId";
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_WALLAPOP_BUTTONS_PROTOTYPE = "wallapopButtonsPrototype";
    public static final String EXTRA_FROM_SEARCH_LIST = "fromSearch";
    public static final String EXTRA_PREVIEW_PIC = "previewPic";
    public static final String EXTRA_OPEN_CONTACT_DIALOG = "openContactDialog";
    public static final String EXTRA_RADIUS = "radius";
    /**
     * An ad at most this many months old gets a relative "posted" label; for an older ad,
     * displayItemData hides the whole label row.
     */
    private static final int MAX_NUMBER_OF_MONTHS_TO_SHOW = 3;

    /**
     * Request codes matched in onActivityResult so a share can be tracked after the share target
     * returns.
     */
    public final static int WHATSAPP_SHARE_REQ_CODE = 1;
    public static final int TWITTER_SHARE_REQ_CODE = 2;

    /**
     * Preference keys read in onBackPressed; when both hold values, an AdClosedEvent is posted for
     * that list entry.
     */
    public static final String PREF_SELECTED_ITEM_POSITION = "selectedItemPosition";
    public static final String PREF_SELECTED_ITEM_ID = "selectedItemId";

    /**
     * Stores the last time the like tooltip was shown or the like button was pressed.
     */
    private static final String PREF_SHOW_LIKE_TOOLTIP = "show_like_tooltip";
    /**
     * One week in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604800000, which still fits in an int.
     */
    public static final int TIME_LIKE_TOOLTIP = 1000 * 60 * 60 * 24 * 7;

    protected int toolbarHeight;
    protected int statusBarHeight;
    private ImageView fakeHomeButton;
    private View fakeToolbar;
    /**
     * Backgrounds of the fake toolbar and fake status bar. Both start at alpha 0 and the scroll
     * listener moves them between 0 and 255.
     */
    protected Drawable mActionBarBackgroundDrawable;
    private View headerContainer;
    protected int imageContainerHeight;
    protected Drawable mStatusBarBackgroundDrawable;
    private ProgressDialog mConnectionProgressDialog;
    /**
     * Set only in displayPost. It stays null until the item is preloaded or fetched, which is why
     * onResume, onStop, favUnfav and the tap listener check it first.
     */
    protected Item currentItem;

    protected int screenWidth;
    protected int screenHeight;


    /**
     * Size cap of the visited-items queue in preferences; registerVisit drops the oldest entry
     * when the queue already holds this many.
     */
    private final int MAX_VISITED_ITEMS_ARRAY_SIZE = 100;
    /**
     * Ids whose favourite change was sent but not yet confirmed. isFav overlays them on the
     * confirmed "favourites" set, and both fav listeners empty them when the request ends.
     */
    public static final String PREF_PROVISORY_FAVS = "provisoryFavs";
    public static final String PREF_PROVISORY_UNFAVS = "provisoryUnfavs";
    /**
     * Makes sure registerVisit runs at most once for this fragment instance.
     */
    private boolean visitAlreadyRegistered = false;
    /**
     * Actions put off to the next onResume. The message flag is set when starting the message
     * screen threw IllegalStateException; the favourite flag is set by the login callback in
     * favUnfav.
     */
    private boolean showPendingMessageDialog = false;
    private boolean pendingMarkAsFavourite = false;

    private View rootView;
    protected MapView map;
    /**
     * Written by calculateMapZoomForDevice and read by calculateMapCircleRadius, so the zoom has
     * to be computed before the circle is drawn.
     */
    private float mapZoom = 14;
    /**
     * Parsed from the item's coordinate strings in displayMapData, then shifted in place by
     * setCircleWithTitle.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Set when super.onStart throws OutOfMemoryError, after which onStop skips super.onStop.
     * Because it is static, it stays set for every later instance in the same process.
     */
    private static boolean oom = false;
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    protected CallbackManager fbCallbackManager;
    /**
     * One scheduler thread shared by all instances; each fragment keeps its own future in
     * scheduledLikeEvent so it can cancel only its own task.
     */
    private final static ScheduledExecutorService likeEventByTimeExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> scheduledLikeEvent;
    /**
     * Seconds the ad must stay resumed before onResume's scheduled task sends a time-type like
     * event.
     */
    private final int LIKE_EVENT_TIME_IN_SECONDS = 40;
    /**
     * Guards trackPostView so the view is tracked at most once, even if setupDisplay runs again.
     */
    private boolean alreadyTracked = false;
    /**
     * Last vertical scroll offset reported by the scroll listener; 0 means the content is at the
     * top.
     */
    private int headerOffSetSize;
    private SupportMapFragment gMapFragment;

    /**
     * Opens the full-screen gallery at the header pager's current page, with a shared-element
     * transition on the pager. Only single taps confirmed as not part of a double tap reach it;
     * before an item is loaded the tap is consumed and nothing opens.
     */
    class _1TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(currentItem!=null) {
                Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
                intent.putExtra("item", currentItem);
                intent.putExtra("position", ((ViewPager) rootView.findViewById(R.id.displayadv2_postimages)).getCurrentItem());
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), rootView.findViewById(R.id.displayadv2_postimages), getString(R.string.displayad_to_gallery_trans));
                startActivity(intent, options.toBundle());
            }
            return true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_displayad_offerdown, container,false);


        // Cached for fixPictureLayoutScreenProportions, which adds it to the header height on
        // Lollipop and later.
        statusBarHeight = getStatusBarHeight();

        // The scroll listener reads the heights of these views and tints the back button, so they
        // are looked up before it is registered.
        headerContainer = rootView.findViewById(R.id.displayadv2_header_container);
        fakeToolbar = rootView.findViewById(R.id.upper_buttons_layout);
        fakeHomeButton = (ImageView) rootView.findViewById(R.id.btn_back);

        // Starts the toolbar fully transparent with its icons hidden, which matches what the
        // scroll listener computes at offset 0.
        setActionBarTransparent();
        mConnectionProgressDialog = new ProgressDialog(getActivity(), R.style.Theme_MyDialog);


        // Created before any share flow can start, so onActivityResult always has a callback
        // manager to forward results to.
        fbCallbackManager = CallbackManager.Factory.create();
        disableLandscapeOnSmallScreens(getActivity());

        setButtonsTextSize();

        // A preloaded item renders at once. Otherwise a progress dialog that ignores touches
        // outside it stays up until one of the item listeners dismisses it.
        final Item preloadedItem = (Item) getArguments().getSerializable(EXTRA_PRELOAD);

        if (preloadedItem != null) {
            setupDisplay(preloadedItem);
            saveItemViewFirebase(preloadedItem);
        } else {
            mConnectionProgressDialog.setCanceledOnTouchOutside(false);
            mConnectionProgressDialog.show();
            requestItem(getArguments().getString(EXTRA_AD_ID));
        }


        showTooltip();

        return rootView;
    }

    /**
     * Shows the like tooltip only when more than TIME_LIKE_TOOLTIP ms have passed since the stored
     * time, then stores now. When the key is missing, the default is the current time, so the
     * elapsed time is about 0 and nothing is shown. Example: stored 8 days ago gives 691200000 >
     * 604800000, so the tooltip appears once.
     */
    private void showTooltip() {
        long lastTimeSeen = PreferencesManager.INSTANCE.read().getLong(PREF_SHOW_LIKE_TOOLTIP, System.currentTimeMillis());
        long timeElapsed = System.currentTimeMillis() - lastTimeSeen;
        if (timeElapsed > TIME_LIKE_TOOLTIP) {
            ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) rootView.findViewById(R.id.filter_tooltip);

            ToolTip toolTip = new ToolTip()
                    .withColor(ContextCompat.getColor(getActivity(), R.color.orange))
                    .withContentView(getActivity().getLayoutInflater().inflate(R.layout.layout_tooltip_like, null))
                    .withShadow()
                    .withAnimationType(ToolTip.AnimationType.NONE);


            toolTipRelativeLayout.showToolTipForView(toolTip, rootView.findViewById(R.id.btn_like));
            PreferencesManager.INSTANCE.edit().putLong(PREF_SHOW_LIKE_TOOLTIP, System.currentTimeMillis()).apply();
        }
    }

    /**
     * The builder is kept in itemRequest so onStop can cancel it. Both listeners hold this
     * fragment only weakly, so a pending request does not keep it reachable.
     */
    private void requestItem(String post_id) {
        String req_url = RalmetoUrls.INSTANCE.getItemsUrl(post_id);
        itemRequest = new RequestBuilder(Request.Method.GET, req_url, new ItemResponseListener(this), new ItemErrorListener(this));
        itemRequest.enqueue();
    }

    /**
     * Error path of the item fetch. It always logs, then dismisses the progress dialog only if the
     * fragment is still reachable, not detached and not being removed. Dismiss can throw when the
     * dialog's window is gone, so those two exceptions are caught and printed.
     */
    private static class ItemErrorListener implements Response.ErrorListener {
        private final WeakReference<Fragment> fragmentWeakReference;

        public ItemErrorListener(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // String.valueOf turns a null error message into the text "null".
            Log.e(DisplayAdOfferDownFragment.class.getSimpleName(), String.valueOf(error.getMessage()));
            DisplayAdOfferDownFragment fragment = (DisplayAdOfferDownFragment) fragmentWeakReference.get();
            if (fragment == null || fragment.isDetached() || fragment.isRemoving()) return;

            try {
                fragment.mConnectionProgressDialog.dismiss();
            } catch (IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the item JSON into an RalmetoItem and shows it. Same weak-reference and detached checks
     * as ItemErrorListener.
     */
    private static class ItemResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Fragment> fragmentWeakReference;

        public ItemResponseListener(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(JSONObject response) {

            DisplayAdOfferDownFragment fragment = (DisplayAdOfferDownFragment) fragmentWeakReference.get();
            if (fragment == null || fragment.isDetached() || fragment.isRemoving()) return;


            // The org.json object is printed to a string and parsed again into a Gson tree,
            // because Gson binds its own tree types, not JSONObject.
            JsonParser parser = new JsonParser();
            JsonElement mJson = parser.parse(response.toString());

            Gson gson = new Gson();
            RalmetoItem item = gson.fromJson(mJson, RalmetoItem.class);
            // May send the owner to their own ad screen instead of rendering; the view is saved to
            // Firebase in either case.
            fragment.setupDisplay(item);

            fragment.saveItemViewFirebase(item);

            try {
                fragment.mConnectionProgressDialog.dismiss();
            } catch (IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * For a logged-in user, writes the item's Firebase map at /user-itemViewed/<numeric user
     * id>/<long item id>, so a repeat view overwrites the earlier entry. Nothing is written for
     * guests.
     */
    private void saveItemViewFirebase(Item item){
        if(RalmetoLoginManager.INSTANCE.isUserLogged()){
            FirebaseDatabase.getInstance().getReference("/user-itemViewed/"+RalmetoLoginManager.INSTANCE.getUserNumericID()+"/")
                    .child(item.getLongID()).setValue(item.toFirebaseMap());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The timer restarts on every resume. Cancelling the earlier future first leaves at most
        // one pending like event for this fragment, and onStop cancels it as well.
        if (scheduledLikeEvent != null) {
            scheduledLikeEvent.cancel(true);
        }
        Runnable task = new Runnable() {

            public void run() {
                // The task fires on the scheduler thread and posts the like event to the UI
                // thread, reading getActivity() and currentItem at the moment it fires.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_TIME, currentItem);
                    }
                });
            }
        };

       scheduledLikeEvent = likeEventByTimeExecutor.schedule(task, LIKE_EVENT_TIME_IN_SECONDS, TimeUnit.SECONDS);

        // Covers logging in while away from this screen and turning out to own the ad. The host is
        // finished unless it is MainActivity, and pending actions are dropped.
        if (RalmetoLoginManager.INSTANCE.isUserLogged() && currentItem != null && currentItem.getUser() != null && currentItem.getUser().getUserID().equals(RalmetoLoginManager.INSTANCE.getUserLongID())) {
            Log.i(getClass().getSimpleName(), "El item mostrado es propio, se sale del post automáticamente luego del login.");
            if (!(getActivity() instanceof MainActivity)) getActivity().finish();
            return;
        }


        // When both flags are set, only the message screen opens on this resume; the favourite
        // flag stays set for a later one.
        if (showPendingMessageDialog) {
            openSendMessageActivity();
        } else if (pendingMarkAsFavourite) {
            favUnfav();
        }

    }

    @Override
    public void onFragmentVisible() {
    }

    @Override
    public void onFragmentInvisible() {
    }


    /**
     * Runs only when the layout has the parallax scroll view. Both backgrounds go to alpha 0 and
     * all five toolbar icons go transparent and GONE, matching the state at offset 0. The scroll
     * listener then takes over.
     */
    protected void setActionBarTransparent() {

        if (rootView.findViewById(R.id.displayad_scrollview) != null) {

            mActionBarBackgroundDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.displayad_actionbarbackground);
            mActionBarBackgroundDrawable.setAlpha(0);


            mStatusBarBackgroundDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.displayad_statusbarbackground);
            mStatusBarBackgroundDrawable.setAlpha(0);

            ContextCompat.getDrawable(getActivity(), R.drawable.displayad_statusbarbackground);

            View separatorLine = rootView.findViewById(R.id.line_separator);

            ImageView toolbarIconPhone = (ImageView) rootView.findViewById(R.id.toolbar_item_phone);
            ImageView toolbarIconChat = (ImageView) rootView.findViewById(R.id.toolbar_item_chat);
            ImageView toolbarIconLike = (ImageView) rootView.findViewById(R.id.toolbar_item_like);
            ImageView toolbarIconReport = (ImageView) rootView.findViewById(R.id.toolbar_item_report);
            ImageView toolbarIconShare = (ImageView) rootView.findViewById(R.id.toolbar_item_share);


            separatorLine.setAlpha(0f);
            toolbarIconPhone.setImageAlpha(0);
            toolbarIconChat.setImageAlpha(0);
            toolbarIconLike.setImageAlpha(0);
            toolbarIconReport.setImageAlpha(0);
            toolbarIconShare.setImageAlpha(0);

            toolbarIconPhone.setVisibility(View.GONE);
            toolbarIconChat.setVisibility(View.GONE);
            toolbarIconLike.setVisibility(View.GONE);
            toolbarIconReport.setVisibility(View.GONE);
            toolbarIconShare.setVisibility(View.GONE);

            // View.setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable with the same drawables.
            if (Build.VERSION.SDK_INT >= 16) {
                rootView.findViewById(R.id.upper_buttons_layout).setBackground(mActionBarBackgroundDrawable);
                rootView.findViewById(R.id.fake_status_bar).setBackground(mStatusBarBackgroundDrawable);
            } else {
                rootView.findViewById(R.id.upper_buttons_layout).setBackgroundDrawable(mActionBarBackgroundDrawable);
                rootView.findViewById(R.id.fake_status_bar).setBackgroundDrawable(mStatusBarBackgroundDrawable);
            }

            ((NotifyingParallaxScrollView) rootView.findViewById(R.id.displayad_scrollview)).
                    setOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    /**
     * False when there is no current item or the item has no user.
     */
    private boolean isPhoneAvailable() {
        // Also false when the phone string is null or empty. This check decides whether the call
        // FAB and the toolbar phone icon are shown.
        return currentItem != null && currentItem.getUser() != null && !StringUtils.isEmpty(currentItem.getUser().getPhone());
    }

    private void setButtonsTextSize() {
        View btnChat = rootView.findViewById(R.id.btn_chat);
        View btnMakeOffer = rootView.findViewById(R.id.btn_make_offer);
        TextView btnChatText = (TextView) rootView.findViewById(R.id.btn_chat_text);
        TextView btnMakeOfferText = (TextView) rootView.findViewById(R.id.btn_make_offer_text);
        int buttonHeight = btnChat.getLayoutParams().height;
    }

    /**
     * Called from displayPost after currentItem is set, because the profile listener reads the
     * item's user right away.
     */
    protected void setListeners() {
        setPublicProfileListener();
        setGalleryListener();
        setShareListeners();
        setButtonListeners();
    }

    /**
     * Binds the generic share action.
     */
    protected void setShareListeners() {
        setMoreShareListener();
    }


    /**
     * Sends a share-type like event before handing this fragment, as the Shareable source, and the
     * item to ShareHelper for Messenger.
     */
    protected void setFacebookMessengerShareListener() {
        ImageView fb_messengerImage = (ImageView) rootView.findViewById(R.id.share_facebook_messenger);
        fb_messengerImage.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_SHARE, currentItem);
                ShareHelper.shareItemOnMessenger(DisplayAdOfferDownFragment.this, currentItem);
            }
        });


    }

    /**
     * Same pattern as the other share listeners, but through the email share helper.
     */
    protected void setEmailShareListener() {
        ImageView mailImage = (ImageView) rootView.findViewById(R.id.share_mail);
        mailImage.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_SHARE, currentItem);
                ShareHelper.shareItemOnEmail(DisplayAdOfferDownFragment.this, currentItem);
            }
        });
    }

    /**
     * The prototype flag picks one of two footer layouts and hides the other. Both wire make-offer
     * and chat the same way, so only the visible footer's buttons can be tapped.
     */
    private void setButtonListeners() {
        View regularButtons = rootView.findViewById(R.id.display_ad_footer_buttons);
        View wallapopButtons = rootView.findViewById(R.id.display_ad_footer_buttons_prototype);

        if (getArguments().getBoolean(EXTRA_WALLAPOP_BUTTONS_PROTOTYPE, false)) {
            //Show wallapop buttons prototypes
            regularButtons.setVisibility(View.GONE);
            wallapopButtons.setVisibility(View.VISIBLE);

            wallapopButtons.findViewById(R.id.btn_makeoffer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeOffer();
                }
            });

            wallapopButtons.findViewById(R.id.btn_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });


        } else {
            //Show regular buttons
            wallapopButtons.setVisibility(View.GONE);
            regularButtons.setVisibility(View.VISIBLE);

            regularButtons.findViewById(R.id.btn_makeoffer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeOffer();
                }
            });

            regularButtons.findViewById(R.id.btn_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
        }

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Shared by the footer like button, the options entry and the toolbar heart. It plays the
        // heart animation, stores now as the tooltip time so the tooltip waits another week,
        // toggles the favourite and sends a like event. The like event is sent even when favUnfav
        // returns early.
        View.OnClickListener likeActionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHeart((ImageView) rootView.findViewById(R.id.displayadv2_insta_heart));
                PreferencesManager.INSTANCE.edit().putLong(PREF_SHOW_LIKE_TOOLTIP, System.currentTimeMillis()).apply();
                favUnfav();
                LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_LIKE, currentItem);
            }
        };
        rootView.findViewById(R.id.btn_like).setOnClickListener(likeActionClickListener);
        rootView.findViewById(R.id.option_favourite).setOnClickListener(likeActionClickListener);
        rootView.findViewById(R.id.option_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportItem();
            }
        });


        // The toolbar phone icon and the call FAB both open the same CallUserDialog.
        rootView.findViewById(R.id.toolbar_item_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUser();

            }
        });
        rootView.findViewById(R.id.toolbar_item_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();

            }
        });
        rootView.findViewById(R.id.toolbar_item_like).setOnClickListener(likeActionClickListener);
        rootView.findViewById(R.id.toolbar_item_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportItem();
            }
        });


        rootView.findViewById(R.id.fab_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUser();

            }
        });

    }

    /**
     * In DisplayAdActivity, back is delegated to the activity. In MainActivity, the ad container
     * is hidden, the bottom bar is shown and this fragment is removed. With either host, the
     * stored list selection is then reported.
     */
    public void onBackPressed() {


        // The host is cast to TrackedActivity first, so any other host type throws
        // ClassCastException here.
        TrackedActivity activity = (TrackedActivity) getActivity();
        if (activity instanceof DisplayAdActivity) {
            activity.onBackPressed();
        } else if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;

            mainActivity.findViewById(R.id.display_ad_container).setVisibility(View.INVISIBLE);
            mainActivity.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

            mainActivity.getSupportFragmentManager().beginTransaction().remove(DisplayAdOfferDownFragment.this).commit();
            mainActivity.showBottomLayout();


        }

        // The defaults 0 and -1 mean nothing was selected; an AdClosedEvent is posted only when
        // both a selected id and a position were stored.
        long metadataId = PreferencesManager.INSTANCE.read().getLong(PREF_SELECTED_ITEM_ID, 0);
        int adPositionInList = PreferencesManager.INSTANCE.read().getInt(PREF_SELECTED_ITEM_POSITION, -1);
        if (metadataId != 0 && adPositionInList > -1) {
            EventBus.getDefault().post(new AdClosedEvent(metadataId, adPositionInList));
        }
    }

    /**
     * Guests are sent to login, and the login callback only finishes the login screen, so the user
     * has to tap report again. Logged-in users pick a reason in a bottom sheet built from the flag
     * menu, type notes in a dialog, and the flag is POSTed as a JSON object with reason and notes.
     */
    public void reportItem() {
        final OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                ((Activity) context).finish();
            }
        };

        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
            startActivity(new Intent(getActivity(), RalmetoLoginActivity.class));
        } else {
            new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).title(getString(R.string.M5EUDU))
                    .sheet(R.menu.item_flag_menu)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // The sheet hands over the menu item's id; the reason list is indexed by the item's position.
                            int position = 0;
                            while (((BottomSheet) dialog).getMenu().getItem(position).getItemId() != which) position++;
                            final int reasonIndex = position;
                            final String msg = getString(R.string.MJ04OD);
                            final Context context = getActivity();
                            final EditText input = new EditText(getActivity());
                            AlertDialog dialogBuilder = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.M5EUDU))
                                    .setMessage(getString(R.string.M87PDQ))
                                    .setView(input)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            String notes = input.getText().toString();

                                            Map<String, String> params = new HashMap<String, String>();
                                            // reasonIndex has to match the order of
                                            // ReportConstants.getReportItemsTypes(), since the
                                            // menu position is used as an index into that list.
                                            params.put("reason", ReportConstants.getReportItemsTypes().get(reasonIndex));
                                            params.put("notes", notes);

                                            String req_url = RalmetoUrls.INSTANCE.getItemFlagUrl(currentItem.getLongID());
                                            RalmetoJsonObjectRequest jsonRequest = new RalmetoJsonObjectRequest(Request.Method.POST, req_url, new JSONObject(params), new Response.Listener<JSONObject>() {

                                                @Override
                                                public void onResponse(JSONObject response) {

                                                    HashMap<String, String> trackingParams = new HashMap<>();
                                                    trackingParams.put("postId", currentItem.getLongID());
                                                    trackingParams.put("type", ReportConstants.getReportItemsTypes().get(reasonIndex));

                                                    TrackersManager.INSTANCE.trackEvent("Post Report", trackingParams);
                                                }
                                            }, new Response.ErrorListener() {

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Log.d("USERID", "Error: " + error.getMessage());
                                                }
                                            });
                                            // The confirmation toast is shown as soon as the
                                            // request is queued, not when the server answers. A
                                            // failure is only logged, and a success is tracked as
                                            // a Post Report event with the item id and reason.
                                            HTTPRequester.INSTANCE.addToRequestQueue(jsonRequest);
                                            Toast t = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                                            t.setGravity(Gravity.CENTER, 0, 0);
                                            t.show();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }).
                    show();
        }
    }

    /**
     * Sends a share-type like event, then shares through the WhatsApp helper; the result comes
     * back in onActivityResult under WHATSAPP_SHARE_REQ_CODE.
     */
    protected void setWhatsappShareListener() {
        ImageView shareImage = (ImageView) rootView.findViewById(R.id.share_whatsapp);
        shareImage.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_SHARE, currentItem);
                ShareHelper.shareItemOnWhatsapp(DisplayAdOfferDownFragment.this, currentItem);
            }
        });
    }


    /**
     * One listener is bound to both the toolbar share icon and the options share entry; each tap
     * sends a share-type like event before opening the generic share.
     */
    protected void setMoreShareListener() {

        View moreImage = rootView.findViewById(R.id.toolbar_item_share);
        View shareImage = rootView.findViewById(R.id.option_share);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_SHARE, currentItem);
                ShareHelper.shareItem(DisplayAdOfferDownFragment.this, currentItem);
            }
        };

        moreImage.setOnClickListener(listener);
        shareImage.setOnClickListener(listener);


    }

    /**
     * Needs currentItem set. With no user it only logs, so the picture, name, profile tap and user
     * chat button stay unbound.
     */
    protected void setPublicProfileListener() {
        if (currentItem.getUser() == null) {
            Log.e(getClass().getSimpleName(), "setPublicProfileListener: Usuario nulo");
        } else {
            ImageView userPicView = (ImageView) rootView.findViewById(R.id.user_picture);
            currentItem.getUser().loadUserImage(userPicView);
            TextView userNameView = ((TextView) rootView.findViewById(R.id.user_name));
            userNameView.setText(currentItem.getUser().getName());

            rootView.findViewById(R.id.user_data_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile opens only when the user has a non-empty photo URL; for any
                    // other user, taps on the user row do nothing.
                    if (currentItem.getUser().getPhotoUrl() != null && !TextUtils.isEmpty(currentItem.getUser().getPhotoUrl())) {
                        String userID = currentItem.getUser().getUserID();
                        Intent intent = new Intent(getActivity(), PublicProfileActivity.class);
                        intent.putExtra("user_id", userID);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                    }
                }
            });


            rootView.findViewById(R.id.btn_user_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
        }
    }

    /**
     * Every touch on the header pager is fed to the gesture detector, but the listener returns
     * false, so the pager still handles swipes. Only a confirmed single tap opens the gallery.
     */
    protected void setGalleryListener() {
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.displayadv2_postimages);

        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new _1TapGestureListener());

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    @SuppressLint("NewApi")
    protected void fixPictureLayoutScreenProportions() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        toolbarHeight = 0;


        CoordinatorLayout containerpicture = (CoordinatorLayout) rootView.findViewById(R.id.displayadv2_header_container);
        ViewGroup.LayoutParams params;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int imageHeight;
            params = containerpicture.getLayoutParams();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                imageHeight = (int) (screenHeight * getPictureScreenHeightProportion());
            } else {
                imageHeight = (int) (screenHeight * getPictureScreenHeightProportion()) + statusBarHeight;
            }
            imageContainerHeight = imageHeight;
            params.height = imageHeight;
            params.width = screenWidth;
        } else {
            int imageHeight = screenHeight - ((int) (toolbarHeight * 1.5));

            params = containerpicture.getLayoutParams();
            imageContainerHeight = imageHeight;
            params.height = imageHeight;
            params.width = screenWidth;
        }


    }

    /**
     * Subclasses can override this to change the share of screen height that the header image
     * takes.
     */
    protected float getPictureScreenHeightProportion() {
        return 0.540f;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
     * is missing, so the result stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * A logged-in user viewing their own ad is sent to DisplayMyAdVintageActivity with the same
     * item, and the host is finished unless it is MainActivity. Otherwise the ad is rendered and
     * tracked, and the message screen opens when the contact-dialog argument is true; that
     * argument defaults to false.
     */
    protected void setupDisplay(Item item) {
        if (RalmetoLoginManager.INSTANCE.isUserLogged() && item.getUser() != null && RalmetoLoginManager.INSTANCE.getUserLongID().equals(item.getUser().getUserID())) {
            Intent intent = new Intent(getActivity(), DisplayMyAdVintageActivity.class);
            intent.putExtra("postPreload", item);
            startActivity(intent);

            if (!(getActivity() instanceof MainActivity)) {
                getActivity().finish();
            }


        } else {
            displayPost(item);
            trackPostView();
            if(getArguments().getBoolean(EXTRA_OPEN_CONTACT_DIALOG)){
                openSendMessageActivity();
            }
        }
    }

    /**
     * A pull zoom may begin only while the scroll view is at its very top, that is, when the last
     * offset seen by the scroll listener is 0.
     */
    @Override
    public boolean isReadyForPullStart() {
        Log.d(getClass().getSimpleName(), "isReadyForPullStart = " + (headerOffSetSize == 0));
        return headerOffSetSize == 0;
    }

    @Override
    public void onPullZooming(int newScrollValue) {
        Log.d(getClass().getSimpleName(), "onPullZooming - newScrollValue = " + newScrollValue);

    }

    @Override
    public void onPullZoomEnd() {
        Log.d(getClass().getSimpleName(), "onPullZoomEnd");
    }

    protected void displayPost(Item item) {

        // currentItem must be set first: displayItemData, isPhoneAvailable, setListeners and
        // displayMapData all read it.
        currentItem = item;
        showPostImages(item.getImgixPhotos());

        displayItemData();
        setFavColor(isFav(item.getLongID())); //setea el color del corazón

        if (item.isNewItem()) {
            rootView.findViewById(R.id.post_new_item_banner).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.post_new_item_banner).setVisibility(View.GONE);
        }

        // The call FAB appears only when the seller has a phone number.
        if (isPhoneAvailable()) {
            rootView.findViewById(R.id.fab_call).setVisibility(View.VISIBLE);
        } else rootView.findViewById(R.id.fab_call).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.post_id)).setText(getResources().getString(R.string.MKSRLI) + " " + String.valueOf(item.getShortID()));

        setListeners();
        displayMapData();
    }


    private void displayItemData() {
        if (currentItem != null) {

            if (currentItem.getTitle() != null) {
                ((TextView) rootView.findViewById(R.id.post_title)).setText(Html.fromHtml(currentItem.getTitle()));
            }

            ((TextView) rootView.findViewById(R.id.post_price)).setText(currentItem.getFormattedPrice());


            Taxonomy taxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(currentItem.getTaxonomyID1());
            TextView taxonomDisplayTextView = (TextView) rootView.findViewById(R.id.item_taxonomy);
            // The taxonomy name is a string resource id, so a missing taxonomy, a null name or an
            // id of 0 hides the label instead of showing text.
            if (taxonomy != null && taxonomy.getName() != null && taxonomy.getName() != 0) {
                taxonomDisplayTextView.setText(taxonomy.getName());
            } else {
                taxonomDisplayTextView.setVisibility(View.GONE);
            }

            View descriptionLayout = rootView.findViewById(R.id.description_layout);
            TextView descriptionTextView = (TextView) rootView.findViewById(R.id.post_description);

            // An empty or null description hides the whole description block. Otherwise the HTML
            // text gets its own scrolling movement method so a long text scrolls inside the view.
            if (TextUtils.isEmpty(currentItem.getDescription())) {
                descriptionLayout.setVisibility(View.GONE);
            } else {
                descriptionLayout.setVisibility(View.VISIBLE);

                descriptionTextView.setText(Html.fromHtml(currentItem.getDescription()));
                descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
            }

            // The tag group is only made visible here, never hidden again, so it relies on its
            // layout default when there are no vertical fields.
            if (currentItem.hasVerticalFields()) {
                TagGroup mTagGroup = (TagGroup) rootView.findViewById(R.id.post_verticals_tag_group);
                mTagGroup.setVisibility(View.VISIBLE);
                mTagGroup.setTags(currentItem.getShowVerticalsFieldsTags());
            }

            // Example: created 2 months ago gives a difference of 2 ≤ 3, so PrettyTime's relative
            // text is shown with a capital first letter. At 4 months the whole row is hidden.
            Date creationDate = new Date(currentItem.getCreationDateTimestamp());

            if (DateUtils.getMonthDifference(creationDate, new Date()) <= MAX_NUMBER_OF_MONTHS_TO_SHOW) {
                PrettyTime p = new PrettyTime();
                String postedAtLabel = p.format(creationDate);
                postedAtLabel = StringUtils.capitalize(postedAtLabel);
                ((TextView) rootView.findViewById(R.id.post_lastupdated)).setText(postedAtLabel);
            } else {
                ((LinearLayout) rootView.findViewById(R.id.post_lastupdated_layout)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the header pager from the image URLs and keeps two pages on each side alive.
     * setAdapter can throw IllegalStateException; it is caught and printed, which also skips
     * binding the page indicator.
     */
    private void showPostImages(final List<String> imagesLinksList) {
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.displayadv2_postimages);
        ViewPagerOfferDownImageAdapter adapter = new ViewPagerOfferDownImageAdapter(getChildFragmentManager(), imagesLinksList, this);

        try {
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(2);
            ((CirclePageIndicator) rootView.findViewById(R.id.displayadv2_images_indicator)).setViewPager(viewPager, 0);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // With more than one image, a full-height list below the details repeats every photo. With
        // zero or one image the list keeps its layout visibility.
        if (imagesLinksList.size() > 1) {
            FullHeightListView mListView = (FullHeightListView) rootView.findViewById(R.id.photos_down_list);
            SimplePhotoAdapter adapter2 = new SimplePhotoAdapter(imagesLinksList, getActivity());
            mListView.setAdapter(adapter2);
            mListView.setVisibility(View.VISIBLE);
        }

        // Sets up pull zoom on the header container with the 350 dp and 450 dp values, using this
        // fragment as the IPullZoom callback that says when a pull may start.
        ZoomHeaderCoordinatorLayout zoomCoordinator = ((ZoomHeaderCoordinatorLayout) rootView.findViewById(R.id.coordinator_layout));
        zoomCoordinator.setPullZoom(
                rootView.findViewById(R.id.displayadv2_header_container),
                UnitConverter.dpToPx(350),
                UnitConverter.dpToPx(450),
                DisplayAdOfferDownFragment.this);
    }


    /**
     * Passes the seller's User as a serializable argument to CallUserDialog, shown through the
     * activity's fragment manager.
     */
    private void callUser() {
        DialogFragment dialog = new CallUserDialog();
        Bundle args = new Bundle();
        args.putSerializable("user", currentItem.getUser());
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager(), "calldialog");

    }

    /**
     * Guests are not stopped here; their tap is only tracked as the first step of the message
     * funnel, with type makeOffer.
     */
    private void makeOffer() {
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            Map<String, String> eventParams = new HashMap<>();

            eventParams.put("type", "makeOffer");
            TrackersManager.INSTANCE.trackEvent("messageFunnel1Button", eventParams);
        }

        openMakeOfferActivity();
    }

    /**
     * Same funnel tracking for guests as makeOffer. A chat-start like event is also sent before
     * the message screen opens.
     */
    private void sendMessage() {
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            Map<String, String> eventParams = new HashMap<>();

            eventParams.put("type", "sendMessage");
            TrackersManager.INSTANCE.trackEvent("messageFunnel1Button", eventParams);
        }

        LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_CHAT_START, currentItem);
        openSendMessageActivity();
    }

    /**
     * If starting the activity throws IllegalStateException, the pending flag is set so onResume
     * retries. On success the flag is cleared and the message start is tracked.
     */
    private void openSendMessageActivity() {
        try {
            Intent intent = new Intent(getActivity(), SendMessageActivity.class);
            intent.putExtra("ITEM", currentItem);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, 0);
            showPendingMessageDialog = false;
            trackMessageStart();
        } catch (IllegalStateException e) {
            showPendingMessageDialog = true;
        }
    }

    /**
     * Sends one event with the short id and title, and another with the category chain. Example: a
     * level-3 category whose parent is level 2 and grandparent level 1 yields category3, category2
     * and category1, each mapped to that node's id.
     */
    private void trackMessageStart() {
        Map<String, String> eventParams = new HashMap<>();

        eventParams.put("itemID", String.valueOf(currentItem.getShortID()));
        eventParams.put("itemName", currentItem.getTitle());

        TrackersManager.INSTANCE.trackEvent("messageStart", eventParams);

        Map<String, String> fbEventParams = new HashMap<>();

        if (currentItem.getTaxonomyObj() != null) {
            Taxonomy tax = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.valueOf(currentItem.getTaxonomy()));
            if (tax != null) {
                do {
                    String levelStr = "category" + tax.getLevel();
                    fbEventParams.put(levelStr, String.valueOf(tax.getID()));

                } while ((tax = tax.getFather()) != null);
            }
        }


        TrackersManager.INSTANCE.trackEvent("messageStartFB", fbEventParams);
    }

    /**
     * Opening the offer screen is also tracked as a message start.
     */
    private void openMakeOfferActivity() {
        Intent intent = new Intent(getActivity(), MakeOfferActivity.class);
        intent.putExtra("item", currentItem);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        trackMessageStart();
    }

    /**
     * Large and xlarge screens follow the sensor. Normal, small and undefined sizes are locked to
     * portrait.
     */
    protected void disableLandscapeOnSmallScreens(Activity activity) {
        int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Effective state = confirmed favourites ∪ provisory favs − provisory unfavs. Example:
     * favourites {A} with provisory unfavs {A} makes A not a favourite. The confirmed set is
     * copied before addAll so the stored set is not changed in place.
     */
    private boolean isFav(String postID) {
        Set<String> favouritesSet = new HashSet<String>(PreferencesManager.INSTANCE.read().getStringSet("favourites", new HashSet<String>()));
        Set<String> provisoryFavs = PreferencesManager.INSTANCE.read().getStringSet(PREF_PROVISORY_FAVS, new HashSet<String>());
        Set<String> provisoryUnfavs = PreferencesManager.INSTANCE.read().getStringSet(PREF_PROVISORY_UNFAVS, new HashSet<String>());
        favouritesSet.addAll(provisoryFavs);
        favouritesSet.removeAll(provisoryUnfavs);

        return (favouritesSet.contains(postID));
    }

    private boolean wasFavOnce(String postID) {
        Set<String> oncefavouritesSet = PreferencesManager.INSTANCE.read().getStringSet("onceFaved", new HashSet<String>());
        return (oncefavouritesSet.contains(postID));
    }

    /**
     * Requires a connection and a loaded item. A guest goes to login with a callback that sets
     * pendingMarkAsFavourite and finishes the login screen, so onResume runs the toggle. A
     * logged-in user flips the current effective state.
     */
    private void favUnfav() {
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
            return;
        }

        if (currentItem == null) return;

        final OnLoginCompletedCallback loginCallback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                pendingMarkAsFavourite = true;
                ((Activity) context).finish();
            }
        };

        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(loginCallback);
            startActivity(new Intent(getActivity(), RalmetoLoginActivity.class));
        } else {
            pendingMarkAsFavourite = false;
            if (wasFavOnce(currentItem.getLongID())) {
                favItem(!isFav(currentItem.getLongID()));
            } else {
                favItem(!isFav(currentItem.getLongID()));
            }
        }
    }

    /**
     * Optimistic update: the heart changes and the id goes into the matching provisory set before
     * the POST (favourite) or DELETE (unfavourite) is sent. The listeners receive markAsFav so
     * they know which way to confirm or roll back.
     */
    private void favItem(boolean markAsFav) {
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
            return;
        }
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            startActivity(new Intent(getActivity(), RalmetoLoginActivity.class));
        } else {

            setFavColor(markAsFav);
            if (markAsFav) {
                // A new set is built from the stored one and written back, instead of adding to
                // the set returned by getStringSet.
                Set<String> provisoryFavs = new HashSet<String>(PreferencesManager.INSTANCE.read().getStringSet(PREF_PROVISORY_FAVS, new HashSet<String>()));
                provisoryFavs.add(currentItem.getLongID());
                PreferencesManager.INSTANCE.edit().putStringSet(PREF_PROVISORY_FAVS, provisoryFavs).apply();
            } else {
                Set<String> provisoryUnfavs = new HashSet<String>(PreferencesManager.INSTANCE.read().getStringSet(PREF_PROVISORY_UNFAVS, new HashSet<String>()));
                provisoryUnfavs.add(currentItem.getLongID());
                PreferencesManager.INSTANCE.edit().putStringSet(PREF_PROVISORY_UNFAVS, provisoryUnfavs).apply();
            }
            new RequestBuilder(markAsFav ? Request.Method.POST : Request.Method.DELETE, RalmetoUrls.INSTANCE.getFavUrl(currentItem.getLongID()),
                    new FavResponseListener(this, markAsFav), new FavErrorListener(this, markAsFav)).enqueue();
        }
    }

    /**
     * Tracks a fav_post or unfav_post event with the item's long id. Only a favourite also updates
     * the top categories and sends the favorite_item properties and the add-to-cart event.
     */
    private void trackFavItem(boolean markAsFav) {
        HashMap<String, String> trackingParams = new HashMap<>();

        trackingParams.put("postBaseId", currentItem.getLongID());
        TrackersManager.INSTANCE.trackEvent(markAsFav ? "fav_post" : "unfav_post", trackingParams);

        if (markAsFav) {

            TopUserCategoriesManager.getInstance().trackCategory(currentItem.getTaxonomyID1(), 3);

            Map<String, String> properties = new HashMap<>();
            // The last-favourited date is sent as year-month-day in the device's default locale.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            User user = RalmetoLoginManager.INSTANCE.getUser();
            if (user != null && !TextUtils.isEmpty(user.getUserNumericID())) {
                properties.put("user_numeric_id", user.getUserNumericID());
            }
            properties.put("date_favorited_last", dateFormat.format(date));
            properties.put("item_name_favorited_last", currentItem.getTitle());
            properties.put("item_id_favorited_last", currentItem.getLongID());
            properties.put("item_image_url_favorited_last", currentItem.getPhotoUrl());
            properties.put("item_price_favorited_last", currentItem.getPrice());
            TrackersManager.INSTANCE.trackEvent("favorite_item", properties);



            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currentItem.getCurrency());
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, Long.toString(currentItem.getShortID()));
            params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, currentItem.getTitle());


            try {
                // Double.valueOf throws NumberFormatException for a price it cannot parse; the
                // event is then logged again without a value.
                FacebookTracker.getLogger().logEvent("fb_mobile_add_to_cart", Double.valueOf(currentItem.getPrice()), params);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                FacebookTracker.getLogger().logEvent("fb_mobile_add_to_cart", params);
            }
        }
    }

    /**
     * Changes only the drawable of the footer like button, choosing the "on" or plain heart.
     */
    private void setFavColor(boolean isFav) {
        Drawable color = isFav ? ContextCompat.getDrawable(getActivity(), R.drawable.like_icon_on) : ContextCompat.getDrawable(getActivity(), R.drawable.like_icon);
        ((ImageView) rootView.findViewById(R.id.btn_like)).setImageDrawable(color);
    }

    /**
     * On success it shows a toast if the activity is still alive, tracks the change, then moves
     * the id into or out of the confirmed "favourites" set; a favourite also goes into
     * "onceFaved". Only a cleared weak reference stops it early.
     */
    private static class FavResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Fragment> fragmentWeakReference;
        private boolean fav;

        public FavResponseListener(Fragment fragment, boolean markAsFav) {
            fragmentWeakReference = new WeakReference<>(fragment);
            fav = markAsFav;
        }

        @Override
        public void onResponse(JSONObject response) {
            DisplayAdOfferDownFragment fragment = (DisplayAdOfferDownFragment) fragmentWeakReference.get();
            if (fragment == null) return;

            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                Toast toast = Toast.makeText(fragment.getActivity(), fav ? fragment.getString(R.string.MOI8A6) : fragment.getString(R.string.MFHFSH), Toast.LENGTH_SHORT);
                toast.show();
            }
            fragment.trackFavItem(fav);

            Set<String> favouritesSet = new HashSet<String>(PreferencesManager.INSTANCE.read().getStringSet("favourites", new HashSet<String>()));
            Set<String> oncefavouritesSet = new HashSet<String>(PreferencesManager.INSTANCE.read().getStringSet("onceFaved", new HashSet<String>()));

            if (fav) {
                favouritesSet.add(fragment.currentItem.getLongID());
                PreferencesManager.INSTANCE.edit().putStringSet("favourites", favouritesSet).apply();

                oncefavouritesSet.add(fragment.currentItem.getLongID());
                PreferencesManager.INSTANCE.edit().putStringSet("onceFaved", oncefavouritesSet).apply();
            } else {
                favouritesSet.remove(fragment.currentItem.getLongID());
                PreferencesManager.INSTANCE.edit().putStringSet("favourites", favouritesSet).apply();
            }

            //Clear the provisory favs and unfavs.
            PreferencesManager.INSTANCE.edit().putStringSet(PREF_PROVISORY_FAVS, new HashSet<String>()).apply();
            PreferencesManager.INSTANCE.edit().putStringSet(PREF_PROVISORY_UNFAVS, new HashSet<String>()).apply();

            EventBus.getDefault().post(new MyFavsUpdateEvent());
        }
    }

    /**
     * On failure both provisory sets are cleared even if the fragment is gone, so the effective
     * state returns to the confirmed set. If the fragment is still reachable, the heart is
     * switched back.
     */
    private static class FavErrorListener implements Response.ErrorListener {
        private final WeakReference<Fragment> fragmentWeakReference;
        private boolean fav;

        public FavErrorListener(Fragment fragment, boolean markAsFav) {
            fragmentWeakReference = new WeakReference<>(fragment);
            fav = markAsFav;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            PreferencesManager.INSTANCE.edit().putStringSet(PREF_PROVISORY_FAVS, new HashSet<String>()).apply();
            PreferencesManager.INSTANCE.edit().putStringSet(PREF_PROVISORY_UNFAVS, new HashSet<String>()).apply();

            DisplayAdOfferDownFragment fragment = (DisplayAdOfferDownFragment) fragmentWeakReference.get();
            if (fragment == null) return;
            fragment.setFavColor(!fav); //Restore the heart to its state before the "fav" action.
            VolleyLog.d(DisplayAdOfferDownFragment.class.getSimpleName(), "Error: " + error.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // A progress dialog still showing, for example while the item fetch is pending, is
        // cancelled before the fragment goes away.
        if (mConnectionProgressDialog.isShowing()) {
            mConnectionProgressDialog.cancel();
        }

        gMapFragment = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Nothing is saved and super is not called.
    }


    /**
     * Every result goes to the Facebook callback manager first. A WhatsApp share is tracked
     * whatever the result code; a Twitter share only when resultCode is 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WHATSAPP_SHARE_REQ_CODE:
                Log.d("whatsapp", "RES: " + resultCode + " REQ: " + requestCode);
                ShareHelper.trackItemShare(currentItem, "Whatsapp");
                break;
            case TWITTER_SHARE_REQ_CODE:
                if (resultCode == 2) {
                   ShareHelper.trackItemShare(currentItem, "Twitter");
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {
        // super.onStart can throw OutOfMemoryError here. It is caught and recorded in oom, which
        // makes onStop skip super.onStop.
        try {
            super.onStart();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            oom = true;
        }
        // Set in onStop when the item request was cancelled with no item loaded and the dialog
        // still up; the fetch is issued again by the same id.
        if (itemRequestCancelled) {
            itemRequestCancelled = false;
            requestItem(getArguments().getString(EXTRA_AD_ID));
        }

    }

    /**
     * trackPostView and onStop build this the same way, so start and end describe the same title
     * and post URL.
     */
    private Action getViewItemAction(){
        return new Action.Builder("ViewAction")
                .setObject(currentItem.getTitle(), currentItem.getPostUrl())
                .build();
    }

    private void trackPostView() {
        // Runs at most once per instance and only with a loaded item.
        if (alreadyTracked) return;
        if (currentItem == null) return;

        alreadyTracked = true;
        Log.d("firebaseuseractions", "start " + currentItem.getPostUrl());
        FirebaseUserActions.getInstance().start(getViewItemAction());


        // registerVisit itself returns early unless the ad was opened from a search list.
        if (!visitAlreadyRegistered) {
            registerVisit(currentItem);
            visitAlreadyRegistered = true;
        }

        HashMap<String, String> trackingParams = new HashMap<>();
        HashMap<String, String> amplitudeTrackingParams = new HashMap<>();
        trackingParams.put("itemID", currentItem.getLongID());
        amplitudeTrackingParams.put("postId", currentItem.getLongID());
        trackingParams.put("itemName", currentItem.getTitle());
        trackingParams.put("itemPhotoURL", currentItem.getPhotoUrl());
        trackingParams.put("itemPrice", currentItem.getPrice());
        amplitudeTrackingParams.put("price", currentItem.getPrice());


        if (currentItem.getTaxonomy() != null) {
            Taxonomy tax = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.valueOf(currentItem.getTaxonomy()));
            if (tax != null) {

                TopUserCategoriesManager.getInstance().trackCategory(tax);

                // Walks from the item's category up through its parents. Example: a level-2
                // category under a level-1 root adds itemCategory2 and itemCategory1 to one map,
                // and category2 and category1 to the other.
                do {
                    String levelStr = "itemCategory" + tax.getLevel();
                    trackingParams.put(levelStr, String.valueOf(tax.getID()));
                    String levelNumber = "category" + tax.getLevel();
                    amplitudeTrackingParams.put(levelNumber, String.valueOf(tax.getID()));
                } while ((tax = tax.getFather()) != null);
            }
        }



        // The configuration is switched to English so the level-1 category name is sent in
        // English, then the saved locale is restored. Both updates go through the shared Resources
        // object.
        Integer taxonomyID1 = currentItem.getTaxonomyID1();
        if (taxonomyID1 != null && taxonomyID1 != 0) {
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            Locale savedLocale = conf.locale;
            conf.locale = Locale.ENGLISH;
            res.updateConfiguration(conf, null);

            Taxonomy tax = TaxonomiesManager.INSTANCE.findTaxonomy(taxonomyID1);
            if (tax != null) {
               trackingParams.put("catName", res.getString(tax.getName()));
               amplitudeTrackingParams.put("catName",res.getString(tax.getName()));
            }


            conf.locale = savedLocale;
            res.updateConfiguration(conf, null);
        }

        Float distance = GeolocationManager.INSTANCE.getDistanceToItemInMeters(currentItem);
        if(distance != null) {
            amplitudeTrackingParams.put("distance", distance.toString());
        }

        amplitudeTrackingParams.put("currency", currentItem.getCurrency());
        TrackersManager.INSTANCE.trackEvent("postView",trackingParams);
        TrackersManager.INSTANCE.trackEvent("postView [Amplitude]", amplitudeTrackingParams);



        Bundle fbBundle = new Bundle();
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currentItem.getCurrency());
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, Long.toString(currentItem.getShortID()));

        // Commas become dots and the price is parsed with the US format. Example: "1,50" becomes
        // "1.50" and yields 1.5, and "12 EUR" yields 12, since parsing stops after the leading
        // number. If that fails, Double.valueOf is tried, and value stays 0 when both fail.
        double value = 0;
        try {
            String price = currentItem.getPrice().replaceAll(",", ".");
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            Number number = numberFormat.parse(price);
            value = number.doubleValue();
        } catch (ParseException e1) {
            e1.printStackTrace();
            try {
                value = Double.valueOf(currentItem.getPrice());
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        }
        try {
            Log.d("Facebook", "View content" + fbBundle.toString() + value);
            FacebookTracker.getLogger().logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, value, fbBundle);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            FacebookTracker.getLogger().logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, fbBundle);
        }

        // Any exception thrown while logging the content view is caught and printed, so the view
        // tracking above is not affected.
        try {
            String taxonomy = currentItem.getTaxonomy();
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(currentItem.getTitle())
                    .putContentType(taxonomy==null? "" : taxonomy)
                    .putContentId(String.valueOf(currentItem.getShortID())));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public CallbackManager getFacebookCallbackManager(){
        return fbCallbackManager;
    }
    /**
     * Only for ads opened from a search list. It appends an entry with the item, radius and query
     * to a JSON queue stored under "visitedItems", using 5000000 when no radius argument was
     * passed. It then posts MostVisitedCategoriesUpdatedEvent and logs the queue.
     */
    private void registerVisit(Item item) {
        Bundle args = getArguments();

        if (!args.getBoolean(EXTRA_FROM_SEARCH_LIST) || item == null) return;


        String query = args.getString(EXTRA_QUERY, null);
        int radius = args.getInt(EXTRA_RADIUS, 5000000);
        VisitedItemEntry entry = new VisitedItemEntry(item, radius, query);
        String adsJson = PreferencesManager.INSTANCE.read().getString("visitedItems", "");
        Type type = new TypeToken<Queue<VisitedItemEntry>>() {
        }.getType();
        Gson gson = new Gson();
        Queue<VisitedItemEntry> visitsList = gson.fromJson(adsJson, type);

        // Gson returns null for the empty default string, so the first visit starts a new
        // LinkedList.
        if (visitsList == null) {
            visitsList = new LinkedList<>();
        }

        // At 100 entries the head, which is the oldest visit, is removed before adding, so the
        // queue never holds more than 100.
        if (visitsList.size() == MAX_VISITED_ITEMS_ARRAY_SIZE) {
            visitsList.remove();
        }
        visitsList.add(entry);


        String serializedArray = gson.toJson(visitsList);

        PreferencesManager.INSTANCE.edit().putString("visitedItems", serializedArray).apply();
        EventBus.getDefault().post(new MostVisitedCategoriesUpdatedEvent());
        Log.d(getClass().getSimpleName() + "Visita registrada: ", entry.toString());
        Log.d(getClass().getSimpleName(), "Visitas (" + visitsList.size() + "): ");
        for (VisitedItemEntry visitedItem : visitsList) {
            if (visitedItem.getTaxonomyID() != null) {
                Log.d(getClass().getSimpleName(), visitedItem.isFromQuery() ? visitedItem.getQuery() : visitedItem.getTaxonomyID().toString());
            }

        }

    }

    /**
     * Set by requestItem and cancelled in onStop. itemRequestCancelled then records whether the
     * fetch was cut off before any item arrived, so onStart can request it again.
     */
    private RequestBuilder itemRequest;
    private boolean itemRequestCancelled = false;


    private NotifyingParallaxScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingParallaxScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            // Example: header 900 px and fake toolbar 150 px give headerHeight 750. At t = 375 the
            // ratio is 0.5 and alpha is 127; a negative t counts as 0, and any t over 750 counts
            // as 750.
            final int headerHeight = headerContainer.getHeight() - fakeToolbar.getHeight();
            final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            final int newAlpha = (int) (ratio * 255);
            mActionBarBackgroundDrawable.setAlpha(newAlpha);
            mStatusBarBackgroundDrawable.setAlpha(newAlpha);


            int fadeColor = ColorUtils.getColor(getContext(), R.color.darker_gray);

            // The back button tint blends from white at the top to dark gray when the toolbar is
            // fully shown.
            Integer color = (Integer) mArgbEvaluator.evaluate(ratio, Color.WHITE, fadeColor);
            fakeHomeButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            View separatorLine = rootView.findViewById(R.id.line_separator);

            ImageView toolbarIconPhone = (ImageView) rootView.findViewById(R.id.toolbar_item_phone);
            ImageView toolbarIconChat = (ImageView) rootView.findViewById(R.id.toolbar_item_chat);
            ImageView toolbarIconLike = (ImageView) rootView.findViewById(R.id.toolbar_item_like);
            ImageView toolbarIconReport = (ImageView) rootView.findViewById(R.id.toolbar_item_report);
            ImageView toolbarIconShare = (ImageView) rootView.findViewById(R.id.toolbar_item_share);


            separatorLine.setAlpha(ratio);
            toolbarIconPhone.setImageAlpha(newAlpha);
            toolbarIconChat.setImageAlpha(newAlpha);
            toolbarIconLike.setImageAlpha(newAlpha);
            toolbarIconReport.setImageAlpha(newAlpha);
            toolbarIconShare.setImageAlpha(newAlpha);

            // At alpha 0 the icons are GONE, so the transparent toolbar takes no taps. The phone
            // icon also needs a phone number before it can show.
            int desiredVisibility = newAlpha == 0 ? View.GONE : View.VISIBLE;
            toolbarIconChat.setVisibility(desiredVisibility);
            toolbarIconLike.setVisibility(desiredVisibility);
            toolbarIconReport.setVisibility(desiredVisibility);
            toolbarIconShare.setVisibility(desiredVisibility);

            if (isPhoneAvailable()) {
                toolbarIconPhone.setVisibility(desiredVisibility);
            } else {
                toolbarIconPhone.setVisibility(View.GONE);
            }


            Log.d(DisplayAdOfferDownFragment.class.getSimpleName(), "scroll: " + t);
            // Saved for isReadyForPullStart, which lets a pull zoom begin only at offset 0.
            headerOffSetSize = t;
        }

    };


    /**
     * Sets the location name, then checks the installed Play services version. A missing package
     * or a version below the threshold hides the map container and shows a message; the return
     * inside finally ends the method in that case.
     */
    private void displayMapData() {
        ((TextView) rootView.findViewById(R.id.location_name)).setText(currentItem.getLocationName());

        View mapDisplay = rootView.findViewById(R.id.map_display);

        //GMS Version >= 10298000 necessary to display map
        Integer googlePlayServicesVersion = null;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().
                    getPackageInfo("com.google.android.gms", 0);
            googlePlayServicesVersion = pInfo.versionCode;
            Log.i("playservices", "Version instalada: " + googlePlayServicesVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i("playservices", "Excepción");
        } finally {
            if (googlePlayServicesVersion == null || googlePlayServicesVersion < 10298000) {
                rootView.findViewById(R.id.google_map_container_fragment).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.map_message)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.map_message)).setText("*Update your Google Play Services version in order to see the map*");
                return;
            }
        }

        // Missing coordinates, or coordinates that are not valid numbers, hide the whole map block
        // before any map fragment is built.
        if (currentItem == null || TextUtils.isEmpty(currentItem.getLat()) || TextUtils.isEmpty(currentItem.getLong())) {
            mapDisplay.setVisibility(View.GONE);
            Log.e(DisplayAdActivity.class.getName(), "No se pudo obtener las coordenadas del aviso para mostrar el mapa");
            return;
        }

        try {
            latitude = Double.valueOf(currentItem.getLat());
            longitude = Double.valueOf(currentItem.getLong());
        } catch (NumberFormatException e) {
            mapDisplay.setVisibility(View.GONE);
            Log.e(DisplayAdActivity.class.getName(), "No se pudo mostrar el mapa, error en formato de coordenadas");
            e.printStackTrace();
            return;
        }
        mapDisplay.setVisibility(View.VISIBLE);


        // The lite-mode map fragment replaces whatever is in the container.
        // commitAllowingStateLoss lets this run even after state was saved, and any exception from
        // the transaction is swallowed.
        buildMapFragment();
        try {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.google_map_container_fragment, gMapFragment, GoogleMapFragment.class.getSimpleName())
                    .commitAllowingStateLoss();

        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * The zoom is computed before the circle is drawn, because it also sets mapZoom, which the
     * circle radius reads. Lite mode with the map toolbar off gives a static map, and a tap opens
     * GoogleMapActivity with the item's raw coordinate strings and showMyLocation set to true.
     */
    private void buildMapFragment() {
        CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(new LatLng(latitude, longitude))
            .zoom(calculateMapZoomForDevice())
            .build();



        GoogleMapOptions options = new GoogleMapOptions().liteMode(true).camera(cameraPosition).mapToolbarEnabled(false);
        gMapFragment = SupportMapFragment.newInstance(options);

        gMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                Log.d(DisplayAdOfferDownFragment.class.getSimpleName(), "mapa listo, configurando...");

                setCircleWithTitle(map);

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Intent intent = new Intent(getActivity(), GoogleMapActivity.class);
                        intent.putExtra("title", currentItem.getTitle());
                        intent.putExtra("lat", currentItem.getLat());
                        intent.putExtra("long", currentItem.getLong());
                        intent.putExtra("showMyLocation", true);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Moves the center a random 0–200 m north and 0–200 m east, writing the shifted values back
     * into latitude and longitude, then draws a semi-transparent filled circle with no stroke. A
     * degree of latitude is taken as 111111 m; for longitude that is scaled by cos(latitude).
     * Example: at latitude 60° cos is 0.5, so 100 m east is about 0.0018°.
     */
    private void setCircleWithTitle(GoogleMap map) {


        double latitudeDirection = new Random().nextDouble() * 200;
        double longitudeDirection = new Random().nextDouble() * 200;
        latitudeDirection = (1.0 / 111111.) * latitudeDirection;
        longitudeDirection = (1.0 / (111111. * Math.cos(Math.toRadians(latitude)))) * longitudeDirection;



        latitude = latitude + latitudeDirection;
        longitude = longitude + longitudeDirection;

        CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(latitude, longitude))
                .radius(calculateMapCircleRadius())
                .strokeColor(Color.TRANSPARENT)
                .fillColor(Color.argb(130, 65, 87, 94));
        map.addCircle(circleOptions);
    }

    /**
     * Radius in meters, chosen from the zoom. Example: 13.4 gives 800, 14 gives 600 and 15 gives
     * 400.
     */
    private int calculateMapCircleRadius() {
        if (mapZoom < 14) {
            return 800;
        } else if (mapZoom < 15) {
            return 600;
        } else {
            return 400;
        }
    }

    /**
     * Picks the zoom from the screen width in pixels: below 480 gives 15, below 720 gives 14,
     * anything wider gives 13.4. Example: 1080 px gives 13.4. The result is also stored in
     * mapZoom.
     */
    private float calculateMapZoomForDevice() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.widthPixels;
        if (density < 480) {
            mapZoom = 15;
        } else if (density < 720) {
            mapZoom = 14;
        } else {
            mapZoom = 13.4f;
        }
        return mapZoom;
    }

    @Override
    public void onStop() {
        // Ends the app-indexing action started in trackPostView, using the same title and URL.
        if (currentItem != null) {
            Log.d("firebaseuseractions", "end " + currentItem.getPostUrl());
            FirebaseUserActions.getInstance().end(getViewItemAction());
        }
        if (itemRequest != null) {
            itemRequest.cancel();
            // True only when no item has loaded and the progress dialog is still up, meaning the
            // fetch was interrupted; onStart then requests it again.
            itemRequestCancelled = currentItem == null && mConnectionProgressDialog.isShowing();
        }

        // Skipped when onStart hit an OutOfMemoryError.
        if (!oom) {
            super.onStop();
        }

        // Stops the pending time-based like event so it cannot fire while the fragment is stopped;
        // onResume schedules a new one.
        if (scheduledLikeEvent != null) {
            scheduledLikeEvent.cancel(true);
        }

    }

    @Override
    public Activity getSharingActivity() {
        return getActivity();
    }

    /**
     * The :1 and :2 placeholders in the resource text are replaced with the item title and
     * ShareHelper's generic share URL.
     */
    @Override
    public String getShareMessage() {
        return getResources()
                .getString(R.string.M5HYF2)
                .replace(":1", currentItem.getTitle())
                .replace(":2", ShareHelper.getSelioGenericItemShareUrl(currentItem));
    }


    @Override
    public String getFacebookShareMessage(@Nullable String adOrigin) {
        return null;
    }

    /**
     * When adOrigin is null or empty, the :2 placeholder is left in the text unchanged.
     */
    @Override
    public String getMessengerShareMessage(@Nullable String adOrigin) {
        String msg = getResources()
                .getString(R.string.M7WEW2)
                .replace(":1", currentItem.getTitle());

         if (!TextUtils.isEmpty(adOrigin)) {
                msg = msg.replace(":2", adOrigin);
            }
            return msg;


    }

    @Override
    public String getTwitterShareMessage(@Nullable String extra) {
        return null;
    }

    /**
     * Unlike the Messenger message, an empty adOrigin still replaces :2, here with nothing; only
     * null leaves the placeholder.
     */
    @Override
    public String getWhatsappShareMessage(@Nullable String adOrigin) {
        String msg = getResources()
                .getString(R.string.M7WEW2)
                .replace(":1", currentItem.getTitle());
        if (adOrigin != null) {
            msg = msg.replace(":2", adOrigin);
        }
        return msg;
    }

    @Override
    public String getEmailShareMessageSubject(@Nullable String adOrigin) {
        // Only the title placeholder :1 is replaced in the subject.
        return getResources().getString(R.string.M7NNMP).replace(":1", currentItem.getTitle());
    }

    @Override
    public String getEmailShareMessageBody(@Nullable String adOrigin) {
        // Replaces :1 with the title, and :2 only when adOrigin is not null or empty.
        String shareMessage = getResources()
                .getString(R.string.MRYCM6)
                .replace(":1", currentItem.getTitle());

        if (!TextUtils.isEmpty(adOrigin)) {
            shareMessage = shareMessage.replace(":2", adOrigin);
        }

        return shareMessage;
    }


    /**
     * Shared by every heart animation: the grow phase decelerates with factor 2 and the shrink
     * phase accelerates.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator(2);
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Animates the heart: it grows to full size and then shrinks away.
     */
    public void animateHeart(ImageView heartImageView) {
        // The view is made visible at 10% scale, but the grow animators start from 0, so the first
        // frame jumps to 0.
        heartImageView.setVisibility(View.VISIBLE);
        heartImageView.setScaleY(.1f);
        heartImageView.setScaleX(.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        //Scale the heart up, then shrink it away
        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(heartImageView, "scaleY", 0, 1);
        bounceAnimX.setDuration(350);
        bounceAnimX.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(heartImageView, "scaleX", 0, 1);
        bounceAnimY.setDuration(350);
        bounceAnimY.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(heartImageView, "scaleY", 1, 0);
        scaleDownX.setDuration(350);
        scaleDownX.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(heartImageView, "scaleX", 1, 0);
        scaleDownY.setDuration(350);
        scaleDownY.setInterpolator(ACCELERATE_INTERPOLATOR);

        animatorSet.playTogether(bounceAnimX, bounceAnimY);
        // The two grow animators run together for 350 ms, and the shrink pair starts 500 ms after
        // the set begins. The heart therefore holds full size for 150 ms and ends visible at scale
        // 0, about 850 ms after start.
        animatorSet.play(scaleDownX).with(scaleDownY).after(500);

        animatorSet.start();
    }

    private Animation prepareAnimation(Animation animation) {
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

}
