/*
 * Lists Facebook friends as user rows with a follow toggle, followed by one footer row that opens
 * InviteActivity. Each user row shows the photo and name and opens PublicProfileActivity when the
 * photo or name area is tapped. Its button flips the user's following flag. follow sends that
 * change to the server, refreshes the saved user on success and rolls the flag back on failure.
 * When no one is logged in, the toggle is stored on RalmetoLoginManager as a login callback and
 * the login screen is opened instead.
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
import com.ralmeto.adoosapp.activities.InviteActivity;
import com.ralmeto.adoosapp.activities.PublicProfileActivity;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FollowFacebookFriendsListAdapter extends BaseAdapter {

    /**
     * Index i of this list backs row i; the footer sits one past its end.
     */
    protected ArrayList<User> users;
    protected Context context;

    public FollowFacebookFriendsListAdapter(Context mContext, ArrayList<User> users) {
        this.users = users;
        this.context = mContext;
    }


    @Override
    public int getCount() {
        // One more than the user count for the footer, so an empty list still shows the footer.
        return users.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // The footer position has no User, so it returns null.
        if (i==getCount()-1) {return null;}
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View v;

        // The last position is always the footer, inflated fresh with its invite button wired up.
        if(position==getCount()-1) {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v=inflater.inflate(R.layout.follow_facebook_friends_user_footer_layout, parent, false);

            v.findViewById(R.id.facebook_friends_invite_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, InviteActivity.class);
                    intent.putExtra("command", 1);
                    context.startActivity(intent);
                }
            });
        }
        else{
            // A recycled view is reused only if it is a user row. A recycled footer, recognised by
            // its invite button, is replaced with a fresh user row.
            if(view==null || view.findViewById(R.id.facebook_friends_invite_button)!=null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.follow_facebook_friends_user_layout, parent, false);
            }
            else{
                v=view;
            }

            final User currentUser = users.get(position);

            if(currentUser.getPhotoUrl()!=null) {
                ImageView imageUserThumb = (ImageView) v.findViewById(R.id.facebook_friends_row_image);
                if (imageUserThumb != null) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnLoading(R.drawable.user_default_avatar).build();
                    ImageLoader.getInstance().displayImage(currentUser.getPhotoUrl(), imageUserThumb, options);
                }
            }

            TextView userNameTextView = (TextView) v.findViewById(R.id.facebook_friends_row_name);
            if(userNameTextView!=null){
                userNameTextView.setText(currentUser.getName());
            } else{
                Log.e(FollowFacebookFriendsListAdapter.class.getName(),"Error: textView facebook_friends_row_name nulo");
            }

            final Button button = (Button) v.findViewById(R.id.facebook_friends_row_button);
            if(button!=null){

                // Button text and colour follow the current flag each time the row is bound.
                setButtonStyle(button,currentUser.amIFollowing());

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Runs the same toggle as the logged-in branch, then finishes the context
                        // passed to call, which must be an Activity.
                        OnLoginCompletedCallback loginCallback = new OnLoginCompletedCallback() {
                            @Override
                            public void call(Context context) {
                                currentUser.setFollowing(!currentUser.amIFollowing());
                                follow(currentUser, currentUser.amIFollowing());
                                setButtonStyle(button, currentUser.amIFollowing());
                                notifyDataSetChanged();
                                ((Activity) context).finish();
                            }
                        };


                        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(loginCallback);
                            // The Facebook SDK session is logged out before the login screen
                            // opens.
                            LoginManager.getInstance().logOut();
                            context.startActivity(new Intent(context, RalmetoLoginActivity.class));
                        } else {
                            // The local flag flips before the server answers. A failed request is
                            // logged and restores the flag.
                            currentUser.setFollowing(!currentUser.amIFollowing());
                            // follow gets the new flag, so true sends a follow request and false
                            // an unfollow request.
                            follow(currentUser, currentUser.amIFollowing());
                            setButtonStyle(button, currentUser.amIFollowing());
                            notifyDataSetChanged();
                        }





                    }
                });
            }


            // Shared by the name area and the photo, both of which open the same profile.
            View.OnClickListener viewProfileListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PublicProfileActivity.class);
                    intent.putExtra("user_id", currentUser.getUserID());
                    context.startActivity(intent);
                }
            };

            // findViewById returns null when the row lacks either id. The resulting exception is
            // caught and printed, and if the first id is missing the second listener is never set.
            try{
                v.findViewById(R.id.facebook_friends_row_user_layout).setOnClickListener(viewProfileListener);
                v.findViewById(R.id.facebook_friends_row_image).setOnClickListener(viewProfileListener);
            } catch(NullPointerException npe){
                npe.printStackTrace();
            }

        }

        return v;
    }

    /**
     * Users being followed get the first string on light gray; others get the second string on
     * Facebook blue.
     */
    protected void setButtonStyle(Button button, boolean isFollowing){
        button.setText(isFollowing ? context.getResources().getString(R.string.MSMRNW) : context.getResources().getString(R.string.MY7LY7));
        button.setBackgroundColor(isFollowing ? context.getResources().getColor(R.color.light_gray) : context.getResources().getColor(R.color.com_facebook_blue));
    }

    /**
     * Sends one request. When following is true it POSTs to the follow URL built by loadParams
     * with an empty map. When false it sends a DELETE to the unfollow URL with a JSON body holding
     * "_method" set to "DELETE".
     */
    protected void follow(final User user, final boolean following){
        Map<String, String> params = new HashMap<>();
        if(!following){
            params.put("_method","DELETE");
        }
        RalmetoJsonObjectRequest request = new RalmetoJsonObjectRequest(
                following ? Request.Method.POST : Request.Method.DELETE,
                following ? RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getFollowUrl(user.getUserID()), params) : RalmetoUrls.INSTANCE.getUnfollowUrl(user.getUserID()),
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Refetches and saves the logged-in user through RalmetoLoginManager after
                        // the change succeeds.
                        RalmetoLoginManager.INSTANCE.getUserAndSave();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("USERID", "Error: " + error.getMessage());
                // Rolls back only if the flag still equals what this request asked for. If the
                // user tapped again in the meantime, the flag already differs and is left alone.
                if (user.amIFollowing() == following) {
                    user.setFollowing(!following);
                    notifyDataSetChanged();
                }
            }
        });
        // Volley runs the request asynchronously, so the listeners above fire later, after the row
        // may have been rebound.
        HTTPRequester.INSTANCE.addToRequestQueue(request);
    }
}
