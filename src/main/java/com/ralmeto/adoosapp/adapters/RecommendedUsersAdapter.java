/*
 * Shows recommended users, each with an avatar, a name, an optional email, a follow button and up
 * to six thumbnails of their items. Tapping the name block or the avatar opens
 * PublicProfileActivity with "user_id", and tapping a thumbnail opens DisplayAdActivity with
 * "postId". The follow button flips the User's following flag, restyles itself, and sends a follow
 * or unfollow request through follow(). If nobody is logged in, the button instead registers a
 * callback with the login manager and opens the login activity; that callback does the same flip
 * later. A successful request refreshes the saved logged-in user, and a failed one undoes the
 * flip.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.activities.PublicProfileActivity;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecommendedUsersAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The caller's list is held directly; getCount, getItem and getView all read it.
	 */
	private final ArrayList<User> users;

	public RecommendedUsersAdapter(Context context, ArrayList<User> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled row is reused only when the user has six or more items.
		// Otherwise a fresh row is inflated: thumbnails are made visible but never hidden again,
		// so fewer than six would leave images from an earlier user.
		if (view == null || users.get(position).getItems() == null || users.get(position).getItems().size() < 6) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.recommended_user_row_layout, parent, false);
        }

        final User currentUser = users.get(position);

        // A new options object is built on every bind. It caches avatars in memory and shows the
        // default avatar while loading.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                showImageOnLoading(R.drawable.user_default_avatar).
                build();
        //set avatar and name
        ImageLoader.getInstance().displayImage(currentUser.getPhotoUrl(), (ImageView) view.findViewById(R.id.recommended_users_row_image), displayImageOptions);
        ((TextView) view.findViewById(R.id.recommended_users_row_name)).setText(currentUser.getName());
        // Email visibility is set in both branches because a recycled row may still carry the
        // previous user's state.
        if (!TextUtils.isEmpty(currentUser.getEmail())) {
            TextView emailTextView = (TextView) view.findViewById(R.id.recommended_users_row_email);
            emailTextView.setVisibility(View.VISIBLE);
            emailTextView.setText(currentUser.getEmail());
        } else {
            view.findViewById(R.id.recommended_users_row_email).setVisibility(View.GONE);
        }
        //set up follow button's style
        final Button button = ((Button) view.findViewById(R.id.recommended_users_row_button));
        // The button is restyled from the user's flag on every bind, so a reused row never keeps
        // another user's button state.
        setButtonStyle(button, currentUser.amIFollowing());

        //on click listeners
        View.OnClickListener onProfileClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublicProfileActivity.class);
                intent.putExtra("user_id", currentUser.getUserID());
                context.startActivity(intent);
            }
        };

        view.findViewById(R.id.recommended_users_row_user_layout).setOnClickListener(onProfileClick);
        view.findViewById(R.id.recommended_users_row_image).setOnClickListener(onProfileClick);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //on login completed where we will call this again
                OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
                    @Override
                    public void call(Context context) {
                        // This context parameter shadows the adapter's field. It is cast to
                        // Activity and finished below, so whoever invokes call must pass an
                        // Activity, or the cast throws ClassCastException.
                        currentUser.setFollowing(!currentUser.amIFollowing());
                        follow(currentUser, currentUser.amIFollowing());
                        setButtonStyle(button, currentUser.amIFollowing());
                        notifyDataSetChanged();
                        ((Activity) context).finish();
                    }
                };

                // When not logged in, nothing is toggled yet; the flip and the request happen only
                // if the stored callback runs after login.
                if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
                    context.startActivity(new Intent(context, RalmetoLoginActivity.class));
                } else {
                    // The local state flips before the request is sent, so the button changes at
                    // once. A failed request flips it back.
                    currentUser.setFollowing(!currentUser.amIFollowing());
                    follow(currentUser, currentUser.amIFollowing());
                    setButtonStyle(button, currentUser.amIFollowing());
                    notifyDataSetChanged();
                }
            }
        });
        // Thumbnails are filled last, on whichever row, reused or freshly inflated, was chosen at
        // the top.
        loadPostsImages(currentUser, view);
        return view;
	}

    //load the recommended users post's images
    private void loadPostsImages(User user, View view) {
        // A null item list leaves every thumbnail as the layout inflated it.
        List<RalmetoItem> items = user.getItems();
        if (items != null) {
            // The cases deliberately have no breaks: entry is at the case for the list size, and
            // control falls through down to case 1. Example: four items enter at case 4 and fill
            // slots 4, 3, 2 and 1 from items 3, 2, 1 and 0. Six or more items enter default and
            // fill all six slots, ignoring any items past index 5.
            switch (items.size()) {
                // An empty list returns before any slot is touched.
                case 0:
                    //order cases here! don't change this!
                    return;
                default:
                    setImageItem((ImageView)view.findViewById(R.id.recommended_users_item_6), items.get(5));
                case 5:
                    setImageItem((ImageView) view.findViewById(R.id.recommended_users_item_5), items.get(4));
                case 4:
                    setImageItem((ImageView) view.findViewById(R.id.recommended_users_item_4), items.get(3));
                case 3:
                    setImageItem((ImageView) view.findViewById(R.id.recommended_users_item_3), items.get(2));
                case 2:
                    setImageItem((ImageView) view.findViewById(R.id.recommended_users_item_2), items.get(1));
                case 1:
                    setImageItem((ImageView) view.findViewById(R.id.recommended_users_item_1), items.get(0));
            }
        }
    }

    //utility method for image loading
    private void setImageItem(ImageView imageView, RalmetoItem item) {
        // Makes the thumbnail visible; nothing in this adapter hides it again.
        ImageLoader.getInstance().displayImage(item.getPhotoUrl(), imageView);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DisplayAdActivity.class);
                intent.putExtra("postId", item.getLongID());
                context.startActivity(intent);
            }
        });
    }

 	//set the style based on if am following or not...
    protected void setButtonStyle(final Button button, boolean isMyWish) {
        // True means already following: that shows the MSMRNW text on light gray, while false
        // shows MY7LY7 on the blue background.
        button.setText(isMyWish ? context.getResources().getString(R.string.MSMRNW) : context.getResources().getString(R.string.MY7LY7));
        button.setBackgroundColor(context.getResources().getColor(isMyWish ? R.color.light_gray : R.color.com_facebook_blue));
    }

	//follow or unfollow an user
	protected void follow(final User user, final boolean follow) {
        Map<String, String> params = new HashMap<String, String>();
        // For an unfollow, "_method" = "DELETE" is put into the JSON body.
        if (!follow) {
            params.put("_method", "DELETE");
        }
		// Follow sends a POST to the follow URL with the params loaded into it. Unfollow sends a
		// DELETE to the unfollow URL without them.
		RalmetoJsonObjectRequest postObj = new RalmetoJsonObjectRequest(
                follow ? Request.Method.POST : Request.Method.DELETE,
                follow ? RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getFollowUrl(user.getUserID()), params) :
                        RalmetoUrls.INSTANCE.getUnfollowUrl(user.getUserID()),
				new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						//volley interpreted response as JSON
                        RalmetoLoginManager.INSTANCE.getUserAndSave();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
                        // A failure flips the local following flag back and redraws the list.
                        Log.d("USERID", "Error: " + error.getMessage());
                        // The flag is reverted only if it still equals the value this request
                        // sent. If the user has toggled again since, the newer state stays.
                        // Example: a failed follow=true while the flag is still true sets it to
                        // false and redraws the list.
                        if (user.amIFollowing() == follow) {
                            user.setFollowing(!follow);
                            notifyDataSetChanged();
                        }
					}
				});
        // Queued asynchronously, so the caller has already restyled the button before any response
        // arrives.
        HTTPRequester.INSTANCE.addToRequestQueue(postObj);
	}
}
