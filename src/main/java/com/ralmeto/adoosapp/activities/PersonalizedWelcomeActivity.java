/*
 * Changes the referred sign-up screen to show an item preview when the intent carries an
 * itemShortId. With that extra, it uses the personalized layout, fetches the item, and shows its
 * first photo and title; tapping the preview opens DisplayAdActivity. Without an item id, it hides
 * the personalized title, shows the login buttons and hides the referred buttons. The Google and
 * Facebook buttons start their login activities for a result, and any result other than cancel
 * moves on to MainActivity.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class PersonalizedWelcomeActivity extends ReferredSignedUpActivity {

    private static final int FACEBOOK_LOGIN = 221;
    private static final int GOOGLE_LOGIN = 453;

    @Override
    protected int getContentView() {
        // The same extra is checked here and in loadData, so the personalized layout and the item
        // request always go together.
        if (getIntent().hasExtra("itemShortId")) {
            return R.layout.activity_personalized_welcome;
        } else {
            return super.getContentView();
        }
    }

    @Override
    protected void loadData() {
        if (getIntent().hasExtra("itemShortId")) {
            // getIntExtra falls back to 0 if the value is not an int. If the extra is absent,
            // itemId keeps the value it already had.
            itemId = getIntent().getIntExtra("itemShortId", 0);
        }
        // Zero means there is no item, and then the else branch switches the layout to the login
        // buttons instead.
        if (itemId != 0) {
            RequestBuilder req = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getItemsUrl(String.valueOf(itemId)),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JsonParser parser = new JsonParser();
                            Gson gson = new Gson();
                            // The JSONObject is turned back into a string and reparsed so Gson can
                            // map it onto RalmetoItem.
                            RalmetoItem item = gson.fromJson(parser.parse(response.toString()), RalmetoItem.class);
                            // Only the first photo in the item's imgix photo list is displayed.
                            ImageLoader.getInstance().displayImage(item.getImgixPhotos().get(0), (ImageView) findViewById(R.id.personalized_item_pic));
                            ((TextView) findViewById(R.id.personalized_item_title)).setText(item.getTitle());
                            findViewById(R.id.personalized_item_layout).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(PersonalizedWelcomeActivity.this, DisplayAdActivity.class);
                                    // DisplayAdActivity receives the id as a String under postId,
                                    // even though it is held here as an int.
                                    intent.putExtra("postId", String.valueOf(itemId));
                                    startActivity(intent);
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is only logged, and the preview views keep whatever the
                    // layout shows by default.
                    VolleyLog.d("PersonalizedWelcome", "Error: " + error.getMessage());
                }
            });
            req.enqueue();
        } else {
            findViewById(R.id.personalized_title).setVisibility(View.GONE);
            findViewById(R.id.personalized_login_buttons_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.personalized_referred_buttons_layout).setVisibility(View.GONE);
        }
        // The parent's loading runs right after the request is enqueued, without waiting for the
        // item response.
        super.loadData();
    }

    @Override
    protected void setButtonListeners() {
        findViewById(R.id.login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalizedWelcomeActivity.this, GoogleLoginActivity.class);
                // The request codes tell the two logins apart, but onActivityResult does not check
                // them.
                startActivityForResult(intent, GOOGLE_LOGIN);
            }
        });

        findViewById(R.id.login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalizedWelcomeActivity.this, FacebookLoginActivity.class);
                startActivityForResult(intent, FACEBOOK_LOGIN);
            }
        });

        findViewById(R.id.no_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalizedWelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                // Skipping login closes this screen, so going back from MainActivity does not
                // return here.
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED, from either login activity, leads to MainActivity
        // and closes this screen. A cancelled login keeps the user here.
        if (resultCode != RESULT_CANCELED) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

}
