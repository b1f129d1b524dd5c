/*
 * Shows a welcome screen for someone who arrived through another user's referral. It reads that
 * user's numeric id and an optional item id from the intent. It then asks the server for the user
 * and, when the answer arrives, fills in the picture and a message that depends on whether an item
 * was shared. The request runs asynchronously, and the buttons are wired right after it is queued,
 * so they work before or without a response. Subclasses can swap the layout through getContentView
 * and reuse or override loadData and setButtonListeners.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.ColorGenerator;
import com.ralmeto.adoosapp.utils.LetterAvatar;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ReferredSignedUpActivity extends TrackedActivity {
    public static final String TAG = "PersonalizedWelcome";

    public static final String USER_NUMERIC_ID = "userNumericId";
    public static final String ITEM_SHORT_ID = "itemShortId";

    /**
     * Defaults to 0 when the intent lacks the extra, in which case the request asks for user "0".
     */
    protected int userId;
    /**
     * Nonzero means an item was shared, which selects the "shared this item" message; read with
     * its own current value, still 0 at that point, as the default.
     */
    protected int itemId;
    /**
     * Stays null until the user request succeeds, since it is assigned only inside the response
     * callback.
     */
    protected User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadData, because both the callback and setButtonListeners
        // look up views by id.
        setContentView(getContentView());
        loadData();
    }

    /**
     * Hook for subclasses to supply another layout that keeps the same view ids.
     */
    protected int getContentView() {
        return R.layout.activity_referred_signed_up;
    }

    protected void loadData() {
        userId = getIntent().getIntExtra(USER_NUMERIC_ID, 0);
        itemId = getIntent().getIntExtra(ITEM_SHORT_ID, itemId);

        new RequestBuilder(
                Request.Method.GET,
                RalmetoUrls.INSTANCE.getUserUrl(String.valueOf(userId)),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Goes through the response's string form and a Gson tree to map the JSON
                        // onto User.
                        currentUser = new Gson().fromJson(new JsonParser().parse(response.toString()), User.class);

                        // The loading placeholder depends on the photo URL: with no URL it is a
                        // letter avatar coloured from the user id and drawn with the initials,
                        // otherwise a plain light gray drawable.
                        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnLoading(currentUser.getPhotoUrl() == null ? new LetterAvatar(
                                        ReferredSignedUpActivity.this,
                                        ColorGenerator.DEFAULT.getColor(currentUser.getUserID()),
                                        currentUser.getInitials(),
                                        25) :
                                        new ColorDrawable(ContextCompat.getColor(ReferredSignedUpActivity.this, R.color.light_gray)))
                                .build();

                        ImageLoader.getInstance().displayImage(currentUser.getPhotoUrl(), (ImageView) findViewById(R.id.personalized_user_pic), imageOptions);

                        // For example, itemId 37 picks the shared-item sentence, while a missing
                        // extra (0) picks the one saying the user is already on the app.
                        if (itemId != 0) {
                            ((TextView) findViewById(R.id.personalized_user_text)).setText(currentUser.getName() + " compartió este item contigo*:");
                        } else {
                            ((TextView) findViewById(R.id.personalized_user_text)).setText(currentUser.getName() + " ya está usando Selio!*");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, so the picture and text keep whatever the
                        // layout shows.
                        Log.d(TAG, "Error: " + error.getMessage());
                    }
                }).enqueue();

        // Runs right after queuing rather than in the callback, so the buttons respond even while
        // the request is pending or if it fails.
        setButtonListeners();
    }

    protected void setButtonListeners() {
        findViewById(R.id.personalized_button_continue).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        findViewById(R.id.personalized_button_look_ads).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ReferredSignedUpActivity.this, PublicProfileActivity.class);
                        // PublicProfileActivity receives the id as a String under "user_id", not
                        // as the int read from this intent.
                        intent.putExtra("user_id", String.valueOf(userId));
                        startActivity(intent);
                    }
                });

        findViewById(R.id.personalized_button_invite_other_friends).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent inviteIntent = new Intent(ReferredSignedUpActivity.this, InviteActivity.class);
                        // Starts the invite screen with command 0.
                        inviteIntent.putExtra("command", 0);
                        startActivity(inviteIntent);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.simple_menu, menu);
        // Turns on the Up arrow, whose android.R.id.home click onOptionsItemSelected routes to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
