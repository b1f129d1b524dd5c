/*
 * Binds a list of User search results into rows, each with an avatar, a name, up to six post
 * thumbnails and a follow button, and handles following and unfollowing from that button. getView
 * rebinds a row; for any user other than the logged-in one it calls isFollowed, which fetches the
 * following list from the server and, in its callbacks, styles the button and arms its click
 * listener. The button's tag holds the ID of the user the row currently shows, and every callback
 * that touches the button compares that tag with its own user first, because a recycled row may
 * have been rebound in the meantime. setFollowButtonClickListener sends the request through follow
 * and then rearms the button with the opposite action; when nobody is logged in, it defers that
 * work to a login callback.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.ralmeto.adoosapp.activities.PrivateProfileNewActivity;
import com.ralmeto.adoosapp.activities.PublicProfileActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.FollowingsUpdateEvent;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUsersAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, so changes the caller makes to this list show up once
     * notifyDataSetChanged is called.
     */
    private final ArrayList<User> users;
    /**
     * Adapter-wide rather than per row: each getView resets it to false and each follow callback
     * overwrites it, so it only reflects the last change made to any row.
     */
    private boolean isFollowed;

    public SearchUsersAdapter (Context context, ArrayList<User> users) {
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
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        isFollowed = false;
        // Rows with fewer than six items are inflated fresh so no stale item images remain
        if (rowView == null || users.get(position).getItems().size() < 6) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.searched_user_row_layout, parent, false);
        }
        final User currentUser = users.get(position);

        final Button button = (Button) rowView.findViewById(R.id.searched_users_row_button);
        // Removes the listener left on a recycled row, so the button does nothing until isFollowed
        // learns the follow state for this user.
        button.setOnClickListener(null);
        // Marks which user the row shows now; asynchronous callbacks compare this tag with their
        // own user and drop results meant for a row that has since been rebound.
        button.setTag(currentUser.getUserID());

        // The default avatar shows while the photo loads, and decoded images are kept in the
        // memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.user_default_avatar).build();

        ImageLoader.getInstance().displayImage(
                currentUser.getPhotoUrl(),
                ((ImageView) rowView.findViewById(R.id.searched_users_row_image)), options);

        ((TextView) rowView.findViewById(R.id.searched_users_row_name)).setText(currentUser.getName());

        // On the logged-in user's own row there is no follow button, and tapping the name area or
        // the avatar opens the private profile instead of the public one.
        if (currentUser.getUserID().equals(RalmetoLoginManager.INSTANCE.getUser().getUserID())) {
            button.setVisibility(View.GONE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent privateProfileIntent = new Intent(context, PrivateProfileNewActivity.class);
                    privateProfileIntent.putExtra("user_id", RalmetoLoginManager.INSTANCE.getUser().getUserID());
                    context.startActivity(privateProfileIntent);
                }
            };
            rowView.findViewById(R.id.searched_users_row_user_layout).setOnClickListener(onClickListener);
            rowView.findViewById(R.id.searched_users_row_image).setOnClickListener(onClickListener);
        } else {
            button.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PublicProfileActivity.class);
                    i.putExtra("user_id", currentUser.getUserID());
                    context.startActivity(i);
                }
            };
            rowView.findViewById(R.id.searched_users_row_user_layout).setOnClickListener(onClickListener);
            rowView.findViewById(R.id.searched_users_row_image).setOnClickListener(onClickListener);

            // The button is already visible but has no listener until the following list arrives.
            isFollowed(currentUser, button);
        }

        // Runs for every row, the user's own row included.
        loadPostsImages(currentUser, rowView);

        return rowView;
    }

    private void setIsFollowed(boolean value) {
        isFollowed = value;
    }

    /**
     * Makes a tap on the button follow (follow true) or unfollow (follow false), then rearms the
     * button with the opposite action, so it toggles without asking the server again. With no user
     * logged in, the work is stored as the login callback and the login screen is opened. That
     * callback then sends the request, restyles the button only if the button still shows this
     * user, and finishes the Context it receives, which must be an Activity.
     */
    private void setFollowButtonClickListener(final User currentUser, final Button button, final boolean follow) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
                    @Override
                    public void call(Context context) {
                        // closeFriend gets the same value as follow, so following sends "1" and
                        // unfollowing sends "0".
                        follow(currentUser, follow, follow);
                        // By the time login completes, the row may show another user, so the
                        // button is only updated if its tag still matches.
                        if (currentUser.getUserID().equals(button.getTag())) {
                            setIsFollowed(follow);
                            setButtonStyle(button, follow);
                            setFollowButtonClickListener(currentUser, button, !follow);
                        }
                        ((Activity) context).finish();
                    }
                };
                if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
                    context.startActivity(new Intent(context, RalmetoLoginActivity.class));
                } else {
                    setIsFollowed(follow);
                    setButtonStyle(button, isFollowed);

                    setFollowButtonClickListener(currentUser, button, !follow);

                    // The button already shows the new state before the request is sent; a failed
                    // request rebinds the rows, which asks the server again.
                    follow(currentUser, follow, follow);
                }
            }
        });
    }

    /**
     * Fetches the full list of users the logged-in user follows and checks whether currentUser's
     * ID is in it. A match styles the button as followed and arms it to unfollow; no match arms it
     * to follow. A response without a "users" array logs the exception and is treated as not
     * followed, and a request error does the same.
     */
    private void isFollowed(final User currentUser, final Button button) {
        String getFollowingUrl = RalmetoUrls.INSTANCE.getFollowingUrl();
        new RequestBuilder(Request.Method.GET, getFollowingUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Drops the result if the row has been rebound to another user while the request
                // was pending.
                if (!currentUser.getUserID().equals(button.getTag())) {
                    return;
                }
                boolean value = false;
                try {
                    JSONArray users = response.getJSONArray("users");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<User>>(){}.getType();
                    // Gson converts the array into User objects so that IDs can be compared with
                    // equals.
                    List<User> usersList = gson.fromJson(new JsonParser().parse(users.toString()), listType);
                    for (int i = 0; i < users.length(); i++) {
                        if (currentUser.getUserID().equals(usersList.get(i).getUserID())) {
                            value = true;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The style and the next action both come from value, so a followed user's button
                // unfollows on the next tap.
                setIsFollowed(value);
                setButtonStyle(button, value);
                if (value) {
                    Log.d("SearchUsers", "Estoy siguiendo al usuario.");
                    button.setVisibility(View.VISIBLE);
                    setFollowButtonClickListener(currentUser, button, false);
                } else {
                    Log.d("SearchUsers", "No estoy siguiendo al usuario.");
                    button.setVisibility(View.VISIBLE);
                    setFollowButtonClickListener(currentUser, button, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!currentUser.getUserID().equals(button.getTag())) {
                    return;
                }
                Log.e("SearchUsers", "No se pudo recuperar la lista de usuarios a los que sigo. Error: " + error.getMessage());
                setIsFollowed(false);
                setButtonStyle(button, isFollowed);
                button.setVisibility(View.VISIBLE);
                setFollowButtonClickListener(currentUser, button, true);
            }
        }).enqueue();
    }

    /**
     * Fills the thumbnail slots from the switch entry point downward through the fall-through.
     * With three items, case 3 sets slot 3 from index 2, then slots 2 and 1 from indexes 1 and 0.
     * With eight items, default fills slots 6 to 1 and items from index 6 on are not shown. Slots
     * above the item count are left untouched.
     */
    private void loadPostsImages(User currentUser, View view) {
        List<RalmetoItem> items = currentUser.getItems();
        // Falls through so that every available slot, up to six, gets an image
        switch (items.size()) {
            case 0:
                break;
            default:
                setImageItem((ImageView) view.findViewById(R.id.searched_users_item_6), items.get(5));
            case 5:
                setImageItem((ImageView) view.findViewById(R.id.searched_users_item_5), items.get(4));
            case 4:
                setImageItem((ImageView) view.findViewById(R.id.searched_users_item_4), items.get(3));
            case 3:
                setImageItem((ImageView) view.findViewById(R.id.searched_users_item_3), items.get(2));
            case 2:
                setImageItem((ImageView) view.findViewById(R.id.searched_users_item_2), items.get(1));
            case 1:
                setImageItem((ImageView) view.findViewById(R.id.searched_users_item_1), items.get(0));
                break;
        }
    }

    /**
     * Loads the post photo with the loader's default options, makes the slot visible and makes a
     * tap open that ad, passing the item's long ID as "postId".
     */
    private void setImageItem(ImageView imageView, final RalmetoItem item) {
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

    /**
     * Followed gives the light gray background with one label, not followed gives the blue
     * background with the other label; both follow paths call this before the server answers.
     */
    protected void setButtonStyle(Button followButton, boolean followed) {
        followButton.setText(followed ? context.getResources().getString(R.string.MSMRNW) : context.getResources().getString(R.string.MY7LY7));
        followButton.setBackgroundColor(context.getResources().getColor(followed ? R.color.light_gray : R.color.com_facebook_blue));
    }

    /**
     * follow selects POST to the follow URL or DELETE to the unfollow URL; closeFriend goes as "1"
     * or "0". On success the stored user is refreshed, the model updated and a
     * FollowingsUpdateEvent posted; a failure rebinds the rows.
     */
    protected void follow(final User currentUser, final boolean follow, final boolean closeFriend) {
        // closeFriend is sent as a parameter whichever HTTP method is used.
        Map<String, String> params = new HashMap<>();
        params.put("closeFriend", closeFriend ? "1" : "0");
        RequestBuilder request = new RequestBuilder(
                follow ? Request.Method.POST : Request.Method.DELETE,
                follow ? RalmetoUrls.INSTANCE.getFollowUrl(currentUser.getUserID()) : RalmetoUrls.INSTANCE.getUnfollowUrl(currentUser.getUserID()),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Refreshes the stored logged-in user first; then the in-memory model is
                        // updated to the new follow state.
                        RalmetoLoginManager.INSTANCE.getUserAndSave();
                        currentUser.setFollowing(follow);
                        currentUser.setCloseFriend(closeFriend);
                        // Listeners on the default EventBus receive the user and whether it was a
                        // follow or an unfollow.
                        EventBus.getDefault().post(new FollowingsUpdateEvent(currentUser, follow));

                        Map<String, String> dimension = new HashMap<>();
                        // The date is in year-month-day form, using the device's default time zone
                        // and locale.
                        String dateFollowUser = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        dimension.put("date_follow_user", dateFollowUser);
                        dimension.put("user_name_followed_last", currentUser.getName());
                        // Both tracking events are sent only after follows.
                        if (follow) {
                            TrackersManager.INSTANCE.trackEvent("follow_user", dimension);

                            TrackersManager.INSTANCE.trackEvent("follow", null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("USERID", "Error: " + error.getMessage());
                        // The model is left unchanged on failure, and rebinding makes isFollowed
                        // query the server again for each visible row.
                        notifyDataSetChanged();
                    }
                }
        );

        // Sent asynchronously; by this point the caller has already restyled the button.
        request.enqueue();
    }
}
