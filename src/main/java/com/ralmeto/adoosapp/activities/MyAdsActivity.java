/*
 * Shows the signed-in user's ads in one frame container and lets them gather ads into a boost
 * cart. onCreate first sends users who are not logged in to the login screen. It then shows either
 * the ad list fragment or a NoInternet fragment, depending on connectivity, and onResumeFragments
 * repeats that choice on every resume. Boost events from the bus add or remove items in
 * boostItemList. That list drives the cart banner text and is handed to the multi-ad boost dialog
 * when the blinking boost button is pressed.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.events.BoostItemEvent;
import com.ralmeto.adoosapp.fragments.BoostMyAdDialog;
import com.ralmeto.adoosapp.fragments.BoostSeveralMyAdsDialog;
import com.ralmeto.adoosapp.fragments.MyItemsQueryFragment;
import com.ralmeto.adoosapp.fragments.NoInternetFragment;
import com.ralmeto.adoosapp.interfaces.InternetRequester;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAdsActivity extends TrackedActivity implements InternetRequester {
    public static final String TAG = "myAds";
    /**
     * Public so other code can reach the list fragment; it is reassigned to a new instance each
     * time the connection is reported as restored.
     */
    public MyItemsQueryFragment fragment_items;
    private Toolbar toolbar;
    /**
     * This is true while the items fragment is in the container. onConnectionLost swaps when it is
     * true or no NoInternet fragment is present, so repeated losses add it just once.
     */
    private boolean fragmentAlreadyLoaded = false;
    /**
     * Boost cart contents in event order; the same item can appear more than once, because adds
     * are not checked for duplicates.
     */
    private List<Item> boostItemList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ads);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setBoostButton();
        setAfterLoginBehavior();
        // Builds the first fragment only on a fresh start; after recreation the fragment manager
        // restores the previous one, and onResumeFragments checks connectivity again anyway.
        if (savedInstanceState == null) { // nose si el fragmento ya se creo
            if (InternetConnectionManager.INSTANCE.isThereConnection()) {
                onConnectionRestored();
            } else {
                onConnectionLost();
            }
        }
    }

    /**
     * Fades the button from fully visible to invisible over 500 ms, reversing and repeating
     * forever, so it blinks. This runs after each boost event, so each event restarts the blink
     * and replaces the click listener.
     */
    private void setBoostButton() {
        Button button = (Button) findViewById(R.id.myads_boost_button);
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //manage the speed of the button
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        button.startAnimation(anim);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stops the blink once the user has pressed the button; the next boost event
                // starts it again.
                view.clearAnimation();
                boostDialog();
            }
        });
    }

    /**
     * When no user is logged in, this registers a callback that reopens this screen once login
     * completes, opens the login screen and finishes this one. A logged-in user passes through
     * with no effect.
     */
    protected void setAfterLoginBehavior() {
        OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                Intent intent = new Intent(context, MyAdsActivity.class);
                startActivity(intent);
            }
        };
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
            startActivity(new Intent(this, RalmetoLoginActivity.class));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BoostItemEvent event) {
        // An add appends the item. A removal drops one occurrence matched by equals, and removing
        // an absent item changes nothing. In both cases the banner and the button are refreshed
        // afterwards.
        if (event.add) {
            boostItemList.add(event.item);
        } else {
            if (boostItemList.contains(event.item)) {
                boostItemList.remove(event.item);
            }
        }
        updateBoostCart();
        setBoostButton();
    }

    private void updateBoostCart() {
        // Example: after three add events and one remove, the list holds two items and the banner
        // reads "Activate 2 Boosts*"; at zero items the banner is hidden.
        if (boostItemList.size() > 0) {
            findViewById(R.id.myads_boost_cart).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.myads_boost_text)).setText("Activate " + boostItemList.size() + " Boosts*");
        } else {
            findViewById(R.id.myads_boost_cart).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every resume, so with a connection each return to the screen puts a freshly
        // created list fragment in the container.
        if (InternetConnectionManager.INSTANCE.isThereConnection()) {
           onConnectionRestored();
        } else {
            onConnectionLost();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_ads_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                MyAdsActivity.this.onBackPressed();
                break;
            case R.id.action_post:
                // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the top and removes
                // the activities above it, instead of stacking a new copy. The openInPostAd extra
                // is left for MainActivity to read.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("openInPostAd", true);
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onConnectionRestored() {
        // Always replaces whatever is in the container, including an earlier list fragment, under
        // the tag "staggeredHome".
        fragment_items = new MyItemsQueryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.myads_frame_container, fragment_items, "staggeredHome").commit();
        fragmentAlreadyLoaded = true;
    }

    @Override
    public void onConnectionLost() {
        if (fragmentAlreadyLoaded || getSupportFragmentManager().findFragmentByTag("noInternet") == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.myads_frame_container, new NoInternetFragment(), "noInternet").commit();
            fragmentAlreadyLoaded = false;
        }
    }

    private void boostDialog() {
        FragmentManager fm = getSupportFragmentManager();
        BoostMyAdDialog boostMyAdDialog = new BoostSeveralMyAdsDialog();
        Bundle dialogArgs = new Bundle();
        // The cast holds because the field is created as an ArrayList; the dialog receives the
        // list under the key "items".
        dialogArgs.putSerializable("items", (ArrayList) boostItemList);
        boostMyAdDialog.setArguments(dialogArgs);
        // show commits a fragment transaction, which throws IllegalStateException once the
        // activity state has been saved. The exception is only printed, so the dialog simply does
        // not appear.
        try {
            boostMyAdDialog.show(fm, "promoteMyAdDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
