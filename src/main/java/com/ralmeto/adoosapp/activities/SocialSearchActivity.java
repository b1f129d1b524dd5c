package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.events.EmptyFollowingsEvent;
import com.ralmeto.adoosapp.events.LoggingEvent;
import com.ralmeto.adoosapp.fragments.NotFollowingAnyoneFragment;
import com.ralmeto.adoosapp.fragments.SocialSearchFragment;
import com.ralmeto.adoosapp.fragments.SocialSearchUserNotLoggedFragment;
import com.ralmeto.adoosapp.helpers.GoogleLoginHelper;
import com.ralmeto.adoosapp.interfaces.InternetRequester;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The items of the people the user follows (SocialSearchFragment). A user who follows nobody is
 * offered ways to find people (NotFollowingAnyoneFragment); a logged-out user is asked to sign in
 * with Google first (SocialSearchUserNotLoggedFragment), and sees the feed once logged in.
 */
public class SocialSearchActivity extends TrackedActivity implements InternetRequester,
        SocialSearchUserNotLoggedFragment.OnLoginListener {
    private GoogleLoginHelper googleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        googleHelper = new GoogleLoginHelper(this);
        if (savedInstanceState == null) {
            showFeedOrLogin();
        }
    }

    private void showFeedOrLogin() {
        show(RalmetoLoginManager.INSTANCE.isUserLogged() ? new SocialSearchFragment() : new SocialSearchUserNotLoggedFragment());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmptyFollowings(EmptyFollowingsEvent event) {
        show(new NotFollowingAnyoneFragment());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggingEvent(LoggingEvent event) {
        showFeedOrLogin();
    }

    @Override
    public void onGoogleLogin() {
        googleHelper.startLoginProcess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
