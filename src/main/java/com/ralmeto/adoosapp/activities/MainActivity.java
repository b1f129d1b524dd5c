/*
 * Hosts the app's bottom-navigation tabs, swapping one root fragment at a time inside a single
 * content container by hiding, showing, adding or removing fragments. Field instances keep each
 * tab's state for the activity's life, and currentFragments records which root is visible for back
 * handling, search routing and translation resets. Login state decides which fragment some tabs
 * show. Login completion and logout relaunch this activity, which routes through onNewIntent. A
 * sell tooltip appears only after both the smart-lock and location-permission events have arrived,
 * at most once per day, and is hidden nine seconds later.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.BounceInterpolator;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.LocationPermissionsPasedEvent;
import com.ralmeto.adoosapp.events.LoggingEvent;
import com.ralmeto.adoosapp.events.SmartLockPassedEvent;
import com.ralmeto.adoosapp.fragments.ActivityTabFragment;
import com.ralmeto.adoosapp.fragments.DisplayAdOfferDownFragment;
import com.ralmeto.adoosapp.fragments.HomePagerFragment;
import com.ralmeto.adoosapp.fragments.MainCategoriesFragment;
import com.ralmeto.adoosapp.fragments.NotLoggedOffersListFragment;
import com.ralmeto.adoosapp.fragments.NotLoggedProfileFragment;
import com.ralmeto.adoosapp.fragments.PostAdImagesSelectionFragment;
import com.ralmeto.adoosapp.fragments.PrivateProfileWithTabsFragment;
import com.ralmeto.adoosapp.helpers.GoogleLoginHelper;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.algolia.search.saas.Query;
import com.amplitude.api.Amplitude;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.uxcam.UXCam;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TrackedActivity{
    public static final String EXTRA_OPEN_IN_POST_AD = "openInPostAd";
    public static final String EXTRA_OPEN_IN_LOGIN = "openInLogin";
    public static final String EXTRA_OPEN_IN_MESSAGES = "openInMessages";
    public static final String EXTRA_OPEN_IN_PROFILE = "open profile";
    public static final String PREF_LAST_TOOLTIP_TIME = "lastTooltipTime";
    /**
     * Compared with whole days from getDifferenceDays, which truncates, so a value of 1 means at
     * least 24 hours must pass since the tooltip was last shown.
     */
    private static final int TIME_TO_SHOW_TOOLTIP_AGAIN_IN_DAYS = 1;
    /**
     * Static, so one scheduler thread is shared by every instance of this activity. Its tasks run
     * off the UI thread, which is why the hide task posts back through runOnUiThread.
     */
    private static final ScheduledExecutorService tooltipDisappearanceExecutor = Executors.newSingleThreadScheduledExecutor();

    private BottomNavigationView bottomNavigationView;
    /**
     * Root fragments are created once and reused, so hiding and showing them keeps each tab's
     * state. The sell tab has no field because it gets a new fragment on every visit.
     */
    private HomePagerFragment homeFragment = new HomePagerFragment();
    private MainCategoriesFragment browseFragment = new MainCategoriesFragment();
    private NotLoggedOffersListFragment notLoggedOffersListFragment = new NotLoggedOffersListFragment();
    private ActivityTabFragment activityTabFragment = new ActivityTabFragment();
    private PrivateProfileWithTabsFragment profileFragment = new PrivateProfileWithTabsFragment();
    private NotLoggedProfileFragment notLoggedProfileFragment = new NotLoggedProfileFragment();

    /**
     * Holds the visible root. showRootFragment clears it before adding the target, so it has at
     * most one element. It is empty before the first tab selection or after a failed commit.
     */
    private List<Fragment> currentFragments = new ArrayList<>();
    private GoogleLoginHelper googleHelper;

    /**
     * Together with isSmartlockPassed, this gates showTooltip, and the two events may arrive in
     * either order. Neither flag is ever reset.
     */
    private boolean isLocationPermissionsPassed = false;
    private boolean isSmartlockPassed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registrar centro de analisis
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        // When verification succeeds, the session and user recording links go to Amplitude as one
        // event. A JSONException is swallowed, so the event may be logged with only some of its
        // properties.
        UXCam.addVerificationListener(new UXCam.OnVerificationListener() {
            @Override
            public void onVerificationSuccess() {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("UXCam: Session Recording link", UXCam.urlForCurrentSession());
                    properties.put("UXCam: User Recording link", UXCam.urlForCurrentUser());
                } catch (JSONException e) {
                }

                Amplitude.getInstance().logEvent("UXCam URL", properties);
            }

            @Override
            public void onVerificationFailed(String message) {
            }
        });
        setContentView(R.layout.activity_home_navigation);

        if (savedInstanceState != null) {
            // Tab roots restored by the fragment manager are dropped; the field instances replace them.
            FragmentTransaction cleanup = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                // Only fragments in the tab container are dropped, so fragments in other
                // containers, such as the display ad container, survive restoration.
                if (restored != null && restored.getId() == R.id.content_container) {
                    cleanup.remove(restored);
                }
            }
            // Runs synchronously so the stale roots are gone before home is added below. Otherwise
            // restored roots and new instances would be in the container together.
            cleanup.commitNow();
        }

        // Set before the browse fragment is ever added, because setArguments is only allowed while
        // a fragment is detached.
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromBrowseTab", true);
        browseFragment.setArguments(bundle);

        checkSmartLock();

        // Must run before setSelectedItemId, since setListeners is what assigns
        // bottomNavigationView.
        setListeners();
        // Home is always selected first. With the profile, login or post-ad extra, home is therefore
        // added and then immediately hidden behind the tab the extra asks for.
        bottomNavigationView.setSelectedItemId(R.id.action_home);
        if (getIntent().hasExtra(EXTRA_OPEN_IN_PROFILE) || getIntent().hasExtra(EXTRA_OPEN_IN_LOGIN)) {
            bottomNavigationView.setSelectedItemId(R.id.action_profile);
        } else if (getIntent().hasExtra(EXTRA_OPEN_IN_POST_AD)) {
            bottomNavigationView.setSelectedItemId(R.id.action_sell);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBottomLayout();
    }


    /**
     * When the user is logged out, registers a relaunch callback and asks GoogleLoginHelper for
     * stored credentials. Its result comes back through onActivityResult. When the user is logged
     * in, it signals at once that this step is passed.
     */
    private void checkSmartLock() {
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(new OnLoginCompletedCallback() {
                @Override
                public void call(Context context) {
                    Log.d("checkSmartlock", "callback");
                    // The relaunch carries no extras. With SINGLE_TOP and this activity on top, it
                    // arrives in onNewIntent and falls through to selecting the home tab.
                    Intent intent = new Intent(MainActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
            googleHelper = new GoogleLoginHelper(MainActivity.this);
            googleHelper.getCredentials();
            Log.d("GoogleLogin", "getCredentials");
        } else {
            EventBus.getDefault().post(new SmartLockPassedEvent());
        }
    }

    /**
     * Whichever of this event and the location event arrives second triggers showTooltip. Later
     * duplicates trigger it again, but isItTimeToShowTooltip throttles them.
     */
    @Subscribe
    public void onSmartLockPassed(SmartLockPassedEvent event) {
        this.isSmartlockPassed = true;
        if(isLocationPermissionsPassed) {
            showTooltip();
        }
    }

    @Subscribe
    public void onLocationPermissionsPassed(LocationPermissionsPasedEvent event){
        this.isLocationPermissionsPassed = true;
        if(isSmartlockPassed) {
            showTooltip();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // EXTRA_OPEN_IN_PROFILE is not checked here, so an intent with only that extra leads to
        // home. setIntent is not called, so getIntent() in loadArguments still returns the
        // launching intent.
        if (intent.hasExtra(EXTRA_OPEN_IN_LOGIN)) {
            bottomNavigationView.setSelectedItemId(R.id.action_profile);
        } else if (intent.hasExtra(EXTRA_OPEN_IN_POST_AD)) {
            bottomNavigationView.setSelectedItemId(R.id.action_sell);
        } else {
            bottomNavigationView.setSelectedItemId(R.id.action_home);
        }
    }

    private void setListeners() {
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Shift mode is disabled before the listener is attached and before any item is selected.
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // The bottom layout is forced visible on every selection, whatever hid it
                        // before.
                        findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                        switch (item.getItemId()) {
                            case R.id.action_home:
                                showRootFragment(homeFragment);
                                break;
                            case R.id.action_browse:
                                showRootFragment(browseFragment);
                                // Called after showRootFragment, so the browse fragment is already
                                // added and visible when it reloads.
                                browseFragment.reloadIfChanged();
                                break;
                            case R.id.action_sell:
                                // A new instance on every visit. showRootFragment removes it on
                                // the next switch, so at most one exists. The tracking event fires
                                // only for logged-out users.
                                showRootFragment(new PostAdImagesSelectionFragment());
                                if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                                    TrackersManager.INSTANCE.trackEvent("postFunnel1Button", null);
                                }
                                break;
                            case R.id.action_activity:
                                // Login state is checked at each selection, so after login the
                                // same tab switches from the logged-out list to the activity tab.
                                if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                                    showRootFragment(activityTabFragment);
                                } else {
                                    showRootFragment(notLoggedOffersListFragment);
                                }
                                break;
                            case R.id.action_profile:
                                if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                                    showRootFragment(profileFragment);
                                } else {
                                    // Once login completes, home is selected. setSelectedItemId
                                    // leads to commitNow, which throws IllegalStateException if
                                    // the activity state is already saved, so that case is only
                                    // logged.
                                    RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(new OnLoginCompletedCallback() {
                                        @Override
                                        public void call(Context callerContext) {
                                            try {
                                                bottomNavigationView.setSelectedItemId(R.id.action_home);
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    showRootFragment(notLoggedProfileFragment);
                                }
                                break;
                        }
                        // Runs after the new root is in currentFragments, so the reset applies to
                        // the tab just shown.
                        showBottomLayout();
                        // Returning true lets the navigation view mark the item as selected.
                        return true;
                    }
                });

        findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPostFragment();
            }
        });
    }

    /**
     * Puts the bottom bar back at zero translation and resets view translations in the visible
     * root. Only the home and browse roots have such a reset. For home, the call goes through the
     * pager adapter to its inner fragment and is skipped while the adapter is null.
     */
    public void showBottomLayout() {
        View bottomLayout = findViewById(R.id.bottom_layout);
        if (bottomLayout != null) {
            bottomLayout.setTranslationY(0);
        }

        if (!currentFragments.isEmpty() && currentFragments.get(0) instanceof HomePagerFragment) {
            HomePagerFragment homeFragment = (HomePagerFragment) currentFragments.get(0);
            if (homeFragment.getAdapter() != null) {
                homeFragment.getAdapter().getHomeFragment().resetViewsTranslation();
            }
        } else if (!currentFragments.isEmpty() && currentFragments.get(0) instanceof MainCategoriesFragment) {
            ((MainCategoriesFragment) currentFragments.get(0)).resetViewsTranslation();
        }
    }

    /**
     * Hides every current root (the sell root, new on each visit, is removed), then adds the
     * target on first use or shows it again. commitNow
     * runs synchronously, so isAdded() is already accurate on the next call.
     */
    private void showRootFragment(Fragment target) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : currentFragments) {
            Log.d(MainActivity.class.getSimpleName(), "HIDE " + fragment.getClass().getSimpleName());
            // The sell root is removed rather than hidden, because a new instance replaces it each
            // visit. Hidden ones would otherwise pile up in the container.
            if (fragment instanceof PostAdImagesSelectionFragment) {
                transaction.remove(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // Cleared before the commit. If the catch below runs, the list stays empty, so back
        // handling falls through to the default.
        currentFragments.clear();
        try {

            // Arguments are loaded only on first add. A fragment that is only shown again keeps
            // the bundle it had.
            if (!target.isAdded()) {
                loadArguments(target);
                transaction.add(R.id.content_container, target).commitNow();
                Log.d(MainActivity.class.getSimpleName(), "ADD " + target.getClass().getSimpleName());
            } else {
                transaction.show(target).commitNow();
                Log.d(MainActivity.class.getSimpleName(), "SHOW " + target.getClass().getSimpleName());
            }
            currentFragments.add(target);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Only a logged-out start creates googleHelper, so only then do results reach the credential
     * flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainActivity", "onActRes");
        super.onActivityResult(requestCode, resultCode, data);
        if (googleHelper != null) {
            googleHelper.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Gives the fragment a fresh bundle that holds only the messages flag, and only when the
     * launching intent carried EXTRA_OPEN_IN_MESSAGES. Otherwise the bundle is empty.
     */
    private void loadArguments(Fragment targetFragment) {
        Bundle arguments = new Bundle();
        if (getIntent().hasExtra(EXTRA_OPEN_IN_MESSAGES)) {
            arguments.putBoolean(EXTRA_OPEN_IN_MESSAGES, true);
        }
        targetFragment.setArguments(arguments);
    }

    /**
     * Delivered on the main thread. Only LOG_OUT acts: the SINGLE_TOP relaunch has no extras, so
     * onNewIntent selects home, and the next visit to the activity or profile tab picks its
     * logged-out fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggingEvent(LoggingEvent event){
        Log.i(getClass().getSimpleName(), "["+event.loggingAction.toString()+"] Se detectó un evento relacionado al logging de la app, se recarga la pantalla principal.");
        if(event.loggingAction == LoggingEvent.LoggingAction.LOG_OUT){
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * The ad overlay is checked first. Home always delegates back to its own fragment. Browse
     * delegates only away from its root state. Any other root, or browse at root, goes to the home
     * tab. For example, back on profile selects home. super runs only when no root is recorded.
     */
    @Override
    public void onBackPressed() {
        if (isShowingAd()) {
            closeAdView();
            return;
        } else if (!currentFragments.isEmpty()) {
            if (currentFragments.get(0).equals(homeFragment)) {
                homeFragment.onBackPressed();
            } else if (currentFragments.get(0).equals(browseFragment) && !browseFragment.getHomeState().isRootState()) {
                browseFragment.onBackPressed();
            } else {
                bottomNavigationView.setSelectedItemId(R.id.action_home);
            }
        } else {
            super.onBackPressed();
        }
    }

    private boolean isShowingAd() {
        return (findViewById(R.id.display_ad_container).getVisibility() == View.VISIBLE);
    }

    /**
     * Assumes the fragment in the ad container is a DisplayAdOfferDownFragment, since this runs
     * only while that container is visible.
     */
    private void closeAdView() {
        ((DisplayAdOfferDownFragment) getSupportFragmentManager().findFragmentById(R.id.display_ad_container)).onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cached location is cleared each time the activity becomes visible, so it has to be
        // read again.
        GeolocationManager.INSTANCE.clearLastActualLocation();
    }

    /**
     * The search goes to home only while the home tab is selected. Every other tab, including sell
     * and profile, sends it to the browse fragment. For example, a query "bike" becomes params
     * {"query": "bike"}.
     */
    public void onQuerySelected(Query query) {
        HashMap<String, String> params = new HashMap<>();
        params.put("query", query.getQuery());

        if(bottomNavigationView.getSelectedItemId() == R.id.action_home) {
            homeFragment.startSearch(params, true, false);
        } else {
            browseFragment.startSearch(params, true, false);
        }
    }

    public void onCategorySelected(int taxonomyID) {
        HashMap<String, String> params = new HashMap<>();
        // For example, taxonomy 42 becomes {"taxonomyID": "42"}, with the ID stored as a string.
        params.put("taxonomyID", String.valueOf(taxonomyID));

        if (bottomNavigationView.getSelectedItemId() == R.id.action_home) {
            homeFragment.startSearch(params, true, false);
        } else {
            browseFragment.startSearch(params, true, false);
        }
    }

    /**
     * Logged-in users open social search directly. Otherwise this activity is relaunched with the
     * login extra, and with CLEAR_TOP and SINGLE_TOP the existing instance receives it in
     * onNewIntent, which selects the profile tab.
     */
    public void startSocialSearchActivity(){
        if(RalmetoLoginManager.INSTANCE.isUserLogged()){
            startActivity(new Intent(MainActivity.this, SocialSearchActivity.class));
        }else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_OPEN_IN_LOGIN, true);

            startActivity(intent);
        }
    }

    //////////////////////////////
    // Post
    //////////////////////////////

    public void showNewPostFragment() {
        // Home switches to its listing page before the sell tab is selected, so returning to home
        // shows that page.
        homeFragment.showListingPage();
        bottomNavigationView.setSelectedItemId(R.id.action_sell);
    }

    /**
     * Builds the tooltip on every call but shows it only when the throttle allows. It is anchored
     * to the bottom layout, bounced, and hidden after nine seconds by the shared executor. The
     * timestamp is stored when it is shown.
     */
    public void showTooltip(){
        ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout)findViewById(R.id.sell_tooltip);
        ToolTip toolTip = new ToolTip()
                .withText(getString(R.string.MP7LTV))
                .withColor(ContextCompat.getColor(this,R.color.orange))
                .withContentView(getLayoutInflater().inflate(R.layout.layout_tooltip_sell, null))
                .withShadow()
                .withAnimationType(ToolTip.AnimationType.NONE);
        if (isItTimeToShowTooltip()) {
            final ToolTipView ttview = toolTipRelativeLayout.showToolTipForView(toolTip,findViewById(R.id.bottom_layout));
            getBounceAnimator(ttview).start();
            Runnable hideTooltipTask = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Since ttview is final and captured, this check only guards against
                            // showToolTipForView having returned null.
                            if(ttview != null) {
                                ttview.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            };
            tooltipDisappearanceExecutor.schedule(hideTooltipTask, 9, TimeUnit.SECONDS);
            updateLastTooltipDate();
        }

    }

    private boolean isItTimeToShowTooltip(){
        long millis = PreferencesManager.INSTANCE.read().getLong(PREF_LAST_TOOLTIP_TIME, 0);
        // A stored 0 means the tooltip was never shown. For example, a last showing 30 hours ago
        // gives 108,000,000 ms, which is 1 day, so it shows again. After 23 hours the result is 0
        // days, so it does not.
        return  millis == 0 || getDifferenceDays(new Date(millis), new Date()) >= TIME_TO_SHOW_TOOLTIP_AGAIN_IN_DAYS;
    }

    private static Long getDifferenceDays(Date d1, Date d2) {
        // A null date counts as one day, which meets the threshold.
        if (d1 == null || d2 == null) return 1L;

        long diff = d2.getTime() - d1.getTime();

        // convert truncates toward zero. A negative difference, which happens if the clock moved
        // backwards, gives 0 or less and so blocks the tooltip.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    private void updateLastTooltipDate(){
        // apply writes asynchronously. The value is in memory at once, so a second check right
        // after already sees it.
        PreferencesManager.INSTANCE.edit().putLong(PREF_LAST_TOOLTIP_TIME, new Date().getTime()).apply();
    }

    private ViewPropertyAnimator getBounceAnimator(ToolTipView ttview) {
        final BounceInterpolator bounceInterpolator = new BounceInterpolator();
        // Scales to 105% over 10 * 105 = 1050 ms, and the bounce interpolator settles the growth
        // at the end.
        return ttview.animate().scaleY(1.05f)
                .scaleX(1.05f)
                .setDuration(10 * 105)
                .setInterpolator(bounceInterpolator);
    }

    /////////////////////////////////
    // Set up bottom navigation view
    /////////////////////////////////

    private static class BottomNavigationViewHelper {
        /**
         * Uses reflection to turn off the private mShiftingMode flag on the menu view, the
         * navigation view's first child. Each item is then set to non-shifting and its checked
         * state is applied again so it redraws. If the field is missing, the item loop is skipped
         * as well, and the bar keeps shifting.
         */
        private static void disableShiftMode(BottomNavigationView view) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
            try {
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                // Accessibility is restored once the value is written. The change to the field
                // persists.
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                    item.setShifting(false);
                    // set once again checked value, so view will be updated
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("BNVHelper", "Unable to get shift mode field", e);
            } catch (IllegalAccessException e) {
                Log.e("BNVHelper", "Unable to change value of shift mode", e);
            }
        }
    }
}
