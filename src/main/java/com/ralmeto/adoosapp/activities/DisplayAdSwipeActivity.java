/*
 * Shows listing items one per page in a swipeable pager backed by a shared navigation manager,
 * records analytics for each item that comes into view, and builds share texts for the item on
 * screen. Startup takes an item either serialized in the launch intent or fetched by id from the
 * items endpoint; either way setViewPager builds the adapter, picks the starting page and fires
 * the page-selected tracking by hand for page 0. When the category-search extra is set, the
 * manager is seeded with the opened item plus a query for similar items, and onStop later calls
 * setLastList on the manager. The share builders, the share option and the zoom callbacks all read
 * the current item through the pager's index, so they need setViewPager to have run first.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import at.grabner.circleprogress.CircleProgressView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.SwipePostAdapter;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.fragments.PostFullscreenFragment;
import com.ralmeto.adoosapp.helpers.ObjectContainer;
import com.ralmeto.adoosapp.interfaces.ImageZoomListener;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.DeepLinksHandler;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.ItemNavigationManager;
import com.ralmeto.adoosapp.utils.LikesManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.ShareHelper;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.ralmeto.adoosapp.utils.TopUserCategoriesManager;
import com.ralmeto.adoosapp.views.DisableableViewPager;
import com.algolia.search.saas.AbstractQuery;
import com.algolia.search.saas.Query;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implements the zoom callbacks by hiding or restoring overlays on the current page's fragment,
 * and the sharing contract by filling string-resource templates with the current item's title, url
 * or extra data.
 */
@Deprecated
public class DisplayAdSwipeActivity extends TrackedActivity implements ImageZoomListener, Shareable {

    //extras
    public static final String POST_ID = "post_id";
    /**
     * Only the presence of this extra is checked, so any value marks the launch as coming from a
     * search list; the flag is handed to the adapter.
     */
    public static final String FROM_SEARCH_LIST = "fromSearch";
    /**
     * Serializable Item; when present no network request is made and the pager is built right
     * away.
     */
    public static final String PRELOAD = "preload";
    /**
     * Boolean; for a root-task launch it makes back open the item's root category list, and in the
     * category-search path it also sends a deeplink like event.
     */
    public static final String DEEP_LINK = "deeplink";
    /**
     * Checked with hasExtra only; after the pager is set up it causes a sticky OpenContactEvent
     * carrying the opened item.
     */
    public static final String OPEN_CONTACT_DIALOG = "contact";
    /**
     * Boolean; switches the navigation manager to the user-items component before anything reads
     * it.
     */
    public static final String FROM_USER_ITEMS_LIST = "from_user_items_list";
    /**
     * Boolean; read only once an opened item exists, and selects the path that seeds the manager
     * with a category search around that item.
     */
    public static final String SEARCH_ITEM_CATEGORY = "search_item_category";
    private static boolean likedFirstItemSession = false;

    /**
     * Request codes for share intents; onActivityResult tracks a WhatsApp share for any result
     * code but a Twitter share only on RESULT_OK.
     */
    public static final int WHATSAPP_SHARE_REQ_CODE = 1;
    public static final int TWITTER_SHARE_REQ_CODE = 2;

    @Deprecated
    CircleProgressView circleView;
    @Deprecated
    private Timer mTimer;
    int time = 0;

    DisableableViewPager pager;

    /**
     * Default component looked up by name when the instance is created; onCreate may swap it for
     * the user-items manager before first use.
     */
    ItemNavigationManager itemNavigationManager = (ItemNavigationManager) ObjectContainer.getInstance().getComponent
            ("ItemNavigationManager");

    /**
     * Set only in the category-search path, where this screen re-seeds the manager; makes onStop
     * call setLastList on it.
     */
    private boolean hasToUnStackLastList = false;

    /**
     * The item this screen was opened for, from the PRELOAD extra or the network response;
     * compared by short id with the current page to choose the back transition and to skip
     * nextItem tracking.
     */
    private Item mPreloadItem;

    private static final ScheduledExecutorService tooltipDisappearanceExecutor =
            Executors.newSingleThreadScheduledExecutor();
    private final int TOOLTIP_DISAPPEARANCE_TIME = 3;

    /**
     * Created in onCreate and fed every activity result, so Facebook SDK callbacks registered on
     * it get their results; exposed through getFacebookCallbackManager.
     */
    protected CallbackManager fbCallbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_ad_swipe);

        fbCallbackManager = CallbackManager.Factory.create();

        // Must be decided before setViewPager or requestApiPost, since both read
        // itemNavigationManager.
        if (getIntent().getBooleanExtra(FROM_USER_ITEMS_LIST, false)) {
            Log.d("DisplayAdSwipeActivity", "FROM userlist");
            itemNavigationManager = (ItemNavigationManager) ObjectContainer.getInstance().getComponent
                    ("UserItemNavigationManager");
        }

        mPreloadItem = (Item) getIntent().getSerializableExtra(PRELOAD);

        // A preloaded item wins over POST_ID; with neither there is nothing to show and the
        // activity closes at once.
        if (mPreloadItem != null) {
            setViewPager();
        } else if (getIntent().getStringExtra(POST_ID) != null) {

            String id = getIntent().getStringExtra(POST_ID);
            // The pager stays null until the response arrives, which is why onResume, onPause and
            // onStop check it for null.
            requestApiPost(id);

        } else {
            finish();
        }

    }


    @Override
    public void onResume() {

        super.onResume();

        if (pager != null) {
            pager.notifyPagerVisible();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (pager != null) {
            pager.notifyPagerInvisible();
        }
    }

    /**
     * Fetches the item JSON by id, parses it with Gson into the RalmetoItem model, seeds the
     * navigation manager with a one-item list plus a category query for similar items, then builds
     * the pager; any Volley error just finishes the activity.
     */
    private void requestApiPost(String itemId) {
        RequestBuilder requestBuilder = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getItemsUrl(itemId)
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Gson gson = new Gson();
                mPreloadItem = gson.fromJson(new JsonParser().parse(response.toString()), RalmetoItem.class);
                // Seeding here makes the fetched item the first entry the adapter shows, and
                // setViewPager later finds it at index 0.
                itemNavigationManager.setItems(new ArrayList<Item>(Arrays.asList(mPreloadItem)),
                        getCategorySearchQuery(mPreloadItem));

                DisplayAdSwipeActivity.this.setViewPager();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finish();
            }
        });
        requestBuilder.enqueue();
    }

    /**
     * If it is a root activity launched via deeplink, onBackPressed will redirect to the category list view
     */
    @Override
    public void onBackPressed() {

        // As task root with a known item there is no list activity below to return to, so back is
        // handled here instead of by the default stack.
        if (isTaskRoot() && mPreloadItem != null) {


            // Builds an internal listcategory URI holding the root taxonomy id and lets
            // DeepLinksHandler turn it into an intent; a NullPointerException from the taxonomy
            // chain or handler is swallowed, and finally guarantees finish either way.
            if (getIntent().getBooleanExtra(DEEP_LINK, false)) {

                try {
                    Intent intent = new DeepLinksHandler(this).getIntentFromURI(
                            new Uri.Builder().scheme("selio").authority("listcategory").appendPath(String.valueOf(
                                    mPreloadItem.getTaxonomyObj().getRootTaxonomy().getID())).build());
                    startActivity(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
                // Returns so the plain finish below does not run a second time.
                return;
            }

            finish();
            return;
        }

        try {
            Item current = itemNavigationManager.getItemAt(pager.getCurrentItem());

            // The reverse transition runs only when the visible item is still the one opened,
            // compared by short id; after swiping to another item a plain finish is used.
            if (mPreloadItem != null && current != null && current.getShortID() == mPreloadItem.getShortID()) {

                supportFinishAfterTransition();

            } else {
                finish();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            //back to the list
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Read before dispatching so both share trackers get the item that was on screen when the
        // share returned.
        Item current = itemNavigationManager.getItemAt(pager.getCurrentItem());

        super.onActivityResult(requestCode, resultCode, data);
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case DisplayAdSwipeActivity.WHATSAPP_SHARE_REQ_CODE:
                Log.d("whatsapp", "RES: " + resultCode + " REQ: " + requestCode);
                ShareHelper.trackItemShare(current, "Whatsapp");
                break;

            case DisplayAdSwipeActivity.TWITTER_SHARE_REQ_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    ShareHelper.trackItemShare(current, "Twitter");
                }
                break;
        }

    }

    /**
     * Builds the adapter over the navigation manager, attaches tracking to page changes and
     * chooses the first page; must run after itemNavigationManager is final and mPreloadItem or
     * the seeded list is ready.
     */
    private void setViewPager() {
        pager = (DisableableViewPager) findViewById(R.id.vertical_pager_post);

        Intent intent = getIntent();
        // Presence of the extra alone decides; its value is ignored.
        boolean fromSearch = intent != null && intent.hasExtra(DisplayAdSwipeActivity.FROM_SEARCH_LIST);

        SwipePostAdapter adapterPost = new SwipePostAdapter(getSupportFragmentManager(),
                itemNavigationManager, fromSearch);
        pager.setAdapter(adapterPost);
        // Keeps one page on each side alive so neighbouring items are ready when swiped to.
        pager.setOffscreenPageLimit(1);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("ImageReady", "onPageSelected Pos: " + position);

                Item newCurrentItem = itemNavigationManager.getItemAt(position);

                trackPostView(newCurrentItem);

                // nextItem is tracked for every selected item when nothing was opened, otherwise
                // only for items other than the opened one. Example: opened short id 42, page 0
                // shows 42 and only postView fires; swiping to 57 fires postView and nextItem.
                if (mPreloadItem == null && newCurrentItem != null
                        || mPreloadItem != null && newCurrentItem != null && mPreloadItem.getShortID() != newCurrentItem
                        .getShortID()) {

                    trackNextItem(newCurrentItem);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(onPageChangeListener);

        if (mPreloadItem != null) {

            // Static, so the first-item-session like event is sent only for the first preloaded item per
            // process, not once per activity.
            if (!likedFirstItemSession) {
                likedFirstItemSession = true;
                LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_FIRST_ITEM_SESSION, mPreloadItem);
            }

            boolean searchItemCategory = getIntent().getBooleanExtra(DisplayAdSwipeActivity.SEARCH_ITEM_CATEGORY,
                    false);
            if (searchItemCategory) {
                //needs a defaultItem for the search navigation manager, the search query needs taxonomy of preload
                //item

                Log.d("DisplayAdSwipe", "Search item category");
                // Checks the extra again because when the item came from the network
                // requestApiPost has already seeded the manager with the same list and query.
                if (getIntent().getSerializableExtra(DisplayAdSwipeActivity.PRELOAD) != null) {
                    itemNavigationManager.setItems(new ArrayList<Item>(Arrays.asList(mPreloadItem)),
                            getCategorySearchQuery(mPreloadItem));
                }
                hasToUnStackLastList = true;
                // The adapter must see the new list before the manual selection, and
                // onPageSelected is called by hand because ViewPager reports no selection for its
                // initial page.
                pager.getAdapter().notifyDataSetChanged();
                onPageChangeListener.onPageSelected(0);

                // Loads the search results that follow the seed item, so later pages fill in after
                // page 0.
                itemNavigationManager.requestMoreItems();


                if (getIntent().getBooleanExtra(DisplayAdSwipeActivity.DEEP_LINK, false)) {
                    LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_DEEPLINK, mPreloadItem);
                }

            } else {
                // if the post is in the holder it sets the item selected
                Integer index = itemNavigationManager.indexOf(mPreloadItem);
                // indexOf may return null when the item is not in the manager's list; the pager
                // then starts at 0.
                int i = 0;
                if (index != null) {
                    i = index;
                }
                pager.setCurrentItem(i);
                // setCurrentItem to the page already current fires no selection, so page 0 is
                // tracked by hand; for any other index setCurrentItem fires the listener itself.
                if (i == 0)
                    onPageChangeListener.onPageSelected(0);
            }

        } else {
            onPageChangeListener.onPageSelected(0);
        }

        if (getIntent().hasExtra(DisplayAdSwipeActivity.OPEN_CONTACT_DIALOG)) {
            // Sticky, so a subscriber that registers after this call still receives the event.
            EventBus.getDefault().postSticky(new OpenContactEvent(mPreloadItem));
        }


    }


    /**
     * Sends the item's long id and price as a nextItem event; null items are ignored.
     */
    private void trackNextItem(@Nullable Item newItem) {

        if (newItem != null) {
            HashMap<String, String> params = new HashMap<>();

            params.put("postId", newItem.getLongID());
            params.put("price", newItem.getPrice());

            TrackersManager.INSTANCE.trackEvent("nextItem", params);
        }
    }

    /**
     * Builds the search for items similar to the given one. Example: short id 42 with taxonomy 315
     * gives the filter "NOT PostID=42 AND Taxonomies=315 AND PhotoNumber>0", so the item itself
     * and photo-less items are excluded. Results come 30 per page with the four taxonomy levels as
     * facets.
     */
    private Query getCategorySearchQuery(@NonNull Item item) {

        String filter = "NOT PostID=" + item.getShortID() + " AND Taxonomies=" + item.getTaxonomy() +
                " AND PhotoNumber>0";
        Query query = new Query()
                .setQuery("")
                .setHitsPerPage(30)
                .setPage(-1);

        query.setFacets("TaxonomyID1", "TaxonomyID2", "TaxonomyID3", "TaxonomyID4");

        query.setFilters(filter);

        // A mock location is used only when the preference flag is on and a mock location exists;
        // otherwise the real location, and with neither the search centres on the device's IP
        // address.
        if (PreferencesManager.INSTANCE.read().getBoolean("is_mock_location", false) && GeolocationManager
                .INSTANCE.getMockLocation() != null) {
            Location mockLocation = GeolocationManager.INSTANCE.getMockLocation();
            Double lat = mockLocation.getLatitude();
            Double longit = mockLocation.getLongitude();
            query.setAroundLatLng(new AbstractQuery.LatLng(lat, longit));
        } else if (GeolocationManager.INSTANCE.getActualLocation() != null) {
            Location actualLocation = GeolocationManager.INSTANCE.getActualLocation();
            Double lat = actualLocation.getLatitude();
            Double longit = actualLocation.getLongitude();
            query.setAroundLatLng(new AbstractQuery.LatLng(lat, longit));
        } else {
            query.setAroundLatLngViaIP(true);
        }

        // give a 5000 km radius
        query.setAroundRadius(5000000);
        // Distances are grouped in 100 km bands, so items within the same band rank as equally
        // near.
        query.setAroundPrecision(100000);
        return query;
    }

    @Override
    protected void onStop() {

        if (pager != null) {
            // The adapter comes off the default EventBus while stopped; skipped when the item
            // never finished loading.
            EventBus.getDefault().unregister(pager.getAdapter());
        }
        super.onStop();

        // Runs after super.onStop and only for the category-search path, so the manager's list is
        // changed back once this screen is hidden.
        if (itemNavigationManager != null && hasToUnStackLastList) {
            Log.d("ItemNavigationManager", "DisplayAd Unstack");
            itemNavigationManager.setLastList();
        }
    }

    @Deprecated
    protected void pauseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            circleView.animate().translationX(circleView.getWidth() * 2);

            circleView.setValue(circleView.getMaxValue());
        }
    }


    @Subscribe
    public void onPausePostsEvent(PausePostsEvent event) {
        Log.d("onPausePostsEvent", "pause event");
    }


    @Subscribe
    public void onPostImageReadyEvent(PostImageReadyEvent event) {
        Log.d("onPostImageReadyEvent", "Post ready event");
    }

    /**
     * Advances one page with a smooth scroll each time this event arrives.
     */
    @Subscribe
    public void onNextItemEvent(NextItemEvent event) {
        Log.d("NextItemEvent", "pause event");
        swipeNextItem();
    }

    /**
     * Records a view of the given item with two parameter maps: one with id, title, photo url,
     * price and category levels for postView, and one with id, price, category levels, English
     * root name, distance and currency for the second postView event; then logs Facebook and
     * Answers content views.
     */
    private void trackPostView(@Nullable Item newItem) {

        if (newItem != null) {


            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> paramsAmp = new HashMap<>();

            params.put("itemID", newItem.getLongID());
            paramsAmp.put("postId", newItem.getLongID());

            params.put("itemName", newItem.getTitle());

            params.put("itemPhotoURL", newItem.getPhotoUrl());

            params.put("itemPrice", newItem.getPrice());
            paramsAmp.put("price", newItem.getPrice());

            // Set all categories
            Taxonomy itemTaxonomy = newItem.getTaxonomy() != null
                    ? TaxonomiesManager.INSTANCE.findTaxonomy(Integer.valueOf(newItem.getTaxonomy())) : null;

            if (newItem.getTaxonomy() != null && itemTaxonomy != null) {
                TopUserCategoriesManager.getInstance().trackCategory(itemTaxonomy);

                // Walks from the item's category up through its fathers, keying each by level.
                // Example: category 315 at level 3 under 20 at level 2 under 1 at level 1 gives
                // itemCategory3=315, itemCategory2=20, itemCategory1=1.
                do {
                    params.put("itemCategory" + itemTaxonomy.getLevel(), String.valueOf(itemTaxonomy.getID()));
                    paramsAmp.put("category" + itemTaxonomy.getLevel(), String.valueOf(itemTaxonomy.getID()));
                    itemTaxonomy = itemTaxonomy.getFather();
                } while (itemTaxonomy != null);
            }

            // Set anglosaxon category root name
            Integer rootCategoryId = newItem.getTaxonomyID1();

            if (rootCategoryId != null && rootCategoryId != 0) {
                Resources resources = getResources();
                Configuration conf = resources.getConfiguration();
                Locale savedLocale = conf.locale;
                // Switches the resources to English so catName is the same whatever the user's
                // language; the saved locale must be restored afterwards because the change
                // applies to the shared Resources.
                conf.locale = Locale.ENGLISH;
                resources.updateConfiguration(conf, null);

                itemTaxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(rootCategoryId);
                if (itemTaxonomy != null) {
                    params.put("catName", resources.getString(itemTaxonomy.getName()));
                    paramsAmp.put("catName", resources.getString(itemTaxonomy.getName()));
                }

                conf.locale = savedLocale;
                resources.updateConfiguration(conf, null);
            }

            Float distance = GeolocationManager.INSTANCE.getDistanceToItemInMeters(newItem);
            if (distance != null) {
                paramsAmp.put("distance", distance.toString());
            }

            paramsAmp.put("currency", newItem.getCurrency());

            TrackersManager.INSTANCE.trackEvent("postView", params);
            TrackersManager.INSTANCE.trackEvent("postView [Amplitude]", paramsAmp);

            Bundle fbparams = new Bundle();

            fbparams.putString("fb_currency", newItem.getCurrency());
            fbparams.putString("fb_content_type", "product");
            fbparams.putString("fb_content_id", Long.toString(newItem.getShortID()));
            fbparams.putString("fb_description", newItem.getTitle());

            double doublePrice = 0;
            try {
                // Commas become dots before a US-locale parse, so "12,50" becomes "12.50" and
                // 12.5. If the parse fails, Double.valueOf is tried, and if that fails too the
                // value stays 0.
                String priceString = newItem.getPrice().replaceAll(",", ".");
                doublePrice = NumberFormat.getInstance(Locale.US).parse(priceString).doubleValue();

            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    doublePrice = Double.valueOf(newItem.getPrice());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }

            }

            try {
                Log.d("Facebook", "View content" + fbparams.toString() + doublePrice);
                // Logs the content view with the price as value; on a NumberFormatException it
                // falls back to the event without a value.
                FacebookTracker.getLogger().logEvent("fb_mobile_content_view", doublePrice,
                        fbparams);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                FacebookTracker.getLogger().logEvent("fb_mobile_content_view", fbparams);
            }


            try {
                String contentType = newItem.getTaxonomy();
                // A null taxonomy is sent as an empty content type, and any exception from Answers
                // is swallowed so tracking cannot interrupt the page change.
                if (contentType == null) {
                    contentType = "";
                }

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(newItem.getTitle())
                        .putContentType(contentType)
                        .putContentId(String.valueOf(newItem.getShortID())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Deprecated
    private void startTimer() {

        time = (int) circleView.getMaxValue();
        circleView.setValue(time);
        circleView.animate().translationX(0);
        circleView.setVisibility(View.VISIBLE);

        if (mTimer != null) {
            mTimer.cancel();
        }
        final Handler handler = new Handler();

        final Runnable update = new Runnable() {
            @Override
            public void run() {
                time--;
                if (time < 0) {
                    swipeNextItem();
                } else {
                    circleView.setValueAnimated(time, 1000);
                }
            }
        };
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 500, 1000);
    }

    protected void swipeNextItem() {
        // ViewPager clamps an index past the last page to the last page, so on the final item this
        // does not move.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Item current;
        boolean valueReturn = true;

        switch (item.getItemId()) {

            // Goes through onBackPressed so the same deeplink and transition rules apply to the up
            // button.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_share:
                current = itemNavigationManager.getItemAt(pager.getCurrentItem());
                // Sends a share like event for the current item before ShareHelper opens the share
                // flow.
                LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_SHARE, current);

                ShareHelper.shareItem(this, current);
                break;

            default:
                valueReturn = super.onOptionsItemSelected(item);
        }

        return valueReturn;
    }

    public ViewPager getViewPager() {
        // Looks the view up again instead of returning the field, so it works even before
        // setViewPager has assigned pager.
        return (ViewPager) findViewById(R.id.vertical_pager_post);
    }

    @Override
    public void onPositiveZoom() {
        // Gets the fragment for the current position through the adapter, casts it to
        // PostFullscreenFragment and hides its views while zoomed in.
        PostFullscreenFragment fragment =
                (PostFullscreenFragment) pager.getAdapter().instantiateItem(pager,
                        pager.getCurrentItem());

        if (fragment != null) {
            fragment.hideViews();
        }
    }

    @Override
    public void onNegativeZoom() {
        // Same lookup as onPositiveZoom; puts the fragment's views back in place when zoom ends.
        PostFullscreenFragment fragment =
                (PostFullscreenFragment) pager.getAdapter().instantiateItem(pager,
                        pager.getCurrentItem());

        if (fragment != null) {
            fragment.resetPositionViews();
        }
    }

    @Override
    public CallbackManager getFacebookCallbackManager() {
        return fbCallbackManager;
    }

    @Override
    public Activity getSharingActivity() {
        return this;
    }

    /**
     * Returns an empty string when no current item exists. ":1 :2" is replaced by the item url
     * first, then any remaining ":1" by the title; reversing the order would let the title swallow
     * the ":1" inside ":1 :2".
     */
    @Override
    public String getShareMessage() {
        Item current = itemNavigationManager.getItemAt(pager.getCurrentItem());
        if (current == null) {
            return "";
        }

        String itemUrl = ShareHelper.getSelioGenericItemShareUrl(current);
        String shareText = getResources().getString(R.string.M5HYF2)
                .replace(":1 :2", itemUrl);
        shareText = shareText.replace(":1", current.getTitle());

        return shareText;
    }

    @Nullable
    @Override
    public String getFacebookShareMessage(@Nullable String extraData) {
        return null;
    }

    @Nullable
    @Override
    public String getMessengerShareMessage(@Nullable String extraData) {
        // ":1" becomes the title; ":2" is replaced only when extraData is neither null nor empty,
        // otherwise the placeholder stays in the text.
        Item current = itemNavigationManager.getItemAt(pager.getCurrentItem());
        if (current == null) {
            return "";
        }
        String shareText = getResources().getString(R.string.M7WEW2);
        shareText = shareText.replace(":1", current.getTitle());
        if (!TextUtils.isEmpty(extraData)) {
            shareText = shareText.replace(":2", extraData);
        }

        return shareText;
    }

    @Nullable
    @Override
    public String getTwitterShareMessage(@Nullable String extraData) {
        return null;
    }

    @Nullable
    @Override
    public String getWhatsappShareMessage(@Nullable String extraData) {
        // Unlike the Messenger text, an empty extraData still replaces ":2", leaving nothing in
        // its place; only null keeps the placeholder.
        Item current = itemNavigationManager.getItemAt(pager.getCurrentItem());
        if (current == null) {
            return "";
        }
        String shareText = getResources().getString(R.string.M7WEW2);
        shareText = shareText.replace(":1", current.getTitle());
        if (extraData != null) {
            shareText = shareText.replace(":2", extraData);
        }

        return shareText;
    }

    @Nullable
    @Override
    public String getEmailShareMessageSubject(@Nullable String extraData) {
        // Subject fills only ":1" with the title; extraData is not used.
        Item current = itemNavigationManager.getItemAt(pager.getCurrentItem());
        if (current == null) {
            return "";
        }
        String shareText = getResources().getString(R.string.M7NNMP);
        shareText = shareText.replace(":1", current.getTitle());

        return shareText;
    }

    @Nullable
    @Override
    public String getEmailShareMessageBody(@Nullable String extraData) {
        // Body fills ":1" with the title and ":2" with extraData when it is neither null nor
        // empty.
        Item current = itemNavigationManager.getItemAt(pager.getCurrentItem());
        if (current == null) {
            return "";
        }
        String shareText = getResources().getString(R.string.MRYCM6);
        shareText = shareText.replace(":1", current.getTitle());
        if (!TextUtils.isEmpty(extraData)) {
            shareText = shareText.replace(":2", extraData);
        }

        return shareText;
    }

    /**
     * Posted sticky from setViewPager when the contact extra is present, carrying the item the
     * screen was opened for.
     */
    public static class OpenContactEvent {

        private Item mItem;

        public OpenContactEvent(Item item) {
            this.mItem = item;
        }

        public Item getItem() {
            return mItem;
        }
    }

    @Deprecated
    public static class PausePostsEvent {
    }


    public static class PostImageReadyEvent {

        private boolean mSuccess;

        public PostImageReadyEvent(boolean mSuccess) {
            this.mSuccess = mSuccess;
        }
    }

    /**
     * Carries no data; when this activity receives it, the pager moves to the next item.
     */
    public static class NextItemEvent {
    }
}
