/*
 * Ends the posting flow with exit, share, add-details, group-publishing and post-another buttons,
 * and all but exit need the new post's id. The id comes from the "postId" intent extra or later
 * from an ItemPublishedEvent. Until the id is known, a tap only sets a pending flag and shows a
 * blocking progress dialog, and setPostID runs the recorded action once the id arrives. Share and
 * edit fetch the item once over HTTP and cache it in item, so later taps skip the request. Each
 * path that leaves the screen dismisses the dialog, starts the next activity and finishes this
 * one.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.events.ItemPublishedEvent;
import com.ralmeto.adoosapp.fragments.LoadingProgressDialog;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.ShareHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@Deprecated
public class ThankYouAfterPosting2Activity extends TrackedActivity implements Shareable {

    /**
     * Stays null until the id arrives through the intent or the event, and each button checks it
     * before acting.
     */
    private String postID = null;
    /**
     * These flags record taps made before the id was known. setPostID clears and runs only the
     * first one that is set, in the order share, edit, groups, post another.
     */
    private boolean isSharePending = false;
    private boolean isEditPending = false;
    private boolean isPublishInGroupsPending = false;
    private boolean isPostPending = false;

    /**
     * Created lazily by showProgressDialog, so it may still be null when removeProgressDialog
     * runs.
     */
    private LoadingProgressDialog mConnectionProgressDialog;

    /**
     * Holds the fetched item for reuse by share and edit; getShareMessage reads it and so needs it
     * to be non-null.
     */
    private Item item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou2);

        if (getIntent().hasExtra("postId")) {
            postID = getIntent().getStringExtra("postId");
        }
        setListeners();
    }

    @Subscribe
    public void setPostID(ItemPublishedEvent itemPublishedEvent) {
        // A null id counts as a failed publish: the dialog closes, an error toast shows and the
        // screen finishes, and no pending action runs.
        if (itemPublishedEvent.postId == null) {
            removeProgressDialog();
            Toast.makeText(getApplicationContext(), "*Error, please try again*", Toast.LENGTH_LONG).show();
            finish();
        } else {
            postID = itemPublishedEvent.postId;
            // If several flags were set, for example share and then edit, only share runs now. The
            // edit flag stays set, but later taps act at once because postID is known.
            if (isSharePending) {
                isSharePending = false;
                requestItemForSharing(postID);
            } else if (isEditPending) {
                isEditPending = false;
                requestItemForEdition(postID);
            } else if (isPublishInGroupsPending) {
                isPublishInGroupsPending = false;
                publishInGroups(postID);
            } else if (isPostPending) {
                isPostPending = false;
                postAnother();
            }
        }
    }

    private void setListeners() {
        findViewById(R.id.thankyou_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ThankYouAfterPosting2Activity.this, MainActivity.class));
                finish();
            }
        });

        findViewById(R.id.thankyou_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postID != null) {
                    requestItemForSharing(postID);
                } else {
                    isSharePending = true;
                    showProgressDialog();
                }
            }
        });

        findViewById(R.id.add_details_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postID != null) {
                    requestItemForEdition(postID);
                } else {
                    isEditPending = true;
                    showProgressDialog();
                }
            }
        });

        // Group publishing is wired only when the stored "groupsEnabled" preference is true (it
        // defaults to false). Otherwise the button and its divider are hidden.
        if(PreferencesManager.INSTANCE.read().getBoolean("groupsEnabled", false)) {
            findViewById(R.id.sell_in_fb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postID != null) {
                        publishInGroups(postID);
                    } else {
                        isPublishInGroupsPending = true;
                        showProgressDialog();
                    }
                }
            });
        } else {
            findViewById(R.id.sell_in_fb).setVisibility(View.GONE);
            findViewById(R.id.or_divider).setVisibility(View.GONE);
        }

        findViewById(R.id.post_another_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postID != null) {
                    postAnother();
                } else {
                    isPostPending = true;
                    showProgressDialog();
                }
            }
        });

    }

    private void postAnother() {
        Intent myItemsIntent = new Intent(this, NewPostAdActivity.class);
        // The dialog is dismissed before finishing so that it does not stay attached to a closing
        // activity.
        removeProgressDialog();
        startActivity(myItemsIntent);
        finish();
    }

    private void publishInGroups(String postID) {
        removeProgressDialog();
        Intent intent = new Intent(this, ShareInGroupsActivity.class);
        // Passes the id to the group-sharing screen, with a flag marking the item as freshly
        // posted.
        intent.putExtra("itemIdToShare", postID);
        intent.putExtra("isFreshItem", true);
        startActivity(intent);
        finish();
    }

    private void requestItemForEdition(String postID) {
        // A cached item skips the request. Otherwise a GET to the item URL for postID is queued,
        // and the edition screen opens on success.
        if (item != null) {
            goToEditionScreen();
        } else {
            showProgressDialog();
            final String url = RalmetoUrls.INSTANCE.getItemsUrl(postID);
            RequestBuilder rb = new RequestBuilder(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The response is converted to text, reparsed with Gson and stored as an
                    // RalmetoItem, so later share or edit taps reuse it.
                    item = new Gson().fromJson(new JsonParser().parse(response.toString()), RalmetoItem.class);
                    goToEditionScreen();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the dialog closes and an error toast shows, but the screen stays
                    // open so the user can tap again.
                    removeProgressDialog();
                    VolleyLog.e(ThankYouAfterPosting2Activity.class.getName(), "error al solicitar el item");
                    Toast.makeText(ThankYouAfterPosting2Activity.this, "*Error*", Toast.LENGTH_LONG).show();
                }
            });
            rb.enqueue();
        }
    }

    /**
     * Unlike editing, sharing keeps this screen open. After the item is handed to the share helper
     * the dialog is dismissed, and the other buttons remain usable.
     */
    private void requestItemForSharing(String postID) {
        if (item != null) {
            ShareHelper.shareItem(ThankYouAfterPosting2Activity.this, item);
        } else {
            showProgressDialog();
            final String url = RalmetoUrls.INSTANCE.getItemsUrl(postID);
            RequestBuilder rb = new RequestBuilder(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    item = new Gson().fromJson(new JsonParser().parse(response.toString()), RalmetoItem.class);
                    ShareHelper.shareItem(ThankYouAfterPosting2Activity.this, item);
                    removeProgressDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    removeProgressDialog();
                    VolleyLog.e(ThankYouAfterPosting2Activity.class.getName(), "error al solicitar el item");
                    Toast.makeText(ThankYouAfterPosting2Activity.this, "*Error*", Toast.LENGTH_LONG).show();
                }
            });
            rb.enqueue();
        }
    }

    private void goToEditionScreen() {
        Intent intent = new Intent(this, EditPostActivity.class);
        // Hands the cached item to the edit screen as the "itemForEdition" extra. Both callers run
        // this only after item has been set.
        intent.putExtra("itemForEdition", item);
        removeProgressDialog();
        startActivity(intent);
        finish();
    }

    private void showProgressDialog() {
        // A new dialog is created when none exists, or when the last one is not showing and the
        // activity is not finishing. A dialog already on screen is kept, so repeated taps do not
        // stack dialogs.
        if (mConnectionProgressDialog == null ||
                (!mConnectionProgressDialog.isShowing() && !isFinishing())) {
            mConnectionProgressDialog = LoadingProgressDialog.show(this, null, null, true, false);
            mConnectionProgressDialog.setCancelable(false);
            mConnectionProgressDialog.show();
        }
    }

    private void removeProgressDialog() {
        // A null, already dismissed or detached dialog raises one of the caught exceptions, which
        // is only logged, so callers can call this without checking first.
        try {
            mConnectionProgressDialog.dismiss();
        } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Fills the resource text's ":1" placeholder with the item title and ":2" with the share
        // URL built from the item. item must already have been fetched.
        return getResources().getString(R.string.MLV5HV)
                .replace(":1", item.getTitle())
                .replace(":2", ShareHelper.getSelioGenericItemShareUrl(item));
    }

    @Override
    public String getFacebookShareMessage(@Nullable String currentAppUrl) {
        return null;
    }

    @Override
    public String getMessengerShareMessage(@Nullable String currentAppUrl) {
        return null;
    }

    @Override
    public String getTwitterShareMessage(@Nullable String currentAppUrl) {
        return null;
    }

    @Override
    public String getWhatsappShareMessage(@Nullable String currentAppUrl) {
        return null;
    }

    @Override
    public String getEmailShareMessageSubject(@Nullable String currentAppUrl) {
        return null;
    }

    @Override
    public String getEmailShareMessageBody(@Nullable String currentAppUrl) {
        return null;
    }
}
