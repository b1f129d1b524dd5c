/*
 * Shows the saved searches as swipeable tabs, but only to a logged-in user with a network
 * connection. onCreate sets up the toolbar. A logged-out user is sent to the login screen, with a
 * callback registered that reopens this screen once login completes. With a connection, setUpTabs
 * builds the pager and its sliding tab strip; without one, onConnectionLost runs instead.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.SavedSearchesTabsAdapter;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.views.SlidingTabLayout;

public class SavedSearchesTabsActivity extends TrackedActivity {

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_searches_tabs_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The callback starts a new instance of this activity from the context the login manager
        // hands it, because this instance finishes right after launching login.
        OnLoginCompletedCallback onLoginCompletedCallback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context calleeContext) {
                Intent intent = new Intent(calleeContext, SavedSearchesTabsActivity.class);
                SavedSearchesTabsActivity.this.startActivity(intent);
            }
        };
        // The callback is registered before login starts so it is in place when login completes.
        // The return after finish keeps the connection check and setUpTabs from running for a
        // logged-out user.
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(onLoginCompletedCallback);
            this.startActivity(new Intent(this, RalmetoLoginActivity.class));
            this.finish();
            return;
        }

        if (InternetConnectionManager.INSTANCE.isThereConnection()) {
            setUpTabs();
        } else {
            onConnectionLost();
        }


    }

    private void setUpTabs() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps two pages on each side of the current one alive, so neighbouring tab fragments are
        // not rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new SavedSearchesTabsAdapter(getSupportFragmentManager()));

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // The strip background uses the same primary colour as the dividers set below, so the
        // dividers blend into it.
        mSlidingTabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_primary));
        mSlidingTabLayout.setTextColor(ContextCompat.getColor(this, R.color.white));
        mSlidingTabLayout.setViewPager(mViewPager);

        // White indicator line, dividers in the primary theme color
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(SavedSearchesTabsActivity.this, R.color.white);
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(SavedSearchesTabsActivity.this, R.color.theme_primary);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        // getSupportActionBar is set here because onCreate installed the toolbar before any early
        // return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
}
