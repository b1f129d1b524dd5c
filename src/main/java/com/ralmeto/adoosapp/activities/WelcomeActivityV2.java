/*
 * Runs the full-screen welcome slides and then asks for location and account permissions before
 * closing. onCreate builds the pager with its page indicator, logs an install event and stores
 * false under the "welcome" preference. The user leaves through the skip button or by moving past
 * the last slide. Both paths call requestPermissions, which either shows the permission prompt or
 * finishes, and the permission callback also finishes. Back presses are ignored.
 */
package com.ralmeto.adoosapp.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.WelcomeViewPagerAdapterV2;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.CirclePageIndicator;
import com.ralmeto.adoosapp.utils.PreferencesManager;

/**
 * Muestra los slides de bienvenida con información para el usuario y al terminar pide los permisos.
 */
public class WelcomeActivityV2 extends TrackedActivity {

    private ViewPager photoSlider;

    private WelcomeViewPagerAdapterV2 imageAdapter;
    private static final String TAG = "WelcomeActivity";
    /**
     * Request code that ties the permission prompt to its answer in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 121;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No-title and full-screen are set before super.onCreate and setContentView, because
        // window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcomev2);

        showViews();
        findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });

        // Runs on every onCreate of this screen, so an install event is sent each time it is
        // created.
        TrackersManager.INSTANCE.trackEvent("install", null);
        Log.d(getLocalClassName(), "trackeo de instlación");

        PreferencesManager.INSTANCE.edit().putBoolean("welcome", false).apply();

    }

    /**
     * Avanza los slides indicados; si se pasa del último, pide los permisos.
     *
     * @param increment número de slides a avanzar
     */
    public void move(int increment) {
        Log.d("", photoSlider.getAdapter().getCount() + " " + photoSlider.getCurrentItem());
        // The end is found by equality. With 4 slides and current item 3, move(1) gives 3 + 1 == 4
        // and asks for permissions; from item 1 it shows item 2 instead.
        if (photoSlider.getAdapter().getCount() == photoSlider.getCurrentItem() + increment)
            requestPermissions();
        else
            photoSlider.setCurrentItem(photoSlider.getCurrentItem() + increment);
    }

    /**
     * The View argument is ignored; this always steps one slide forward.
     */
    public void moveNext(View view) {
        move(1);
    }

    /**
     * Muestra cada paso del tutorial.
     */
    private void showViews() {
        photoSlider = (ViewPager) findViewById(R.id.welcome_viewPager);
        this.imageAdapter = new WelcomeViewPagerAdapterV2(getSupportFragmentManager(), this);

        // Keeps two slides on each side of the current one alive in the pager.
        photoSlider.setOffscreenPageLimit(2);
        photoSlider.setAdapter(imageAdapter);

        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.welcome_page_indicator);
        pageIndicator.setViewPager(photoSlider);
    }


    private void requestPermissions() {

        // Si alguno necesita permiso, se requieren los 3 anyway
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED)
        {
            // All three permissions are requested together even if only one is missing. When all
            // are already granted, the screen finishes with no prompt.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.GET_ACCOUNTS},
                    MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
        } else {
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // Only the first result, coarse location in the requested order, decides whether
                // the auto-follow call runs. The screen finishes whatever the answer, including an
                // empty result array.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    RalmetoLoginManager.INSTANCE.externalAutofollow();
                }
                finish();
            }

        }
    }

    /**
     * The empty body means the back key cannot leave the slides.
     */
    @Override
    public void onBackPressed() {
    }
}
