/*
 * Shows the user's blocked users, fetched from the server each time the activity is created.
 * setList shows a progress dialog, sends a GET through RequestBuilder, maps the "users" array to
 * User objects with Gson and hands them to UsersBlockedListAdapter. A successful response, a
 * missing "users" array and a request error all close the dialog.
 */
package com.ralmeto.adoosapp.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.UsersBlockedListAdapter;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBlockedListActivity extends TrackedActivity {

    private static final String TAG = "UserBlockedList";
    /**
     * Replaced with the parsed users on each successful response.
     */
    private List<User> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_blocked_list);

        setList();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setList() {
        final ListView list = (ListView) findViewById(R.id.user_blocked_list);
        // The message shows whenever the list has no adapter or the adapter is empty, so it also
        // appears if loading fails.
        list.setEmptyView(findViewById(R.id.no_blocked_users_message));

        // A local dialog that the callbacks capture and close; taps outside it do not dismiss it.
        final ProgressDialog mConnectionProgressDialog = new ProgressDialog(UserBlockedListActivity.this, R.style.Theme_MyDialog);
        mConnectionProgressDialog.setMessage("");
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);
        mConnectionProgressDialog.show();

        final RequestBuilder request = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getUsersBlockedURL(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JSONArray usersArray;
                try {
                    // Without a "users" array, the dialog closes and no adapter is set, so the
                    // empty message remains.
                    usersArray = response.getJSONArray("users");
                } catch (JSONException e) {
                    e.printStackTrace();
                    mConnectionProgressDialog.cancel();
                    return;
                }
                // TypeToken keeps the generic List<User> type, which Gson needs to build User
                // objects instead of plain maps.
                Type listType = new TypeToken<List<User>>(){}.getType();

                userList = new Gson().fromJson(new JsonParser().parse(usersArray.toString()), listType);
                UsersBlockedListAdapter adapter = new UsersBlockedListAdapter(UserBlockedListActivity.this, userList);
                list.setAdapter(adapter);
                mConnectionProgressDialog.cancel();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                mConnectionProgressDialog.cancel();
            }
        });

        // The request runs in the background, and Volley delivers both callbacks on the main
        // thread afterwards.
        request.enqueue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result =  true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
