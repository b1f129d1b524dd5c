/*
 * Shows the purchases screen as swipeable tabs: a ViewPager filled by PurchasesTabAdapter, with a
 * SlidingTabLayout bound to it as the tab strip, under a toolbar used as the action bar. It
 * inflates the activity_signin_signup layout, so that layout must hold the viewpager, sliding_tabs
 * and toolbar views.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.PurchasesTabAdapter;
import com.ralmeto.adoosapp.views.SlidingTabLayout;

public class MyPurchasesActivity extends TrackedActivity {
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private Toolbar mainToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_signup);
        setUpTabs();
        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
    }

    /**
     * Sets the adapter on the pager before binding the tab strip to it, then styles the strip. The
     * colorizer ignores position, so each tab gets the same indicator and divider colors.
     */
    private void setUpTabs() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new PurchasesTabAdapter(getSupportFragmentManager()));
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_200));
        mSlidingTabLayout.setTextColor(ContextCompat.getColor(this, R.color.grey_700));
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer(){
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(MyPurchasesActivity.this, R.color.theme_dark);
            }
            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(MyPurchasesActivity.this, R.color.grey_400);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        // The up arrow is enabled here, after setSupportActionBar has run in onCreate. Returning
        // true shows the menu.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
}
