/*
 * Finds which of the device's contacts already have accounts and lets the user follow them all at
 * once. initialize creates a ContactListPager with a page size of 100 and this activity as its
 * requester; the pager calls onContactsReady. From there, the address book is posted to the
 * suggested-friends endpoint one page at a time. Each successful response appends users to
 * friendsInRalmeto, the list backing the adapter. The next page is requested only from the
 * previous page's success or final failure, so onErrorRetriesCount is shared along that chain.
 * Following everyone needs a logged-in user, so that step may be deferred through a login
 * callback.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.RecommendedUsersAdapter;
import com.ralmeto.adoosapp.interfaces.ContactListPageRequester;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.ContactListPager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchFriendsActivity extends TrackedActivity implements ContactListPageRequester {

    /**
     * Grows with every answered page and is never cleared, so its size is the running total of
     * matches so far.
     */
    private ArrayList<User> friendsInRalmeto;
    private RecommendedUsersAdapter friendsInRalmetoAdapter;
    private ListView friendsInRalmetoListView;
    private ProgressDialog mProgressDialog;

    /**
     * Holds the page most recently taken from the pager. A retry resends the addressBook captured
     * by the failed request, not this field.
     */
    private JSONObject currentAddressBookPage;
    private ContactListPager contactsPager;

    /**
     * Counts resends of a failed page. It is reset when a page succeeds or is given up on after
     * MAX_RETRIES attempts.
     */
    private int onErrorRetriesCount = 0;
    /**
     * With 3, a failing page is sent up to four times in total: count 0→1, 1→2 and 2→3 each
     * trigger a resend, and at 3 the chain moves on.
     */
    private final int MAX_RETRIES = 3;
    private final int MAX_FRIENDS_TO_SEND_PER_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initialize();

    }

    private void initialize(){

        friendsInRalmeto = new ArrayList<>();
        friendsInRalmetoAdapter = new RecommendedUsersAdapter(this, friendsInRalmeto);
        friendsInRalmetoListView = (ListView) findViewById(R.id.recommended_users_listview);
        friendsInRalmetoListView.setAdapter(friendsInRalmetoAdapter);



        findViewById(R.id.follow_everyone_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until at least one match has arrived.
                if(friendsInRalmeto!=null && !friendsInRalmeto.isEmpty()){
                    // When login is needed, this runs after login with a context from the login
                    // manager; it follows everyone, then finishes the activity it was given as
                    // that context.
                    OnLoginCompletedCallback onLoginCompletedCallback = new OnLoginCompletedCallback() {
                        @Override
                        public void call(Context calleeContext) {
                            followAllFriends();
                            ((Activity)calleeContext).finish();
                        }
                    };

                    if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                        RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(onLoginCompletedCallback);
                        startActivity(new Intent(SearchFriendsActivity.this, RalmetoLoginActivity.class));
                    }
                    else{
                        followAllFriends();
                    }
                }
            }
        });

        findViewById(R.id.no_friends_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchFriendsActivity.this, InviteActivity.class);
                intent.putExtra("command", 0);
                startActivity(intent);
            }
        });

        // The pager receives this activity twice, once as context and once as the requester whose
        // onContactsReady it calls.
        contactsPager = new ContactListPager(this, MAX_FRIENDS_TO_SEND_PER_REQUEST, this);

    }

    /**
     * Sends one follow request per listed user and marks each user as followed at once, without
     * waiting for the responses. A failed request flips that user back in follow's error listener.
     * getUserAndSave is called right after the requests are enqueued, not after their responses.
     */
    private void followAllFriends(){
        for(User user : friendsInRalmeto){
              follow(user, true);
              user.setFollowing(true);
        }
        RalmetoLoginManager.INSTANCE.getUserAndSave();
        friendsInRalmetoAdapter.notifyDataSetChanged();
    }

    /**
     * When follow is true, it POSTs to the follow URL built through loadParams with an empty
     * parameter map. When false, it sends a DELETE to the unfollow URL. The success listener does
     * nothing, so only failures change the UI.
     */
    private void follow(final User user, final boolean follow){
        final RequestBuilder requestBuilder;
        Map<String, String> requestParams = new HashMap<>();

        final String followUrl = follow ? RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getFollowUrl(user.getUserID()), requestParams):RalmetoUrls.INSTANCE.getUnfollowUrl(user.getUserID());
        final Response.Listener<JSONObject> onResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("USERID", "Error: " + error.getMessage());
                // Restores the opposite of the requested state, which undoes the optimistic update
                // made before the request.
                user.setFollowing(!follow);
                friendsInRalmetoAdapter.notifyDataSetChanged();
            }
        } ;

        requestBuilder = new RequestBuilder(follow?Request.Method.POST:Request.Method.DELETE, followUrl, onResponse, onError);
        requestBuilder.enqueue();

    }

   @Override
    public void onBackPressed(){
        // When this screen is the only activity in its task, back opens SocialSearchActivity
        // rather than closing the task.
        if(isTaskRoot()){
            startActivity(new Intent(this, SocialSearchActivity.class));
            finish();
        }
        else{
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_friends, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow reuses the back logic, including the task-root case.
                onBackPressed();
                break;
            case R.id.action_invite:
                Intent intent = new Intent(this, InviteActivity.class);
                intent.putExtra("command", 0);
                startActivity(intent);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onContactsReady() {
        // Only the first page is sent from here. Every later page is requested from the previous
        // request's listeners.
        currentAddressBookPage = contactsPager.nextPageAsAddressBook();
        requestContactsInRalmeto(currentAddressBookPage);

        mProgressDialog = new ProgressDialog(SearchFriendsActivity.this, R.style.Theme_MyDialog);
        mProgressDialog.setMessage("");
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown only if the activity is not already finishing.
        if(!SearchFriendsActivity.this.isFinishing())
            mProgressDialog.show();
    }

    private void requestContactsInRalmeto(final JSONObject addressBook) {

        final RequestBuilder requestBuilder;

        String url = RalmetoUrls.INSTANCE.getSuggestedFriendsUrl();
        Response.Listener onAddressBookSend = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("amigos en Selio (json)", response.toString());
                // Success resets the counter, so the next page starts with its full three resends.
                onErrorRetriesCount = 0;
                JsonParser parser = new JsonParser();
                JsonObject mainObject = parser.parse(response.toString()).getAsJsonObject();
                JsonArray friendsInRalmetoArray = mainObject.getAsJsonArray("users");
                Type listType = new TypeToken<List<User>>() {
                }.getType();
                // Gson maps each element of the "users" array to a User. The result is appended to
                // the list, not substituted for it.
                List<User> addedFriends= new Gson().fromJson(friendsInRalmetoArray, listType);
                friendsInRalmeto.addAll(addedFriends);
                friendsInRalmetoAdapter.notifyDataSetChanged();


                // Send the next page of contacts until the whole address book has been sent
                if(!contactsPager.endReached()){
                    currentAddressBookPage = contactsPager.nextPageAsAddressBook();
                    requestContactsInRalmeto(currentAddressBookPage);
                }

                ((TextView)findViewById(R.id.friends_in_ralmeto_header)).setText("*" + friendsInRalmeto.size() + " friends are in Selio*");

                // Runs after each successful page, so the dialog closes after the first answer
                // even while later pages are still pending. An IllegalArgumentException from
                // cancel is swallowed.
                if (mProgressDialog != null) try
                {
                    mProgressDialog.cancel();
                }
                catch (IllegalArgumentException ignored){}
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("amigos en Selio", "Error"+error.getMessage());
                    if(onErrorRetriesCount<MAX_RETRIES) {
                        onErrorRetriesCount++;
                        try {
                            // Pauses 300 ms on the thread delivering the error before resending
                            // the same page.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        requestContactsInRalmeto(addressBook);
                    }else if(!contactsPager.endReached()) {
                        onErrorRetriesCount=0;
                        currentAddressBookPage = contactsPager.nextPageAsAddressBook();
                        requestContactsInRalmeto(currentAddressBookPage);
                    }
                    else{
                        ((TextView) findViewById(R.id.friends_in_ralmeto_header)).setText("*Error*");
                        // The header shows the error text only when the last page fails after its
                        // retries. This text takes the place of the running count.
                        if (mProgressDialog != null) try
                        {
                            mProgressDialog.cancel();
                        }
                        catch (IllegalArgumentException ignored){}
                    }
            }
        } ;
        Map<String, Object> extraFields = new HashMap<>();
        // The same extra field goes out with every page, including resends.
        extraFields.put("autofollow", false);
        requestBuilder = new RequestBuilder(Request.Method.POST, url, addressBook, extraFields, onAddressBookSend, onError);
        requestBuilder.enqueue();
    }
}
