/*
 * Requests the suggested friends once, on create, with a POST, and shows them through an adapter
 * that shares the friends list. A loading view shows while the request is out. On success the list
 * contents are replaced as a whole; on error only the loading view hides, and the list stays as it
 * was, empty on first load.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.FollowFacebookFriendsListAdapter;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's Facebook friends who use the app, to follow them one by one; the last row invites
 * other friends. The friends come from the suggested-friends endpoint, given the Facebook access
 * token.
 */
public class FollowFriendsFromFacebookActivity extends TrackedActivity {
    /**
     * The same list object is given to the adapter, so it is changed in place and never
     * reassigned.
     */
    private final ArrayList<User> friends = new ArrayList<>();
    private FollowFacebookFriendsListAdapter adapter;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new FollowFacebookFriendsListAdapter(this, friends);
        ((ListView) findViewById(R.id.simple_list)).setAdapter(adapter);
        loading = findViewById(R.id.simple_list_loading);
        requestFriends();
    }

    private void requestFriends() {
        Map<String, Object> params = new HashMap<>();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a current token the request goes out with no "accessToken" parameter.
        if (accessToken != null) {
            params.put("accessToken", accessToken.getToken());
        }
        loading.setVisibility(View.VISIBLE);
        // Sent with an empty JSON body; the token goes in the separate params map.
        new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getSuggestedFriendsUrl(), new JSONObject(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading.setVisibility(View.GONE);
                        // A missing or non-array "users" field is parsed as "[]", giving an empty
                        // list rather than null for addAll.
                        List<User> users = new Gson().fromJson(response.optJSONArray("users") != null
                                ? response.optJSONArray("users").toString() : "[]", new TypeToken<List<User>>() {
                        }.getType());
                        // Clear then addAll replaces the rows: five earlier friends and three new
                        // ones leave three.
                        friends.clear();
                        friends.addAll(users);
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No retry and no message; the list keeps its previous contents.
                        loading.setVisibility(View.GONE);
                    }
                }).enqueue();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
