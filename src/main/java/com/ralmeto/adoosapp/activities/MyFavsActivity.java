/*
 * Shows the signed-in user's favourite ads in one frame container. Users who are not logged in are
 * sent to the login screen first, with a callback that reopens this screen after login.
 * Connectivity is checked on creation and on each resume. Two flags make sure the favourites
 * fragment and the NoInternet fragment are each swapped in only when the state changes, not on
 * every check.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.MyFavsQueryFragment;
import com.ralmeto.adoosapp.fragments.NoInternetFragment;
import com.ralmeto.adoosapp.interfaces.InternetRequester;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;

public class MyFavsActivity extends TrackedActivity implements InternetRequester {
    public static final String TAG = "myFavs";
    private MyFavsQueryFragment favsFragment;
    private Toolbar toolbar;
    /**
     * Keeps repeated resumes from reloading the favourites; noInternetShown keeps them from
     * re-adding the NoInternet fragment. Neither is saved, so after recreation both start false.
     */
    private boolean fragmentAlreadyLoaded = false;
    private boolean noInternetShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setAfterLoginBehavior();
        // Runs only on a fresh start. After recreation the fragment manager restores the previous
        // fragment, and onResumeFragments runs the check again.
        if (savedInstanceState == null) { // nose si el fragmento ya se creo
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
        // Both flags start false after recreation, so the first resume with a connection replaces
        // the restored fragment with a new favourites fragment.
        if (InternetConnectionManager.INSTANCE.isThereConnection()) {
            onConnectionRestored();
        } else {
            onConnectionLost();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; the method only turns on the up arrow, which
        // onOptionsItemSelected handles.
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
                MyFavsActivity.this.onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onConnectionRestored() {
        // Example: two resumes while online load the favourites once. A loss in between shows
        // NoInternet and clears this flag, so the next resume loads a fresh favourites fragment.
        if (!fragmentAlreadyLoaded) {
            favsFragment = new MyFavsQueryFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.myfavs_frame_container, favsFragment, "staggeredHome").commit();
            fragmentAlreadyLoaded = true;
            noInternetShown = false;
        }
    }

    @Override
    public void onConnectionLost() {
        if (!noInternetShown) {
            // Clearing fragmentAlreadyLoaded here lets the next restore put the favourites back.
            getSupportFragmentManager().beginTransaction().replace(R.id.myfavs_frame_container, new NoInternetFragment(), "noInternet").commit();
            fragmentAlreadyLoaded = false;
            noInternetShown = true;
        }
    }

    /**
     * A logged-in user passes through untouched. Otherwise the callback is registered before the
     * login screen opens, and this activity finishes.
     */
    protected void setAfterLoginBehavior() {
        OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                Intent intent = new Intent(context, MyFavsActivity.class);
                startActivity(intent);
            }
        };
        if ( !RalmetoLoginManager.INSTANCE.isUserLogged() ) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
            startActivity(new Intent(this, RalmetoLoginActivity.class));
            finish();
        }
    }

}
