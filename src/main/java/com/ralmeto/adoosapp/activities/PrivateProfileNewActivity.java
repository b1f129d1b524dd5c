/*
 * Shows the logged-in user's own profile: full name, photo, member-since date and share URL, with
 * shortcuts to edit the profile and open settings. onCreate first checks login. Without a user, it
 * registers a callback with RalmetoLoginManager, opens the login screen and finishes. With a user,
 * it asks the manager to fetch and save the user from the server, then renders mUser through
 * loadUserData, which runs again whenever a UserDataUpdateEvent brings a new user. The stored
 * share URL feeds copy-on-long-click, while a plain click opens the displayed URL in
 * BrowserActivity.
 */
package com.ralmeto.adoosapp.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.events.UserDataUpdateEvent;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.views.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.Subscribe;

/**
 * User private profile activity.
 */
public class PrivateProfileNewActivity extends TrackedActivity {

	private static final String TAG = "PrivateProfile";

    /**
     * Read once when the activity object is constructed, before onCreate. When no user is logged
     * in, onCreate returns before any method reads it.
     */
    private User mUser = RalmetoLoginManager.INSTANCE.getUser();
    /**
     * Holds the last non-empty share URL set by loadWebsite, and stays null until one is loaded.
     */
    private String userWebsite;

	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_private_profile_new);

        //display activity
        OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                Intent intent = new Intent(context, PrivateProfileNewActivity.class);
                PrivateProfileNewActivity.this.startActivity(intent);
            }
        };

        //if no user stored, send him to login
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
            Intent intent = new Intent(this, RalmetoLoginActivity.class);
            this.startActivity(intent);
            finish();
            // The return skips the rest of onCreate, so no toolbar, listeners or user data are set
            // up on a screen that is already finishing.
            return;
        }

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

        //get user from server
        RalmetoLoginManager.INSTANCE.getUserAndSave();
        //load stored user data
        loadUserData();

        setListeners();
	}

    @Subscribe
    public void onEvent(UserDataUpdateEvent event) {
        // Replaces the held user with the event's user and redraws every section. The name is
        // always rewritten, but the photo, member-since date and website keep their previous
        // content when the new value is null or empty.
        mUser = event.getUser();
        loadUserData();
    }

	private void setListeners() {

        //edit profile on top layout click
        findViewById(R.id.privateprofile_top_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editProfile();
            }
        });

        //copy user website when user long clicks
        findViewById(R.id.privateprofile_website).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies the stored userWebsite field rather than the TextView text. Returning
                // true consumes the long click, so the plain click listener does not also fire.
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("User website", userWebsite);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(view.getContext(), "*Link copied to clipboard*", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        //open user website in browser
        findViewById(R.id.privateprofile_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserWebsite();
            }
        });

	}

    /**
     * Load stored user data in views.
     */
    private void loadUserData() {
        loadHeader();
        loadMemberSince();
        loadWebsite();
    }

    /**
     * Load user header part: userdata, userpic.
     */
    private void loadHeader() {
        //username
        String completeName = mUser.getCompleteName();
        ((TextView) findViewById(R.id.privateprofile_username)).setText(completeName);

        //userpic
        String photoURL = mUser.getPhotoUrl();
        if (photoURL != null) {
            ImageLoader.getInstance().displayImage(photoURL, (RoundedImageView)findViewById(R.id.privateprofile_pic));
            Log.d(TAG, "Se muestra la userpic.");
        }
    }

    /**
     * Load user member since information.
     */
    private void loadMemberSince() {
        String formattedMemberSince = mUser.getFormattedMemberSince();
        if (formattedMemberSince != null && !formattedMemberSince.equals("")) {
            ((TextView) findViewById(R.id.privateprofile_membersince_date)).setText(formattedMemberSince);
            Log.d(TAG, "Se muestra la fecha desde la que es miembro el user.");
        }
    }

    /**
     * Load user website information.
     */
    private void loadWebsite() {
        // This local shadows the field. Only a non-empty URL is copied into the field and shown;
        // otherwise both the field and the view keep their previous values.
        String userWebsite = mUser.getShareUrl();
        if (userWebsite != null && !userWebsite.equals("")) {
            this.userWebsite = userWebsite;
            ((TextView) findViewById(R.id.privateprofile_website)).setText(userWebsite);
            Log.d(TAG, "Se muestra el website del user.");
        }
    }

    /**
     * Open {@link EditProfileActivity}.
     */
    private void editProfile() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Open user website.
     */
    private void openUserWebsite() {
        // Reads the URL from the TextView, so if no share URL was ever loaded, it sends whatever
        // text the view already held. getName() supplies the browser title.
        String userWebsite = ((TextView)findViewById(R.id.privateprofile_website)).getText().toString();
		Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("title", mUser.getName());
        intent.putExtra("url", userWebsite);
        startActivity(intent);
    }

    /**
     * Open {@link SettingsNewActivity}.
     */
    private void openSettings() {
        Intent intent = new Intent(this, SettingsNewActivity.class);
        startActivity(intent);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_private_profile, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the three handled items report the event as consumed. Only unhandled
        // items take the superclass's answer.
        boolean result = true;
		switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                openSettings();
                break;
            case R.id.action_editprofile:
                editProfile();
                break;
            default:
                result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
