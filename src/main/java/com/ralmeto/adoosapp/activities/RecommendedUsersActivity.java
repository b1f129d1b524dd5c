/*
 * Lists recommended users. On creation it shows a progress dialog, sends a GET carrying the
 * current coordinates when a location is known, parses the response's "users" array into a list of
 * User with Gson and binds it to the ListView through RecommendedUsersAdapter. The dialog is
 * cancelled on success, on a missing array and on a network error. When this activity is the root
 * of its task, back opens SocialSearchActivity instead of leaving the task.
 */
package com.ralmeto.adoosapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.RecommendedUsersAdapter;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedUsersActivity extends TrackedActivity{

    public static final String TAG = "RecommendedUsers";

    private ArrayList<User> recommendedUsers;
    private RecommendedUsersAdapter recommendedUsersAdapter;
    private ListView recommendedUsersListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_users);

        initialize();
    }

    private void initialize() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recommendedUsersListView = (ListView) findViewById(R.id.recommended_users_listview);

        requestRecommendedUsers();

    }

    /**
     * Sends a POST to the follow URL or a DELETE to the unfollow URL, with an empty parameter map;
     * success is ignored and errors are only logged.
     */
    private void follow(User user, boolean isFollow) {
        Map<String, String> loadParams = new HashMap<>();

        RequestBuilder request = new RequestBuilder(isFollow ? Request.Method.POST : Request.Method.DELETE,
                isFollow? RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getFollowUrl(user.getUserID()), loadParams) : RalmetoUrls.INSTANCE.getUnfollowUrl(user.getUserID()),
                loadParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("USERID", "Error: " + error.getMessage());
                    }
                });
        request.enqueue();
    }

    private void requestRecommendedUsers() {

        // Touches outside the dialog don't dismiss it, but the back key still can.
        final ProgressDialog mConnectionProgressDialog = new ProgressDialog(RecommendedUsersActivity.this, R.style.Theme_MyDialog);
        mConnectionProgressDialog.setMessage("");
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);
        mConnectionProgressDialog.show();

        Map<String, String> parameters = new HashMap<>();
        // The user's coordinates go in the URL, as a GET sends no body. Without a location fix
        // none are sent.
        if (GeolocationManager.INSTANCE.getActualLocation() != null) {
            parameters.put("latitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLatitude()));
            parameters.put("longitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLongitude()));
        }

        // The same parameter map is also passed to the request builder as request params.
        RequestBuilder request = new RequestBuilder(Request.Method.GET,
                RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getRecommendedUsersUrl(), parameters),
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray usersArray = null;
                        try {
                            // When the response has no "users" key, the dialog is cancelled and
                            // the list is left without an adapter.
                            usersArray = response.getJSONArray("users");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mConnectionProgressDialog.cancel();
                            return;
                        }
                        // The TypeToken subclass keeps the generic type List<User>, which erasure
                        // would otherwise lose, so Gson knows what to build.
                        Type userArrayListType = new TypeToken<List<User>>() {
                        }.getType();
                        // The array goes back through a string so Gson can parse it; Gson builds
                        // an ArrayList for a List type, so the assignment works.
                        recommendedUsers = new Gson().fromJson(new JsonParser().parse(usersArray.toString()), userArrayListType);
                        recommendedUsersAdapter = new RecommendedUsersAdapter(RecommendedUsersActivity.this, recommendedUsers);
                        recommendedUsersListView.setAdapter(recommendedUsersAdapter);

                        // Cancelled only after the adapter is set, so the list is filled when the
                        // dialog goes away.
                        mConnectionProgressDialog.cancel();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        mConnectionProgressDialog.cancel();
                    }
                });
        request.enqueue();
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, back would leave it, so the search screen is
        // started and this one finished instead.
        if (isTaskRoot()) {
            startActivity(new Intent(this, SocialSearchActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Home goes through onBackPressed, so the task-root rule applies to it too.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
