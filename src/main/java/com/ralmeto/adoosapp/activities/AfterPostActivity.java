/*
 * Shows the final step after an ad is posted: the first selected photo, the user's picture, and
 * the title and price from the intent extras. It also has buttons to go back to the main screen or
 * post another ad. setPostID receives ItemPublishedEvent through EventBus, records the post id
 * and, when a share is pending, starts requestPostAndShare. That sends a GET for the item. Static
 * listeners hold the activity only weakly, parse the reply into a RalmetoItem, store it with
 * setItem, pass it to ShareHelper.shareItem and cancel the progress dialog. getShareMessage reads
 * the stored item, so it depends on that reply having arrived.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.events.ItemPublishedEvent;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.ImageHolder;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PhoneVerificationManager;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;
import com.ralmeto.adoosapp.utils.ShareHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class AfterPostActivity extends TrackedActivity implements Shareable {

    /**
     * Intent extra keys the caller uses to pass the posted ad's title and price, shown as given in
     * onCreate.
     */
    public static final String ITEM_TITLE = "title";
    public static final String ITEM_PRICE = "price";

    /**
     * Gives the starting postId; a later ItemPublishedEvent with a non-null id overwrites it.
     */
    public static final String POST_ID = "postId";
    public static final String ITEM_PIC_PATH = "picPath";


    /**
     * Assigned only in requestPostAndShare and never cleared here. Its non-null value blocks
     * further requests, so at most one share request runs during this activity's life.
     */
    private ProgressDialog mConnectionProgressDialog;
    private String title;


    private String price;
    private String postId;

    /**
     * When true, the next ItemPublishedEvent with a non-null id clears the flag and starts the
     * share request.
     */
    private boolean isSharePending = false;
    private boolean isDonePending = false;

    private String picPath;

    /**
     * Set by the share response listener before ShareHelper.shareItem is called; getShareMessage
     * dereferences it.
     */
    private RalmetoItem mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_post);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText("*Final Step*");

        title = getIntent().getStringExtra(AfterPostActivity.ITEM_TITLE);
        price = getIntent().getStringExtra(AfterPostActivity.ITEM_PRICE);
        postId = getIntent().getStringExtra(AfterPostActivity.POST_ID);

        // Only the first image is shown; a null or empty list hides the picture view.
        final List<ImageHolder> imageHolders = PhotosPostAdManager.getInstance().getImages();
        if (imageHolders != null && !imageHolders.isEmpty()) {
            ImageHolder imageHolder = imageHolders.get(0);
            ImageView imageView = (ImageView)findViewById(R.id.item_main_picture);
            imageHolder.loadImageView(imageView);
        } else {
            findViewById(R.id.item_main_picture).setVisibility(View.GONE);
        }



        // The avatar is loaded from the login manager's current user, not from the intent.
        RalmetoLoginManager.INSTANCE.getUser().loadUserImage((ImageView)findViewById(R.id.item_user_pic));

        ((TextView)findViewById(R.id.item_title)).setText(title);

        ((TextView) findViewById(R.id.item_price)).setText(price);


        setListeners();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The up arrow is hidden, so the only ways out are Done, back (which runs done) and "post
        // another".
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    public ProgressDialog getProgressDialog() {
        return mConnectionProgressDialog;
    }

    public void setItem(RalmetoItem item) {
        mItem = item;
    }

    /**
     * EventBus calls this when an ItemPublishedEvent is posted. A null id only shows an error
     * toast and leaves postId and the pending flag as they were.
     */
    @Subscribe
    public void setPostID(ItemPublishedEvent ev){
        if (ev.postId == null) {
            Toast.makeText(getApplicationContext(), "*Error, please try again*", Toast.LENGTH_LONG).show();
        } else {
            postId = ev.postId;
            if (isSharePending){
                isSharePending = false;
                requestPostAndShare(ev.postId);
            }
        }
    }

    private void setListeners() {
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // Goes back to MainActivity with the extra openInPostAd set to true, then closes this
        // screen.
        findViewById(R.id.btn_post_another).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AfterPostActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, drops the
                // activities above it and delivers the intent to that instance rather than
                // creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("openInPostAd", true);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Back is handled exactly like the Done button.
     */
    @Override
    public void onBackPressed() {
        done();
    }

    /**
     * Returns to MainActivity with the same flags as "post another" but without the extra. It then
     * asks for phone verification, with this activity as context, before finishing.
     */
    private void done() {
        Intent intent = new Intent(AfterPostActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        PhoneVerificationManager.INSTANCE.requestPhoneVerification(this);
        finish();
    }

    /**
     * Offline, only a toast is shown. A null id or an existing dialog makes the call do nothing.
     * The dialog cannot be cancelled, so the screen stays blocked until a listener cancels it.
     */
    protected void requestPostAndShare(String id) {
        if (InternetConnectionManager.INSTANCE.isThereConnection()) {
            if (id!=null && mConnectionProgressDialog==null) {
                mConnectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
                mConnectionProgressDialog.setCancelable(false);
                mConnectionProgressDialog.show();
                Log.e("POSTID", "id recibido: "+id);
                // The request is queued and runs asynchronously; the listeners get the activity
                // through weak references, so a pending request does not keep a closed activity
                // alive.
                new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getItemsUrl(id),
                        new RequestToShareResponseListener(this), new RequestToShareErrorListener(this)).enqueue();
            }
        }else {
            Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public CallbackManager getFacebookCallbackManager() {
        return null;
    }

    @Override
    public Activity getSharingActivity() {
        return this;
    }

    @Override
    public String getShareMessage() {
        // Fills the string resource's ":1" with the item title and ":2" with the item's share URL.
        // For example, a template "Buy :1 at :2" becomes "Buy Lamp at <url>". mItem must already
        // be set.
        return getResources().getString(R.string.MLV5HV).replace(":1",mItem.getTitle()).replace(":2", ShareHelper.getSelioGenericItemShareUrl(mItem));
    }

    @Override
    public String getFacebookShareMessage(@Nullable String shortUrl) {
        return null;
    }

    @Override
    public String getMessengerShareMessage(@Nullable String shortUrl) {
        return null;
    }

    @Override
    public String getTwitterShareMessage(@Nullable String shortUrl) {
        return null;
    }

    @Override
    public String getWhatsappShareMessage(@Nullable String shortUrl) {
        return null;
    }

    @Override
    public String getEmailShareMessageSubject(@Nullable String shortUrl) {
        return null;
    }

    @Override
    public String getEmailShareMessageBody(@Nullable String shortUrl) {
        return null;
    }

    /**
     * Static, with a weak reference, so it holds no hidden link to the activity. If the activity
     * is gone, it only logs.
     */
    private static class RequestToShareErrorListener implements Response.ErrorListener {

        private final WeakReference<Activity> activityWeakReference;

        public RequestToShareErrorListener(Activity a) {
            activityWeakReference = new WeakReference<>(a);
        }


        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.d(AfterPostActivity.class.getSimpleName(), "Error: " + error.getMessage());
            if ( activityWeakReference.get() != null ) {
                Toast.makeText(activityWeakReference.get(),
                        "*Error, please try again*", Toast.LENGTH_LONG).show();
                // The catch covers a dialog that is null or already detached, so a failed cancel
                // is only printed.
                try {
                    ((AfterPostActivity) activityWeakReference.get()).getProgressDialog().cancel();
                } catch(IllegalStateException | IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Static, with a weak reference; a reply that arrives after the activity is collected is
     * dropped.
     */
    private static class RequestToShareResponseListener implements Response.Listener<JSONObject> {

        private final WeakReference<Activity> activityWeakReference;

        public RequestToShareResponseListener(Activity a) {
            activityWeakReference = new WeakReference<>(a);
        }


        @Override
        public void onResponse(JSONObject response) {
            if ( activityWeakReference.get() != null ) {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // The org.json object is turned into text and parsed again as a Gson tree, so Gson
                // can map it onto RalmetoItem.
                JsonElement element = parser.parse(response.toString());
                RalmetoItem item = gson.fromJson(element, RalmetoItem.class);
                ((AfterPostActivity) activityWeakReference.get()).setItem(item);
                // setItem runs first so that getShareMessage, which reads mItem, has the item if
                // the share flow asks for it.
                ShareHelper.shareItem(((AfterPostActivity)activityWeakReference.get()), item);
                // hide the progress dialog
                try {
                    ((AfterPostActivity) activityWeakReference.get()).getProgressDialog().cancel();
                } catch(IllegalStateException | IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
