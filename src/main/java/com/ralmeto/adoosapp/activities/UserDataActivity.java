/*
 * Shows the logged-in user's data in swipeable tabs, with the user's name and picture in a custom
 * toolbar view. onCreate sends a logged-out user to the login activity, leaving a callback that
 * reopens this screen after login, and finishes; otherwise it builds the tabs when online or shows
 * a no-internet cover. The base class's connectivity hooks are overridden to switch between the
 * two: losing the connection places NoInternetFragment over the screen, and restoring it rebuilds
 * the tabs and hides the cover. The toolbar identity is filled in when the options menu is
 * created.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.UserDataTabsAdapter;
import com.ralmeto.adoosapp.fragments.NoInternetFragment;
import com.ralmeto.adoosapp.helpers.MenuTint;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.ColorGenerator;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LetterAvatar;
import com.ralmeto.adoosapp.views.SlidingTabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserDataActivity extends TrackedActivity {

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The callback is built before the login check but registered only when the user is logged
        // out.
        final OnLoginCompletedCallback cb = new OnLoginCompletedCallback() {

            @Override
            public void call(Context context) {
                Intent intent = new Intent(context, UserDataActivity.class);
                UserDataActivity.this.startActivity(intent);
            }
        };

        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            // Once the user logs in, onSuccess of the login activity will
            // call the callback set to move inside the app
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(cb);

            Intent intent = new Intent(this, RalmetoLoginActivity.class);
            startActivity(intent);
            // Finishing means back from the login screen does not return to this screen while
            // logged out.
            finish();
        } else {
            // Connectivity is checked once here; later changes arrive through the base class's
            // onEvent hooks.
            if (InternetConnectionManager.INSTANCE.isThereConnection()) {
                setUpTabs();
            } else {
                // The base class seeded isConnected from the same check, so a later reconnect
                // calls onConnectionRestored, which builds the tabs that were skipped here.
                onConnectionLost();
            }
        }
    }

    private void setUpTabs() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to two pages on each side of the current one alive, so swiping between tabs
        // does not recreate their fragments.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new UserDataTabsAdapter(getSupportFragmentManager()));

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        mSlidingTabLayout.setTextColor(ContextCompat.getColor(this, R.color.theme_primary));
        mSlidingTabLayout.setViewPager(mViewPager);

        // The indicator color is the primary color and the dividers are white, the same for every
        // tab position.
        SlidingTabLayout.TabColorizer tabColorizer = new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(UserDataActivity.this, R.color.theme_primary);
            }
            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(UserDataActivity.this, R.color.white);
            }
        };

        mSlidingTabLayout.setCustomTabColorizer(tabColorizer);

        Intent startIntent = getIntent();
        // The tab comes from TAB_PARAM, defaulting to 0; ViewPager clamps an out-of-range index to
        // the nearest valid page.
        int position = startIntent.getIntExtra(TAB_PARAM, 0);
        mViewPager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the default title and shows the custom view that loadUser fills with the name and
        // picture.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Runs each time the options menu is created, so the toolbar reflects the user stored at
        // that moment.
        loadUser();

        int tintColor = ContextCompat.getColor(this, R.color.action_items_color);
        // Tints the menu icons to match the toolbar.
        MenuTint.on(menu).setMenuItemIconColor(tintColor).apply(this);

        return true;
    }

    private void loadUser() {
        // When no user is logged in, the toolbar view is left as the layout defines it.
        if (RalmetoLoginManager.INSTANCE.isUserLogged()) {

                final User user = RalmetoLoginManager.INSTANCE.getUser();

                if (user != null) {
                    TextView toolbarUserName = ((TextView) findViewById(R.id.toolbar_user_name));

                    // Example: "Ana" with surname "Lopez" shows "Ana L."; an empty or null surname
                    // shows just "Ana".
                    toolbarUserName.setText(user.getName() + (TextUtils.isEmpty(user.getSurname()) ? "" : (" " + user.getSurname().substring(0, 1) + ".")));

                    final DisplayImageOptions options;

                    // With no photo URL, the loading image is a letter avatar colored from the
                    // user ID and drawn with the user's initials.
                    if (user.getPhotoUrl() == null) {
                        options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnLoading(new LetterAvatar(this,
                                        ColorGenerator.DEFAULT.getColor(user.getUserID()),
                                        user.getInitials(),
                                        10))
                                .build();
                    } else {
                        // With a photo URL, a light gray placeholder shows while loading, and
                        // cacheInMemory keeps the decoded image for reuse.
                        options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnLoading(new ColorDrawable(ContextCompat.getColor(this, R.color.light_gray)))
                                .build();
                    }

                    ImageLoader.getInstance().displayImage(user.getPhotoUrl(), (ImageView) findViewById(R.id.toolbar_user_pic), options);

                } else {
                    // Logged in but with no stored User: the toolbar shows "Unknown" and a "?"
                    // avatar in the primary color.
                    TextView toolbarUserName = ((TextView) findViewById(R.id.toolbar_user_name));

                    toolbarUserName.setText("Unknown");

                    final DisplayImageOptions options;
                    options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnLoading(new LetterAvatar(this,
                                    ContextCompat.getColor(this, R.color.ralmeto_primary),
                                    "?",
                                    10))
                            .build();

                    ImageLoader.getInstance().displayImage(null, (ImageView) findViewById(R.id.toolbar_user_pic), options);
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result =  true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onConnectionRestored() {
        Log.d("UserDataActivity", "Se restauro la conexion, se esconde la vista de NoInternet y se actualiza el listado.");

        // Builds a new adapter on each reconnect and returns to the tab named in the launching
        // intent.
        setUpTabs();

        findViewById(R.id.myadstabs_frame_container).setVisibility(View.GONE);
    }

    @Override
    public void onConnectionLost() {
        Log.d("UserDataActivity", "Se perdio la conexion, se muestra la vista de NoInternet.");

        // replace() with a tag means repeated losses swap the fragment in the container instead of
        // stacking copies.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.myadstabs_frame_container, new NoInternetFragment(), "noInternet")
                .commit();

        findViewById(R.id.myadstabs_frame_container).setVisibility(View.VISIBLE);
    }
}
