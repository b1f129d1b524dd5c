/*
 * Hosts a ViewPager whose pages come from CounterOfferPagerAdapter, built from the Like passed as
 * a serializable extra under BUNDLE_LIKE. getViewPager exposes the pager to other code.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.CounterOfferPagerAdapter;
import com.ralmeto.adoosapp.models.Like;

public class CounterOfferActivity extends TrackedActivity {

    private ViewPager viewPager;
    public static final String BUNDLE_LIKE = "like";

    @Override
    public void onBackPressed() {
        // When this activity is the task root, back opens the messages screen on the buyers tab
        // and finishes this one, instead of leaving the app.
        if(isTaskRoot()){
            Intent intent = new Intent(this, MessagesLikesTabActivity.class);
            intent.putExtra("tab_id", MessagesLikesTabActivity.BUYERS_TAB_ID);
            startActivity(intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counteroffer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new CounterOfferPagerAdapter(getSupportFragmentManager(), (Like)getIntent().getSerializableExtra(BUNDLE_LIKE)));
    }

    public ViewPager getViewPager(){ return viewPager;}
}
