/*
 * Backs a list of blocked users, where each row shows the user's photo, name and an unblock
 * button. A tap removes the user from the backing list and redraws the rows at once, while
 * unblockUser sends the POST through RequestBuilder. The adapter keeps the list it was given
 * rather than a copy, so the caller's list and the visible rows change together. If the request
 * fails, its error listener adds the user back.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class UsersBlockedListAdapter extends BaseAdapter {
    private Context context;
    private List<User> users;

    public UsersBlockedListAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {

        // Rows are recycled, so the layout is inflated only when no old row is passed in. The
        // photo, name and click listener are all set again below so a reused row never keeps the
        // previous user's data.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.show_users_blocked_row, viewGroup, false);

        }
        final User currentUser = users.get(i);

        // The default avatar shows while the photo loads. Loaded photos are kept in the memory
        // cache, so scrolling back can reuse them.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.user_default_avatar)
                .build();
        ImageLoader.getInstance().displayImage(currentUser.getPhotoUrl(),
                (ImageView) view.findViewById(R.id.show_user_row_image), options);
        TextView name = (TextView) view.findViewById(R.id.show_user_row_name);
        name.setText(currentUser.getName());

        view.findViewById(R.id.show_user_row_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The row goes away at once, without waiting for the server; a failed unblock is
                // logged and the user is put back in the list.
                unblockUser(currentUser);
                users.remove(i);
                notifyDataSetChanged();
            }
        });
        return view;
    }


    /**
     * POST; success shows a toast built from the user's name, failure puts the user back in the list.
     */
    private void unblockUser(final User user) {
        // The URL is built from the user's ID. Both listeners run after the response arrives, and
        // by then the row has already been removed.
        new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getUserUnblockUrl(user.getUserID()),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Toast.makeText(context, "*User " + user.getName() + " Unblocked*",
                                Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("USERID", "Error: " + error.getMessage());
                // The contains check keeps the user from being added twice. The user is appended
                // at the end of the list, not at the old position, and the rows are then redrawn.
                if (!users.contains(user)) {
                    users.add(user);
                    notifyDataSetChanged();
                }
            }
        }).enqueue();
    }


}
