/*
 * Shows another user's public profile for an id taken from the launching intent. A GET for that
 * user is parsed with Gson into currentUser, which then fills the name, bio, picture, item count
 * and follow button. The items list sits in a fragment that is swapped for a no-connection
 * fragment when connectivity drops. Following goes from the button's click listener through
 * followAction to follow, which updates the button at once and sends a POST or DELETE; the error
 * listener puts the button back. Reporting chains two dialogs and ends in a POST. Network
 * listeners hold the activity only through weak references.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.constants.ReportConstants;
import com.ralmeto.adoosapp.events.FollowingsUpdateEvent;
import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;
import com.ralmeto.adoosapp.fragments.AlgoliaUserItemsFragment;
import com.ralmeto.adoosapp.fragments.NoInternetFragment;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PublicProfileActivity extends TrackedActivity {

    public static final String TAG = "publicProfile";
    public static final String USER_ID = "user_id";
    /**
     * Null until UserRequestResponseListener fills it; populateProfile, trackUserView and
     * followAction all dereference it, which is why the follow click listener is attached only in
     * populateProfile.
     */
    protected User currentUser;
    protected Toolbar mainToolbar;
    /**
     * Holds the items fragment added by onConnectionRestored; onConnectionLost sets it back to
     * null.
     */
    protected AlgoliaItemsFragment itemsFragment = null;
    protected String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicprofile_alt);

        Intent intent = getIntent();
        // Null when the extra is absent; requestUser then sends nothing, and the items fragment
        // gets a null id with user_id_num false.
        userID = intent.getStringExtra(USER_ID);
        Log.e("USERID", "id recuperado: " + userID);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the fragment already in the container.
        if (savedInstanceState == null) {
            if(InternetConnectionManager.INSTANCE.isThereConnection()){
                onConnectionRestored();
            }else{
                onConnectionLost();
            }
        }

        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);

        // Runs on every creation, recreation included, since currentUser is not kept in the saved
        // state.
        requestUser(userID);
    }

    /**
     * A follow sends a POST to the follow URL with closeFriend added to the URL and also passed as
     * request params; an unfollow sends a DELETE to the unfollow URL. For example follow(u, true,
     * false) shows the followed, non-close-friend label and POSTs with closeFriend=0.
     */
    private void follow(User user, boolean isFollow, boolean closeFriend) {
        Map<String, String> loadParams = new HashMap<>();
        loadParams.put("closeFriend", closeFriend ? "1" : "0");

        // The button changes before the server answers; the user's stored flags change only in
        // FollowResponseListener, so FollowErrorListener can restore the button from them.
        setFollowButton(isFollow, closeFriend);
        RequestBuilder request = new RequestBuilder(isFollow ? Request.Method.POST : Request.Method.DELETE,
                isFollow? RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getFollowUrl(user.getUserID()), loadParams) : RalmetoUrls.INSTANCE.getUnfollowUrl(user.getUserID()),
                loadParams,
                new FollowResponseListener(this, user, isFollow, closeFriend),
                new FollowErrorListener(this, user));
        request.enqueue();
    }

    /**
     * Handles a successful follow or unfollow: it copies the new state onto the same User instance
     * the activity holds, posts a FollowingsUpdateEvent and sends analytics events.
     */
    private static class FollowResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;
        private User currentUser;
        private boolean follow;
        private boolean closeFriend;

        public FollowResponseListener(final Activity activity, User currentUser, boolean isFollow, boolean closeFriend) {
            activityWeakReference = new WeakReference<>(activity);
            this.currentUser = currentUser;
            follow = isFollow;
            this.closeFriend = closeFriend;
        }

        @Override
        public void onResponse(JSONObject response) {
            RalmetoLoginManager.INSTANCE.getUserAndSave();
            // The User here is the activity's currentUser, so the next click on the button reads
            // the new following state and picks follow or unfollow to match.
            currentUser.setFollowing(follow);
            currentUser.setCloseFriend(closeFriend);
            // Posted on the default EventBus, so subscribers elsewhere learn of the change along
            // with whether it was a follow.
            EventBus.getDefault().post(new FollowingsUpdateEvent(currentUser, follow));

            final PublicProfileActivity activity = (PublicProfileActivity) activityWeakReference.get();
            if (activity != null) {

            }
            Map<String, String> eventAttributes = new HashMap<>();
            // Formats as a four-digit year, two-digit month and two-digit day joined by hyphens,
            // in the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // "The current date"
            Date dateNow = new Date();
            String dateString = dateFormat.format(dateNow);

            eventAttributes.put("date_follow_user", dateString);
            eventAttributes.put("user_name_followed_last", currentUser.getName());
            
            // Both events are sent on every successful response, whatever the value of follow.
            TrackersManager.INSTANCE.trackEvent("follow_user", eventAttributes);
            TrackersManager.INSTANCE.trackEvent("follow", null);
        }
    }

    /**
     * On failure it logs the error and, if the activity still exists, redraws the button from the
     * user's unchanged flags, undoing what follow showed.
     */
    private static class FollowErrorListener implements Response.ErrorListener {
        private final WeakReference<Activity> activityWeakReference;
        private final User user;

        public FollowErrorListener(final Activity activity, User user) {
            activityWeakReference = new WeakReference<>(activity);
            this.user = user;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("USERID", "Error: " + error.getMessage());
            final PublicProfileActivity activity = (PublicProfileActivity) activityWeakReference.get();
            if (activity != null) {
                activity.setFollowButton(user.amIFollowing(), user.isCloseFriend());
            }
        }
    }

    /**
     * The Boolean arguments are unboxed, so a null value throws NullPointerException.
     */
    protected void setFollowButton(Boolean isFollowing, Boolean isCloseFriend) {
        LinearLayout followButton = (LinearLayout) findViewById(R.id.publicprofile_followbutton_layout);
        TextView followButtonText = (TextView) findViewById(R.id.publicprofile_followbutton_text);

        if (isFollowing) {
            followButton.setBackgroundResource(R.drawable.button_unfollow_user);

            // A followed close friend gets one label and a plain follow gets another; the
            // close-friend flag has no effect when isFollowing is false.
            followButtonText.setText(isCloseFriend ? getString(R.string.MFLOSG) : getResources().getText(R.string.MIZ8S4));

        } else {
            followButton.setBackgroundResource(R.drawable.button_follow_user);
            followButtonText.setText(getString(R.string.MY7LY7));
        }
    }

    /**
     * With a null id no request is made: currentUser stays null, the profile is never filled and
     * the follow button never gets a click listener.
     */
    private void requestUser(final String userID) {

        if (userID != null) {
            Log.e("USERID", "id recibido: " + userID);

            String url = RalmetoUrls.INSTANCE.getUserUrl(userID);
            RequestBuilder request = new RequestBuilder(
                    Request.Method.GET,
                    url,
                    new UserRequestResponseListener(this),
                    new UserRequestErrorListener()
            );
            request.enqueue();
        } else {
            Log.e("USERID", "userId nulo, se muestran datos de prueba");
        }
    }

    private static class UserRequestErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("USERID", "Error: " + error.getMessage());
        }
    }

    /**
     * Turns the user response into currentUser and then fills the screen. The JSONObject is turned
     * back into a string and parsed by Gson's JsonParser so Gson can bind it to User.
     */
    private static class UserRequestResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public UserRequestResponseListener(final Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            final PublicProfileActivity activity = (PublicProfileActivity) activityWeakReference.get();
            if (activity != null) {
                final JsonElement userObject = new JsonParser().parse(response.toString());
                // Must be set before populateProfile and trackUserView, as both read currentUser.
                activity.currentUser = new Gson().fromJson(userObject, User.class);
                activity.populateProfile();
                activity.trackUserView();
            }
        }

    }

    /**
     * Null-checks the username and bio views but not the items count view, which must exist in the
     * layout.
     */
    private void populateProfile() {

        TextView usernameText = (TextView) this.findViewById(R.id.public_profile_username);
        if (usernameText != null) {
            usernameText.setText(currentUser.getName());
        }

        TextView biographyText = (TextView) this.findViewById(R.id.public_profile_biography);
        if (biographyText != null) {
            biographyText.setText(currentUser.getBio());
        }

        setTitle(currentUser.getName());

        ImageView userImage = (ImageView) this.findViewById(R.id.publicprofile_pic);
        currentUser.loadUserImage(userImage);

        // Only the followed state is applied here; an unfollowed user keeps whatever the layout
        // defines for the button.
        if (currentUser.amIFollowing()) {
            setFollowButton(currentUser.amIFollowing(), currentUser.isCloseFriend());
        }

        TextView items_count = (TextView) this.findViewById(R.id.public_profile_items_count);
        items_count.setText(String.valueOf(currentUser.getItemsCount()));

        // Attaching the listener here guarantees currentUser is set before any click can reach
        // followAction.
        setFollowButtonMenuPopUp();

    }

    protected void trackUserView() {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("userId", currentUser.getUserID());
        TrackersManager.INSTANCE.trackEvent("userView", attrs);


    }

    /**
     * If nobody is logged in, a click registers a callback that finishes the Activity it receives
     * and opens the login screen, and nothing is followed. Otherwise it follows or unfollows
     * according to currentUser's state.
     */
    protected void setFollowButtonMenuPopUp() {
        findViewById(R.id.publicprofile_followbutton_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OnLoginCompletedCallback mOnLoginCompletedCallback = new OnLoginCompletedCallback() {
                    @Override
                    public void call(Context context) {
                        ((Activity) context).finish();
                    }
                };

                if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(mOnLoginCompletedCallback);
                    startActivity(new Intent(PublicProfileActivity.this, RalmetoLoginActivity.class));
                    return;
                }

                // Only codes 1 and 3 are passed from here, so the close-friend case of
                // followAction is not reached by this click.
                if (currentUser.amIFollowing()) {
                    // unfollow
                    followAction(3);
                } else {
                    // follow
                    followAction(1);
                }
            }
        });
    }

    /**
     * Maps an action code to a follow call: 1 follows as a plain friend, 2 follows as a close
     * friend, 3 unfollows. Any other code does nothing, and each case skips the request when the
     * user is already in the target state.
     */
    private void followAction(final int id) {
        switch (id) {
            case 1: // follow
                // Also runs when the user is already a close friend, so code 1 turns a close
                // friend into a plain follow: following with closeFriend true gives follow(u,
                // true, false) and a POST with closeFriend=0.
                if (!currentUser.amIFollowing() || currentUser.isCloseFriend()) {
                    follow(currentUser, true, false);
                }
                break;
            case 3: // unfollow
                if (currentUser.amIFollowing()) {
                    follow(currentUser, false, false);
                }
                break;
            case 2: // close friend
                if (!currentUser.isCloseFriend()) {
                    follow(currentUser, true, true);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_public_profile, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }


    /**
     * A lost connection swaps in the no-connection fragment on every resume; this method never
     * swaps the items fragment back.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "OnResume");
        if(!InternetConnectionManager.INSTANCE.isThereConnection()){
            onConnectionLost();
        }

        super.onResume();
    }


    @Override
    public void onConnectionRestored() {

        // A new fragment is built on each call, and replace removes whatever the container held
        // before.
        itemsFragment = new AlgoliaUserItemsFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userID);
        // Ids shorter than 10 characters are flagged as numeric: "12345" gives true and a
        // 10-character id gives false. A null userID gives false.
        args.putBoolean("user_id_num", userID != null && userID.length() < 10);
        itemsFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.items_frame_container, itemsFragment, AlgoliaUserItemsFragment.class.getSimpleName()).commit();
    }

    /**
     * Drops the items fragment reference and puts a NoInternetFragment, tagged "noInternet", in
     * the items container.
     */
    @Override
    public void onConnectionLost() {
        if(itemsFragment!=null){
            itemsFragment = null;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.items_frame_container, new NoInternetFragment(), "noInternet").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns true at once; the share and report items still fall through to the
        // superclass call.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_share:
                shareUser();
                break;
            case R.id.action_report:
                reportUser();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Deprecated
    public void shareUser() {
    }


    /**
     * Shows seven report reasons; picking one opens a second dialog with a text box. On OK the
     * index of the chosen reason is looked up in ReportConstants.getReportUserTypes(), so that
     * list must follow the same order and hold at least seven entries.
     */
    private void reportUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        CharSequence[] options = {getResources().getString(R.string.M0UG7V), getResources().getString(R.string.MHOL65), getResources().getString(R.string.M4NIW3), getResources().getString(R.string.MXA0ZL), getResources().getString(R.string.M5HCO0), getResources().getString(R.string.MP7AQI), getResources().getString(R.string.M3M33O)};

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                final String thanks = getString(R.string.MJ04OD);
                final EditText input = new EditText(PublicProfileActivity.this);
                AlertDialog.Builder myAlert = new AlertDialog.Builder(PublicProfileActivity.this);
                myAlert.setTitle(getString(R.string.M5EUDU)).setMessage(getString(R.string.M87PDQ)).setView(input).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogyes, int whichyes) {
                                String notes = input.getText().toString();

                                Map<String, String> par = new HashMap<>();

                                // which is the index picked in the first dialog, captured by this
                                // inner listener.
                                par.put("reason", ReportConstants.getReportUserTypes().get(which));
                                par.put("notes", notes);

                                // An empty or null userID shows an error toast and sends nothing.
                                if (TextUtils.isEmpty(userID))
                                    Toast.makeText(PublicProfileActivity.this, "*Error: user id is empty. Cannot report*", Toast.LENGTH_LONG).show();
                                else {

                                    RequestBuilder req = new RequestBuilder(Request.Method.POST
                                            , RalmetoUrls.INSTANCE.getUserFlagUrl(userID)
                                            , par
                                            , new UserFlagResponseListener(PublicProfileActivity.this)
                                            , new UserFlagErrorListener());

                                    req.enqueue();
                                    // The thanks toast shows as soon as the request is queued,
                                    // before the server answers; the flag listeners only log the
                                    // outcome.
                                    Toast.makeText(PublicProfileActivity.this, thanks, Toast.LENGTH_LONG).show();
                                    dialogyes.dismiss();
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogno, int whichno) {
                        dialogno.dismiss();
                    }
                }).show();
            }
        };
        builder.setItems(options, dialogListener);

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Logs the reported id if the activity is still alive; nothing on screen changes.
     */
    private static class UserFlagResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public UserFlagResponseListener(final Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            final PublicProfileActivity activity = (PublicProfileActivity) activityWeakReference.get();
            if (activity != null) {
                Log.d("USERID", "Usuario " + activity.userID + " reportado");
            }
        }
    }

    /**
     * Only logs the failure; the user has already seen the thanks toast.
     */
    private static class UserFlagErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("USERID", "Error: " + error.getMessage());
        }
    }
}
