/*
 * Searches users by typed text and shows the outcome in a single fragment container. Each tap on
 * the search button reads the query, shows a progress dialog, sends a GET to the search URL with
 * the query under "searchvalue", and hides the keyboard. The response is parsed into
 * searchedUsers. A non-empty list goes into a RequestedUsersFragment, while an empty list, a
 * missing "users" array or a failed request shows NoResultsSearchUsersFragment. Each outcome
 * replaces whatever fragment the container held.
 */
package com.ralmeto.adoosapp.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.NoResultsSearchUsersFragment;
import com.ralmeto.adoosapp.fragments.RequestedUsersFragment;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUsersActivity extends TrackedActivity {

    public static final String TAG = "RecommendedUsers";

    /**
     * Query-string key under which the search text is sent through loadParams.
     */
    public static final String SEARCH_REQUEST = "searchvalue";

    /**
     * Holds the latest result and is overwritten by each response.
     */
    private ArrayList<User> searchedUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_users);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setListeners();

    }

    private void setListeners(){
        Button searchButton = (Button)findViewById(R.id.search_users_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText searchView = (EditText)findViewById(R.id.search_users_query_edit_text);
                String queryString = searchView.getText().toString();
                // The text is sent exactly as typed, including when it is empty; nothing here
                // trims or checks it.
                requestUsersByIdOrEmail(queryString);
                // The keyboard is hidden through whichever view holds focus; with no focused view
                // it is left alone.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    protected void requestUsersByIdOrEmail(String search) {
        // A new dialog for each search is captured by both listeners, so each response closes the
        // dialog of its own request. Touching outside does not dismiss it.
        final ProgressDialog mConnectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
        mConnectionProgressDialog.setMessage("");
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);
        mConnectionProgressDialog.show();

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put(SEARCH_REQUEST, search);
        String url = RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getSearchUsersUrl(), requestParams);

        // Request a json object response from the provided URL.
        RalmetoJsonObjectRequest jsObjRequest = new RalmetoJsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject serverResponse) {
                        Type mType = new TypeToken<List<User>>() {}.getType();
                        try {
                            // The "users" array is turned back into text and parsed by Gson into a
                            // List<User>. A missing or non-array "users" key throws JSONException,
                            // which yields an empty list and so the no-results fragment.
                            searchedUsers = new Gson().fromJson(new JsonParser().parse(serverResponse.getJSONArray("users").toString()), mType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            searchedUsers = new ArrayList<>();
                        }
                        if(searchedUsers.isEmpty()){
                            showNoResultsMessage();
                        }
                        else {
                            setListView(searchedUsers);
                        }
                        // The dialog is closed after the fragment swap, and any exception from
                        // closing it is ignored.
                        try { mConnectionProgressDialog.cancel(); } catch (Exception ignored) {}
                    }
                }
                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error: " + error.getMessage());
                // To the user, a failed request looks the same as a search with no matches.
                showNoResultsMessage();
                try { mConnectionProgressDialog.cancel(); } catch (Exception ignored) {}
            }
        });
        // Access the RequestQueue through HTTPRequester singleton class.
        HTTPRequester.INSTANCE.addToRequestQueue(jsObjRequest);
    }

    /**
     * commitAllowingStateLoss lets the swap go through even when the response arrives after the
     * activity has saved its state. The cost is that the change can be lost if the activity is
     * restored.
     */
    private void setListView(ArrayList<User> userArrayList){
        FragmentManager mFragManager = getSupportFragmentManager();
        FragmentTransaction mFragTransaction = mFragManager.beginTransaction();
        RequestedUsersFragment requestedUsers = new RequestedUsersFragment();
        requestedUsers.setUsers(userArrayList);
        mFragTransaction.replace(R.id.searched_users_container, requestedUsers).commitAllowingStateLoss();
    }
    private void showNoResultsMessage() {
        FragmentManager mFragManager = getSupportFragmentManager();
        FragmentTransaction mFragTransaction = mFragManager.beginTransaction();
        mFragTransaction.replace(R.id.searched_users_container,new NoResultsSearchUsersFragment()).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                // Hides the keyboard before leaving so it does not stay open over the previous
                // screen.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                onBackPressed();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
}
