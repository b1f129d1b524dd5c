/*
 * Shows the user's ads in a ViewPager of tabs under a sliding tab strip, together with a boost
 * cart. onCreate builds the tabs when there is a connection; otherwise it shows a NoInternet
 * fragment in an overlay container. onConnectionRestored rebuilds the tabs and hides that overlay,
 * and onConnectionLost fills it and shows it again over the tabs. Boost events edit boostItemList,
 * which updates the cart banner, restarts the blinking boost button and feeds the boost dialog.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.MyAdsTabAdapter;
import com.ralmeto.adoosapp.events.BoostItemEvent;
import com.ralmeto.adoosapp.fragments.BoostMyAdDialog;
import com.ralmeto.adoosapp.fragments.BoostSeveralMyAdsDialog;
import com.ralmeto.adoosapp.fragments.NoInternetFragment;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.views.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAdsTabsActivity extends TrackedActivity {

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private Toolbar mainToolbar;
    /**
     * Boost cart in event order; duplicates are kept because adds are not checked.
     */
    private List<Item> boostItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myads_tabs);
        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        // There is no savedInstanceState check, so the tabs or the NoInternet overlay are rebuilt
        // on every creation, including after a configuration change.
        if (InternetConnectionManager.INSTANCE.isThereConnection()) {
            setUpTabs();
        } else {
            onConnectionLost();
        }
    }

    private void setUpTabs() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to four pages on each side of the current one alive, so moving between tabs
        // does not tear their fragments down.
        mViewPager.setOffscreenPageLimit(4);
        // Each call, including the one from onConnectionRestored, installs a fresh adapter built
        // on the activity's fragment manager.
        mViewPager.setAdapter(new MyAdsTabAdapter(getSupportFragmentManager()));
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_200));
        mSlidingTabLayout.setTextColor(ContextCompat.getColor(this, R.color.grey_700));

        mSlidingTabLayout.setViewPager(mViewPager);

        // Set a TabColorizer to customize the indicator and divider colors.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // Returns the same colour for every position, so all tabs share one indicator
                // colour and one divider colour.
                return ContextCompat.getColor(MyAdsTabsActivity.this, R.color.theme_dark);
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(MyAdsTabsActivity.this, R.color.grey_400);
            }

        });
    }

    /**
     * Fades from opaque to transparent over 500 ms, reversing and repeating forever. onCreate
     * never calls this, so the button starts blinking only after the first boost event. Each later
     * event restarts the blink and sets the click listener again.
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
                // Stops the blink as soon as the user presses the button.
                view.clearAnimation();
                boostDialog();
            }
        });
    }

    private void boostDialog() {
        FragmentManager fm = getSupportFragmentManager();
        BoostMyAdDialog boostMyAdDialog = new BoostSeveralMyAdsDialog();
        Bundle dialogArgs = new Bundle();
        // The cast holds because the field is always an ArrayList; the dialog reads the list under
        // "items".
        dialogArgs.putSerializable("items", (ArrayList) boostItemList);
        boostMyAdDialog.setArguments(dialogArgs);
        // show commits a fragment transaction and throws IllegalStateException once the state has
        // been saved. The exception is only printed, and no dialog appears.
        try {
            boostMyAdDialog.show(fm, "promoteMyAdDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creo el menu que va a contener los botones.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_ads_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    /**
     * Es el listeners para los botones del menu que esta configurado en la barra.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_post:
                Intent intent = new Intent(this, MainActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and clears the
                // activities above it. openInPostAd is an extra for MainActivity to read.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("openInPostAd", true);
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BoostItemEvent event) {
        // An add appends; a removal drops one occurrence matched by equals, and removing an absent
        // item changes nothing.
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
        // Example: two items in the cart give "Activate 2 Boosts*"; an empty cart hides the
        // banner.
        if (boostItemList.size() > 0) {
            findViewById(R.id.myads_boost_cart).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.myads_boost_text)).setText("Activate " + boostItemList.size() + " Boosts*");
        } else {
            findViewById(R.id.myads_boost_cart).setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionRestored() {
        Log.d("MyAdsTabsActivity","Se restauro la conexion, se esconde la vista de NoInternet y se actualiza el listado.");
        // Rebuilds the tabs first, then hides the overlay container. The NoInternet fragment stays
        // attached inside that container; only the container is hidden.
        setUpTabs();
        findViewById(R.id.myadstabs_frame_container).setVisibility(View.GONE);
    }

    @Override
    public void onConnectionLost() {
        Log.d("MyAdsTabsActivity", "Se perdio la conexion, se muestra la vista de NoInternet.");
        // Each call commits a new replace, so every reported loss puts a fresh NoInternet fragment
        // in the overlay. The tabs underneath are left as they are.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.myadstabs_frame_container, new NoInternetFragment(), "noInternet")
                .commit();
        findViewById(R.id.myadstabs_frame_container).setVisibility(View.VISIBLE);
    }

}
