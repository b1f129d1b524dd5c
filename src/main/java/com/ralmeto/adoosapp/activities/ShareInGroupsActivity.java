/*
 * Lets the user share one item into nearby Facebook groups, and records which groups each item has
 * already reached. The item comes either serialized in the launch intent or as an ID that is
 * fetched from the server. Receiving the item loads the groups for the current location into a
 * list and wires the share button. A click gathers the selected groups not yet shared for this
 * item, up to the limit. Fresh items go to the server share endpoint and open
 * PostShareInGroupsActivity at once. Other items are posted through ShareHelper, whose listener
 * counts the replies and opens that screen after the last one.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.FacebookGroupsAdapter;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.fragments.LoadingProgressDialog;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.FacebookGroup;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.ShareHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShareInGroupsActivity extends TrackedActivity implements Shareable {


    /**
     * Preferences key holding a JSON map from an item's short ID to the list of group IDs that
     * item was published to; read in onItemReceived and written once a batch of publish callbacks
     * completes.
     */
    public static final String PREF_SHARED_ITEMS = "sharedItems";

    /**
     * Preferences key holding a JSON map from group ID to Boolean; read in onCreate and written
     * back on every onStop.
     */
    public static final String PREF_JOINED_GROUPS = "joinedGroups";
    public static final String PREF_FBGROUPS_ENABLED = "groupsEnabled";
    /**
     * Maximum number of distinct groups one item may reach. The click handler counts earlier
     * shares plus this click's picks against it, and onSelectedCountChanged disables the button
     * only when the count is above it.
     */
    private final int GROUP_SHARE_LIMIT = 5;
    public static final String EXTRA_ITEM_TO_SHARE = "itemToShare";
    public static final String EXTRA_ITEM_ID_TO_SHARE = "itemIdToShare";
    /**
     * Only the presence of this extra is checked; its value is never read.
     */
    public static final String EXTRA_IS_FRESH_ITEM = "isFreshItem";
    private Item item;
    private LoadingProgressDialog mProgressDialog;
    /**
     * All loaded groups keyed by group ID; setGroups only adds, so a repeated ID replaces the
     * earlier group.
     */
    private Map<String, FacebookGroup> groups = new HashMap<>();
    /**
     * Groups accepted by the latest click. It is declared as HashMap so it can be passed whole as
     * a Serializable intent extra to PostShareInGroupsActivity.
     */
    private HashMap<String, FacebookGroup> selectedGroups = new HashMap<>();
    /**
     * Same instance is handed to the groups adapter, updated by the publish listener and saved by
     * storeSharedItemsMap.
     */
    private Map<Long, List<String>> sharedItems = new HashMap<>();
    private Map<String, Boolean> joinedGroups = new HashMap<>();
    /**
     * Number of publish callbacks received for the current batch; reset to 0 once it reaches the
     * size of selectedGroups.
     */
    private int processedGroups = 0;
    private Gson gson = new Gson();
    /**
     * Created in onCreate, fed by onActivityResult and exposed through getFacebookCallbackManager.
     */
    private CallbackManager fbCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_in_groups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_dark);
        setSupportActionBar(toolbar);
        fbCallbackManager = CallbackManager.Factory.create();
        final Intent intent = getIntent();
        // If neither item extra is present, no item is set, so no groups are loaded and the button
        // gets no listener.
        if (intent != null) {

            if (intent.hasExtra(EXTRA_ITEM_TO_SHARE)) {

                Item item = (Item) getIntent().getSerializableExtra(EXTRA_ITEM_TO_SHARE);
                onItemReceived(item);
            } else if (intent.hasExtra(EXTRA_ITEM_ID_TO_SHARE)) {
                String itemID = intent.getStringExtra(EXTRA_ITEM_ID_TO_SHARE);
                requestItem(itemID);
            }
        }
        // This instance is what setGroups hands to the adapter and onStop saves, so the assignment
        // must happen before the groups request delivers its response.
        joinedGroups = getJoinedGroupsList();


    }

    /**
     * Without a connection it only shows a toast and nothing loads. Otherwise it shows the
     * progress dialog, GETs the item and parses the response into a RalmetoItem, which continues
     * through onItemReceived.
     */
    private void requestItem(final String ralmetoID) {
        // if there is no connection
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        } else { // there is connection
            if (ralmetoID != null) {
                Log.e("POSTID", "id recibido: " + ralmetoID);
                // The dialog created here stays referenced, so getGroupsList reuses it instead of
                // opening a second one.
                if (mProgressDialog == null) {
                    mProgressDialog = LoadingProgressDialog.show(this, null, null, true, false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                }
                RequestBuilder requestBuilder = new RequestBuilder(Request.Method.GET,
                        RalmetoUrls.INSTANCE.getItemsUrl(ralmetoID),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                JsonParser jsonParser = new JsonParser();
                                // The org.json response is converted to text and reparsed so Gson
                                // can map it onto RalmetoItem.
                                JsonElement itemJsonElement = jsonParser.parse(response.toString());
                                Gson gson = new Gson();
                                RalmetoItem ralmetoItem = gson.fromJson(itemJsonElement, RalmetoItem.class);
                                onItemReceived(ralmetoItem);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d(ShareInGroupsActivity.class.getSimpleName(), "Error: " + error.getMessage());
                                // On failure no item is set, so groups and listeners are never set
                                // up.
                                mProgressDialog.cancel();

                            }
                        });
                requestBuilder.enqueue();
            }
        }

    }

    /**
     * Order matters: item must be set before getGroupsList and setListeners read its short ID, and
     * sharedItems must be loaded before setGroups builds the adapter with it.
     */
    private void onItemReceived(Item item) {
        this.item = item;
        sharedItems = getSharedItemsMap();
        getGroupsList();
        setListeners();
        Log.d("facebook selected", selectedGroups.entrySet().toString());
    }

    /**
     * Returns a new empty map when the preference is missing or empty, or when parsing fails. Gson
     * turns the JSON object's string keys into Long, so {"42":["g1"]} becomes 42 -> [g1], and a
     * non-numeric key fails with NumberFormatException.
     */
    private Map<Long, List<String>> getSharedItemsMap() {
        Map<Long, List<String>> map;
        final String mapJson = PreferencesManager.INSTANCE.read().getString(PREF_SHARED_ITEMS, "");
        if (TextUtils.isEmpty(mapJson)) {
            map = new HashMap<>();
        } else {
            final Type mapType = new TypeToken<Map<Long, List<String>>>() {
            }.getType();
            try {
                map = gson.fromJson(mapJson, mapType);
            } catch (NumberFormatException | com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
                map = new HashMap<>();
            }
            Log.d("sharedItemsMap", map.toString());

        }
        return map;
    }

    /**
     * A null map is ignored; otherwise the whole map is serialized with the same type token that
     * getSharedItemsMap uses, replacing the stored value.
     */
    private void storeSharedItemsMap(Map<Long, List<String>> map) {
        if (map != null) {
            final Type mapType = new TypeToken<Map<Long, List<String>>>() {
            }.getType();
            final String mapJson = gson.toJson(map, mapType);
            PreferencesManager.INSTANCE.edit().putString(PREF_SHARED_ITEMS, mapJson).apply();
        }
    }

    /**
     * Same pattern as getSharedItemsMap, but only JsonSyntaxException is caught and the early
     * return skips the debug log.
     */
    private Map<String, Boolean> getJoinedGroupsList() {
        Map<String, Boolean> map;
        final String mapJson = PreferencesManager.INSTANCE.read().getString(PREF_JOINED_GROUPS, "");
        if (TextUtils.isEmpty(mapJson)) {
            map = new HashMap<>();
        } else {
            final Type mapType = new TypeToken<Map<String, Boolean>>() {
            }.getType();
            try {
                map = gson.fromJson(mapJson, mapType);
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
                return new HashMap<>();
            }
            Log.d("joinedGroupsList", map.toString());

        }
        return map;
    }

    /**
     * Ignores null and overwrites the stored JSON with the whole map.
     */
    private void storeJoinedGroups(Map<String, Boolean> map) {
        if (map != null) {
            final Type mapType = new TypeToken<Map<String, Boolean>>() {
            }.getType();
            final String mapJson = gson.toJson(map, mapType);
            PreferencesManager.INSTANCE.edit().putString(PREF_JOINED_GROUPS, mapJson).apply();
        }
    }

    /**
     * Asks for groups near the current location when one is known, otherwise calls the URL variant
     * without coordinates. The "fbgroups" array of the response becomes the group list.
     */
    private void getGroupsList() {
        if (mProgressDialog == null) {
            mProgressDialog = LoadingProgressDialog.show(this, null, null, true, false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        final int method = Request.Method.GET;
        final JsonParser parser = new JsonParser();
        Location actualLocation = GeolocationManager.INSTANCE.getActualLocation();

        final String url;
        if (actualLocation == null) {
            url = RalmetoUrls.INSTANCE.getFBGroupsUrl();
        } else {
            url = RalmetoUrls.INSTANCE.getFBGroupsUrl(actualLocation.getLatitude(), actualLocation.getLongitude());
        }
        RequestBuilder requestBuilder = new RequestBuilder(method,
                url,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        JsonElement el = parser.parse(response.toString());
                        JsonArray groupJsonArray = el.getAsJsonObject().getAsJsonArray("fbgroups");
                        Type listType = new TypeToken<List<FacebookGroup>>() {
                        }.getType();
                        List<FacebookGroup> list = new Gson().fromJson(groupJsonArray, listType);
                        Log.d(ShareInGroupsActivity.this.getClass().getSimpleName(), "Grupos de FB recibidos: " + list);
                        // An empty result only adds a toast; setGroups still runs, so the list is
                        // set up with no rows.
                        if (list.isEmpty()) {
                            Toast.makeText(ShareInGroupsActivity.this, "*We didn't found facebook trade groups near your location*", Toast.LENGTH_LONG).show();
                        }
                        setGroups(list);
                        // The dialog is cleared so a later click creates a fresh one; a failure to
                        // cancel is logged and ignored.
                        try {
                            mProgressDialog.cancel();
                            mProgressDialog = null;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {
                        // Stays 0 when the error carries no network response, so the toast then
                        // shows status code 0.
                        int statusCode = 0;
                        Log.e(ShareInGroupsActivity.class.getSimpleName(), "Grupos de FB: error");
                        try {
                            mProgressDialog.cancel();
                            mProgressDialog = null;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        if (error.getLocalizedMessage() == null) {
                        }
                        Toast.makeText(ShareInGroupsActivity.this, "*Error: , statusCode: " + statusCode, Toast.LENGTH_LONG).show();
                    }

                });
        requestBuilder.enqueue();
    }

    /**
     * Requires item to be set, because the adapter receives its short ID together with the shared
     * groups, sharedItems and joinedGroups maps.
     */
    private void setGroups(List<FacebookGroup> groups) {
        for (FacebookGroup group : groups) {
            this.groups.put(group.getId(), group);
        }
        RecyclerView groupsRecyclerView = (RecyclerView) findViewById(R.id.groups_list);
        groupsRecyclerView.setHasFixedSize(true);
        groupsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupsRecyclerView.setAdapter(new FacebookGroupsAdapter(this, this.groups, sharedItems, joinedGroups, item.getShortID()));
    }

    private void setListeners() {
        View btn = findViewById(R.id.share_in_groups_btn);
        if (btn != null) {
            // Read once when the listener is wired, so the mode is fixed for every later click.
            final boolean isFreshItem = getIntent().hasExtra(EXTRA_IS_FRESH_ITEM);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProgressDialog == null) {
                        mProgressDialog = LoadingProgressDialog.show(ShareInGroupsActivity.this, null, null, true, false);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                    }
                    // Number of groups accepted in this click; the limit check adds it to the
                    // earlier shares.
                    int selected = 0;
                    // Each click starts a new batch, so groups from a previous click are dropped.
                    selectedGroups.clear();
                    for (FacebookGroup group : groups.values()) {
                        // A group counts as new when the item has no history or its history lacks
                        // this group. Selected groups already shared are skipped silently.
                        boolean isNewShareInGroup =
                                !sharedItems.containsKey(item.getShortID()) || !sharedItems.get(item.getShortID())
                                        .contains(group.getId());
                        if (group.isSelected() && isNewShareInGroup) {
                            Log.d("limit " + item.getShortID(), "shared.size: " + (sharedItems.containsKey(item.getShortID()) ? sharedItems.get(item.getShortID()).size() : "0"));
                            Log.d("limit " + item.getShortID(), "selected: " + selected);
                            // Checked before accepting each group: with history, earlier shares
                            // plus accepted picks must stay below 5; without history, the picks
                            // alone. Example: 3 earlier shares and 3 new picks gives 3+0 and 3+1
                            // accepted, then 3+2=5 aborts with the toast. For non-fresh items, the
                            // groups accepted before the abort have already been posted.
                            if ((sharedItems.containsKey(item.getShortID())
                                    && sharedItems.get(item.getShortID()).size() + selected >= GROUP_SHARE_LIMIT)
                                    || (!sharedItems.containsKey(item.getShortID())
                                    && selected >= GROUP_SHARE_LIMIT)) {
                                Log.d("limit " + item.getShortID(), "entró en el if");
                                try {
                                    mProgressDialog.cancel();
                                    mProgressDialog = null;
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(ShareInGroupsActivity.this, "*Limit reached: you can't share the same post in more than 5 different groups*", Toast.LENGTH_LONG).show();
                                return;
                            }
                            selected += 1;
                            selectedGroups.put(group.getId(), group);
                            // Non-fresh items are posted during the loop. Results return through
                            // the listener below, which closes the dialog.
                            if (!isFreshItem) {
                                ShareHelper.shareItemOnFacebookGroup(ShareInGroupsActivity.this, item, group.getId());
                            }
                        }
                    }
                    // Nothing new was selected, so the dialog closes and a message is shown.
                    if (selected == 0) {
                        try {
                            mProgressDialog.cancel();
                            mProgressDialog = null;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(ShareInGroupsActivity.this, R.string.M7O7G4, Toast.LENGTH_LONG).show();

                    } else {
                        // Fresh item with a Facebook token: each group is marked pending and sent
                        // to the server, and the follow-up screen opens without waiting, because
                        // sendShareRequestToAPI only logs its result.
                        if (isFreshItem && AccessToken.getCurrentAccessToken() != null) {
                            for (String itemId : selectedGroups.keySet()) {
                                selectedGroups.get(itemId).setShareState(FacebookGroup.STATE_PENDING);
                                sendShareRequestToAPI(AccessToken.getCurrentAccessToken().getToken(), itemId, item.getShortID());
                            }

                            Intent intent = new Intent(ShareInGroupsActivity.this, PostShareInGroupsActivity.class);
                            intent.putExtra("selectedGroups", selectedGroups);
                            intent.putExtra("postId", item.getShortID());
                            try {
                                mProgressDialog.cancel();
                                mProgressDialog = null;
                            } catch (NullPointerException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        } else if (isFreshItem) {
                            try {
                                mProgressDialog.cancel();
                                mProgressDialog = null;
                            } catch (NullPointerException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // Called once for each group posted through ShareHelper. It sets the group's state,
            // records successes and opens the follow-up screen after the last callback of the
            // batch.
            ShareHelper.setOnPublishedToGroupListener(new ShareHelper.OnPublishedToGroupListener() {
                @Override
                public void onPublishedToGroup(String groupId, GraphResponse response) {
                    String result_str = response.toString();
                    int respCodePos = result_str.indexOf("responseCode:");
                    // Takes 17 characters, the length of "responseCode: xxx", from where
                    // "responseCode:" starts in the response text, e.g. "responseCode: 200". The
                    // text must contain that marker with at least three characters after the
                    // space.
                    String respCode = result_str.substring(respCodePos, "responseCode: xxx".length() + result_str.indexOf("responseCode:"));
                    // Skips the colon and the following space, so "responseCode: 200" yields
                    // "200".
                    String statusCode = respCode.substring(respCode.indexOf(":") + 2);
                    Log.d("facebook", "statusCode: " + statusCode);
                    Map<String, String> params = new HashMap<>();
                    params.put("platform", "Android");
                    params.put("postid", String.valueOf(item.getShortID()));
                    params.put("groupid", groupId);
                    // Success is a 200, or a GraphMethodException whose text does not contain
                    // "does not exist". The group is then appended to this item's list, creating
                    // the list on first success.
                    if (statusCode.equals("200")
                            || (result_str.contains("GraphMethodException")
                            && !result_str.contains("does not exist"))) {
                        // groupId must be in the current batch, which holds because only accepted
                        // groups are posted.
                        selectedGroups.get(groupId).setShareState(FacebookGroup.STATE_POST_PUBLISHED);
                        if (sharedItems.get(item.getShortID()) == null) {
                            sharedItems.put(item.getShortID(), new ArrayList<>(Arrays.asList(groupId)));
                        } else {
                            List<String> groupsList = sharedItems.get(item.getShortID());
                            groupsList.add(groupId);
                            sharedItems.put(item.getShortID(), groupsList);
                        }
                        params.put("result", "Success");
                    } else {
                        // 400 or 403 is treated as not being a member of the group; a code
                        // starting with "unk" as a connection error; anything else as an unknown
                        // error.
                        if (statusCode.equals("400")
                                || statusCode.equals("403")) {
                            selectedGroups.get(groupId).setShareState(FacebookGroup.STATE_NOT_MEMBER);
                            params.put("result", "Fail");
                        } else {
                            if (statusCode.toLowerCase().startsWith("unk")) {
                                selectedGroups.get(groupId).setShareState(FacebookGroup.STATE_CONNECTION_ERROR);
                                params.put("result", "Fail");
                            } else {
                                selectedGroups.get(groupId).setShareState(FacebookGroup.STATE_UNKNOWN_ERROR);
                                params.put("result", "Fail");
                            }

                        }
                    }
                    // Every outcome is tracked with platform, post ID, group ID and a Success or
                    // Fail result.
                    TrackersManager.INSTANCE.trackEvent("shareGroup", params);
                    processedGroups += 1;
                    // Example: with 3 groups in the batch, the third callback closes the dialog,
                    // resets the counter, saves sharedItems and opens PostShareInGroupsActivity
                    // with the states set above.
                    if (processedGroups == selectedGroups.size()) {
                        try {
                            mProgressDialog.cancel();
                            mProgressDialog = null;
                        } catch (NullPointerException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        processedGroups = 0;
                        storeSharedItemsMap(sharedItems);
                        Intent intent = new Intent(ShareInGroupsActivity.this, PostShareInGroupsActivity.class);
                        intent.putExtra("selectedGroups", selectedGroups);
                        intent.putExtra("postId", item.getShortID());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * POSTs group ID, post ID and the Facebook token under "code" to the share endpoint. The
     * response or error is only logged, so callers never learn the outcome and no state changes.
     */
    public static void sendShareRequestToAPI(String token, String groupID, Long postID) {
        Map<String, String> params = new HashMap<>();
        params.put("groupID", groupID);
        params.put("postID", String.valueOf(postID));
        params.put("code", token);
        RequestBuilder requestBuilder = new RequestBuilder(Request.Method.POST,
                RalmetoUrls.INSTANCE.getFBGroupShareUrl(),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(FacebookGroupsAdapter.class.getSimpleName(), response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e(FacebookGroupsAdapter.class.getSimpleName(), error.toString());
                    }

                });
        requestBuilder.enqueue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        // The action bar exists here because onCreate installed the toolbar as the support action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("facebook selected", selectedGroups.entrySet().toString());

    }

    @Override
    protected void onStop() {
        storeJoinedGroups(joinedGroups);
        super.onStop();
    }

    /**
     * The parameter shadows the selectedGroups field. The button stays enabled at exactly 5
     * selections and is disabled from 6.
     */
    public void onSelectedCountChanged(int selectedGroups) {
        Button btn = (Button) findViewById(R.id.share_in_groups_btn);
        if (selectedGroups > GROUP_SHARE_LIMIT) {
            btn.setEnabled(false);
        } else {
            btn.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The Shareable text getters all return null. Callers get the activity and its callback
     * manager from the last two methods.
     */
    @Override
    public String getShareMessage() {
        return null;
    }

    @Override
    public String getFacebookShareMessage(@Nullable String message) {
        return null;
    }

    @Override
    public String getMessengerShareMessage(@Nullable String message) {
        return null;
    }

    @Override
    public String getTwitterShareMessage(@Nullable String message) {
        return null;
    }

    @Override
    public String getWhatsappShareMessage(@Nullable String message) {
        return null;
    }

    @Override
    public String getEmailShareMessageSubject(@Nullable String message) {
        return null;
    }

    @Override
    public String getEmailShareMessageBody(@Nullable String message) {
        return null;
    }

    @Override
    public CallbackManager getFacebookCallbackManager() {
        return fbCallbackManager;
    }

    @Override
    public Activity getSharingActivity() {
        return this;
    }
}
