/*
 * Test screen that shows AlternativeListingFragment with a cell style from the intent and a cell
 * height the user can change. When offline, it shows NoInternetFragment instead. The connection is
 * checked on a fresh create and on every onResumeFragments. fragmentAlreadyLoaded records whether
 * the list is in the container, so repeated checks do not rebuild it. The resize button parses a
 * new height, clears that flag and rebuilds the list with the new arguments.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;
import com.ralmeto.adoosapp.fragments.AlternativeListingFragment;
import com.ralmeto.adoosapp.fragments.NoInternetFragment;
import com.ralmeto.adoosapp.interfaces.InternetRequester;
import com.ralmeto.adoosapp.interfaces.ItemsFragmentContainer;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;

public class AlternativeListingsTestActivity extends AppCompatActivity implements InternetRequester, ItemsFragmentContainer {

    public static final String EXTRA_CELL_STYLE = "cellStyle";
    public static final String EXTRA_CELL_HEIGHT = "cellHeightInPixels";

    /**
     * True while the list fragment sits in the container. The offline fragment and the resize
     * button clear it, so the next onConnectionRestored builds a fresh list.
     */
    private boolean fragmentAlreadyLoaded = false;
    private AlgoliaItemsFragment itemsFragment;
    private int cellStyle;
    /**
     * Default height passed to the fragment under EXTRA_CELL_HEIGHT until the resize input changes
     * it.
     */
    private int cellHeight = 180;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alternative_listings_test);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // A missing extra gives style 0.
        cellStyle = getIntent().getIntExtra(EXTRA_CELL_STYLE, 0);
        // Only on a fresh start. After recreation the flag starts false again, so
        // onResumeFragments rebuilds the list over the restored fragment.
        if (savedInstanceState == null) {
            // The activity is being created.
            if (InternetConnectionManager.INSTANCE.isThereConnection()) {
                onConnectionRestored();
            } else {
                onConnectionLost();
            }
        }
        setResizeListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;

    }

    /**
     * Runs on every resume, so a connection change while paused swaps the fragment shown.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (InternetConnectionManager.INSTANCE.isThereConnection()) {
            onConnectionRestored();
        } else {
            onConnectionLost();
        }
    }

    @Override
    public void onConnectionRestored() {
        // The flag makes repeated calls while online keep the existing fragment instead of
        // replacing it each resume.
        if (!fragmentAlreadyLoaded) {
            itemsFragment = new AlternativeListingFragment();
            Bundle args = new Bundle();
            args.putInt(EXTRA_CELL_STYLE, cellStyle);
            args.putInt(EXTRA_CELL_HEIGHT, cellHeight);
            itemsFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.list_frame_container, itemsFragment, "AlgoliaItemsFragment")
                    .commit();
            fragmentAlreadyLoaded = true;
        }

    }

    @Override
    public void onConnectionLost() {
        // Replaces the list whenever it is shown, or adds the offline fragment when none is
        // present. When offline is already shown, repeat calls do nothing.
        if (fragmentAlreadyLoaded || getSupportFragmentManager().findFragmentByTag("noInternet") == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.list_frame_container, new NoInternetFragment(), "noInternet")
                    .commit();
            fragmentAlreadyLoaded = false;
        }
    }

    /**
     * Needs itemsFragment, which only onConnectionRestored assigns.
     */
    @Override
    public void onSearchWiderArea() {
        itemsFragment.setStopItemsLoad(false);
    }

    @Override
    public void onItemsRetrieved() {}

    private void setResizeListener(){
        findViewById(R.id.resize_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-numeric or empty input returns early, keeping the old height and fragment;
                // input "240" sets cellHeight to 240.
                try {
                    cellHeight = Integer.valueOf(((EditText) findViewById(R.id.resize_input)).getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Clearing the flag makes onConnectionRestored replace the current list with one
                // built from the new height.
                fragmentAlreadyLoaded = false;
                onConnectionRestored();
            }
        });
    }
}
