package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;
import com.ralmeto.adoosapp.fragments.AlgoliaPremiumItemsTestFragment;
import com.ralmeto.adoosapp.fragments.NoInternetFragment;
import com.ralmeto.adoosapp.interfaces.InternetRequester;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;

/**
 * Test activity that loads {@link AlgoliaPremiumItemsTestFragment} instead of its parent
 * {@link AlgoliaItemsFragment}.
 */
public class PremiumAdsTestActivity extends TrackedActivity implements InternetRequester {
    /**
     * This activity reuses the activity_my_ads layout and its myads_frame_container.
     */
    public static final String TAG = "myAds";

    /**
     * This holds only the fragment this activity created last. It is not updated when an existing
     * visible fragment is kept.
     */
    AlgoliaItemsFragment itemsFragment;

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_ads);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Checks if the phone orientation changed or it is the first time the activity is instantiated.
        // Necessary to avoid a double fragment instantiation.
        if (savedInstanceState == null) {
            // Fragment loading transaction checking if there is data internet connection.
            if (InternetConnectionManager.INSTANCE.isThereConnection()) {
                onConnectionRestored();
            } else {
                onConnectionLost();
            }
        }

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Reloads the fragment when resuming, depending on the connection.
        if (InternetConnectionManager.INSTANCE.isThereConnection()) {
            // Every resume re-checks the connection, including the first one right after onCreate.
            // The tag lookup in onConnectionRestored is what stops a shown items fragment from
            // being recreated.
            onConnectionRestored();
        } else {
            onConnectionLost();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Load the action bar layout
        getMenuInflater().inflate(R.menu.simple_menu, menu);

        // Show the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Action to do when the backButton is pressed.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The user has connection, so the items fragment is loaded if it is not already visible.
     */
    @Override
    public void onConnectionRestored() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AlgoliaPremiumItemsTestFragment.class.getName());
        // While the no-internet fragment is shown, the tag lookup finds nothing and a fresh items
        // fragment is built. A present but hidden one is also replaced, which loses its state.
        if (fragment == null || !fragment.isVisible()) {
            itemsFragment = new AlgoliaPremiumItemsTestFragment();
            Bundle args = new Bundle();
            // Disables the title in the layout
            args.putBoolean("header_enabled", false);
            // Disables the tabs
            args.putBoolean("tabs_enabled", false);
            itemsFragment.setArguments(args);
            // The class name is used as the tag so that the lookup above can find this fragment
            // again.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.myads_frame_container, itemsFragment, AlgoliaPremiumItemsTestFragment.class.getName()).commit();
        }
    }

    /**
     * There is no connection, so the fragment for the activity is replaced for the no internet fragment.
     */
    @Override
    public void onConnectionLost() {
        // This runs on every resume without a connection and puts in a new NoInternetFragment each
        // time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.myads_frame_container, new NoInternetFragment(), "noInternet").commit();
    }

}
