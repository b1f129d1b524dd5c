/*
 * Shows a list of users, where tapping a row's photo-and-name area opens PublicProfileActivity for
 * that user ID. When the list holds followed users, each row also gets a bell that toggles the
 * close-friend flag. The click handler updates the icon, tag and model, then follow sends the
 * change and reverts the model if the request fails. follow can also unfollow, which removes the
 * user from the shared list and calls OnEmptiedListListener on the context once the list is empty.
 * The context must implement that interface for that path to work.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.PublicProfileActivity;
import com.ralmeto.adoosapp.interfaces.OnEmptiedListListener;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UsersListAdapter extends BaseAdapter {
    private final Context context;
    private List<User> userList;
    /**
     * When true, rows show the close-friend bell; when false, the bell stays hidden.
     */
    private boolean following;

    public UsersListAdapter(Context context,
                            List<User> userList, Boolean following) {
        this.context = context;
        this.userList = userList;
        this.following = following;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int i) {
        return userList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.show_users_row, viewGroup, false);

        }
        final User currentUser = userList.get(i);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.user_default_avatar)
                .build();


        ImageLoader.getInstance().displayImage(currentUser.getPhotoUrl(), (ImageView) view.findViewById(R.id.show_user_row_image), options);
        TextView name = (TextView) view.findViewById(R.id.profile_username);
        name.setText(currentUser.getName());

        // The profile opens only from the user_data view; the bell has its own listener further
        // down.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PublicProfileActivity.class);
                intent.putExtra("user_id", currentUser.getUserID());
                context.startActivity(intent);
            }
        };

        final View userData = view.findViewById(R.id.user_data);

        userData.setOnClickListener(onClickListener);


        final ImageView alerts = (ImageView) view.findViewById(R.id.alert_button);

        // The bell is hidden first so that a recycled row never keeps a bell when following is
        // false.
        alerts.setVisibility(View.GONE);
        if (following) {
            alerts.setVisibility(View.VISIBLE);
            // The tag mirrors the close-friend state: true goes with the blue tint and false with
            // gray. Both states use the same icon, so only the color differs.
            if (currentUser.isCloseFriend()) {
                alerts.setTag(true);
                alerts.setImageResource(R.drawable.ic_bell2);
                alerts.setColorFilter(ContextCompat.getColor(context, R.color.widgets_blue));

            } else {
                alerts.setTag(false);
                alerts.setImageResource(R.drawable.ic_bell2);
                alerts.setColorFilter(Color.GRAY);

            }


            // The icon, tag and model change before the request is sent, so the UI flips at once.
            // A failed request puts the previous state back and tells the user.
            alerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The direction comes from the model, not the tag. For example, a close friend
                    // becomes false, turns gray, and follow is called with closeFriend false,
                    // which sends closeFriend "0".
                    if (currentUser.isCloseFriend()) {
                        view.setTag(false);
                        alerts.setImageResource(R.drawable.ic_bell2);
                        alerts.setColorFilter(Color.GRAY);
                        currentUser.setCloseFriend(false);
                        follow(currentUser, true, false);

                    } else {
                        view.setTag(true);
                        alerts.setImageResource(R.drawable.ic_bell2);
                        follow(currentUser, true, true);
                        currentUser.setCloseFriend(true);
                        alerts.setColorFilter(ContextCompat.getColor(context, R.color.widgets_blue));

                    }
                }
            });
        }
        return view;
    }


    /**
     * Sends a follow or an unfollow for the user. closeFriend becomes "1" or "0" in params, and
     * params go both into the follow URL through loadParams and into the JSON body. With follow
     * false, a DELETE goes to the unfollow URL but still carries the same body.
     */
    private void follow(final User user, boolean follow, final boolean closeFriend) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("closeFriend", closeFriend ? "1" : "0");

        // The model is updated before the request, so the list shows the new state until the
        // call fails.
        user.setCloseFriend(closeFriend);

        // An unfollow removes the user before the request is sent. The empty-list callback fires
        // before notifyDataSetChanged.
        if (!follow) {

            userList.remove(user);

            if (userList.isEmpty()) {
                ((OnEmptiedListListener) context).onEmptiedList();
            }

            notifyDataSetChanged();
        }

        RalmetoJsonObjectRequest ralmetoJsonObjectRequest
                = new RalmetoJsonObjectRequest(follow ? Request.Method.POST : Request.Method.DELETE,
                        follow ? RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getFollowUrl(user.getUserID()), params) :
                                RalmetoUrls.INSTANCE.getUnfollowUrl(user.getUserID()), new JSONObject(params), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The model already holds the new value here, so success only redraws the
                        // rows and calls getUserAndSave.
                        UsersListAdapter.this.notifyDataSetChanged();
                        RalmetoLoginManager.INSTANCE.getUserAndSave();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("USERID", "Error: " + error.getMessage());
                // Restores the flag's value from before the call. For example, a failed request
                // with closeFriend true sets it back to false, and the bell turns gray on the next
                // redraw.
                user.setCloseFriend(!closeFriend);
                UsersListAdapter.this.notifyDataSetChanged();
                Toast.makeText(context, "Could not update close friend", Toast.LENGTH_SHORT).show();
            }
        });

        // The request joins HTTPRequester's shared queue, and this method returns before either
        // listener runs.
        HTTPRequester.INSTANCE.addToRequestQueue(ralmetoJsonObjectRequest);


    }


}
