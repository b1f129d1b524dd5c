/*
 * Loads users from a URL given in the arguments and shows them in a ListView, with a modal
 * progress dialog while the request runs. onCreateView inflates the layout and reads the URL and
 * the following flag, then setList issues a GET. The response's "users" array is mapped to User
 * objects with Gson and passed to UsersListAdapter together with the flag. The progress dialog is
 * cancelled on success, on a missing "users" key and on a network error.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.UsersListAdapter;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowUsersListFragment extends Fragment {

    private View rootView;
    private List<User> userList;
    private static final String TAG = "ShowUsers";
    /**
     * Argument key for the URL that setList requests.
     */
    public static final String BUNDLE_FOLLOW_URL = "followersUrl";
    /**
     * Argument key for a boolean passed on to UsersListAdapter; getBoolean yields false when it is
     * absent.
     */
    public static final String BUNDLE_FOLLOWING= "following";

    private String url;

    private boolean following;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_show_users, container, false);

        // Both fields must be filled before setList runs, because the request and the adapter read
        // them.
        url = getArguments().getString(BUNDLE_FOLLOW_URL);

        following = getArguments().getBoolean(BUNDLE_FOLLOWING);

        setList();

        return rootView;
    }

    private void setList() {

        final ListView list = (ListView) rootView.findViewById(R.id.show_users_list);

        // Created for each load and captured by both callbacks, so either one can close it.
        final ProgressDialog mConnectionProgressDialog = new ProgressDialog(getActivity(), R.style.Theme_MyDialog);
        mConnectionProgressDialog.setMessage("");
        // Touches outside do not dismiss it, so it stays until a callback cancels it.
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);
        mConnectionProgressDialog.show();

        new RequestBuilder(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Type itemListType;

                JSONArray jArray;

                try {
                    // A missing or non-array "users" value throws JSONException; the dialog closes
                    // and the list stays empty.
                    jArray = jsonObject.getJSONArray("users");

                } catch (JSONException e) {

                    e.printStackTrace();
                    mConnectionProgressDialog.cancel();
                    return;
                }

                itemListType = new TypeToken<List<User>>() {
                }.getType();

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();

                JsonParser parser = new JsonParser();
                // The org.json array is turned into text and parsed again as a Gson JsonArray, so
                // Gson can map it to List<User> through the TypeToken.
                JsonArray object = parser.parse(jArray.toString()).getAsJsonArray();

                userList = gson.fromJson(object, itemListType);

                // A new adapter replaces the old one on each load.
                list.setAdapter(new UsersListAdapter(getActivity(), userList, following));

                mConnectionProgressDialog.cancel();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                mConnectionProgressDialog.cancel();
            }
        }).enqueue();
    }
}
