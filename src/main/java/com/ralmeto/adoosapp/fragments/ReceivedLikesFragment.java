/*
 * Shows the likes the signed-in user has received in a list under a pull-to-refresh spinner, and
 * lets a reply be sent from a like. On resume, a user who is not logged in is sent to the login
 * screen. The fetch then runs: a GET whose listener parses the "likes" array with Gson and passes
 * it to setLikesList. That method stores the list in LikesManager, posts an
 * InterestedBuyersAmountEvent with the count, and builds or refreshes the adapter. sendMessage
 * posts a new conversation; on success the like is removed from the adapter's list and a DELETE
 * for it is queued.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.ReceivedLikesActivity;
import com.ralmeto.adoosapp.adapters.LikesAdapter;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LikesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the SwipeRefreshLayout listener in onCreateView, so a pull gesture reaches
 * onRefresh.
 */
public class ReceivedLikesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept after inflation so setLikesList and the response listener can find the list and the
     * snackbar anchor later.
     */
    private View mRootView;
    /**
     * Written by LikesResponseListener; stays null until a parse succeeds, and keeps its old value
     * when a later parse fails.
     */
    private List<Like> likes;
    /**
     * Null until the first setLikesList on an attached fragment; whether it is null decides
     * between building the list and reusing it.
     */
    private LikesAdapter likesAdapter;
    private SwipeRefreshLayout swipeRefresh;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_received_likes,container,false);
        swipeRefresh = (SwipeRefreshLayout)mRootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.theme_dark);
        // The spinner starts on because onResume fetches right after the view is created.
        swipeRefresh.setRefreshing(true);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after a later login with the context the login manager supplies, and opens
        // ReceivedLikesActivity afresh because the current activity is finished below.
        OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
            @Override
            public void call(Context context) {
                Intent intent = new Intent(context, ReceivedLikesActivity.class);
                context.startActivity(intent);
            }
        };
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()){
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
            Intent intent = new Intent(getActivity(), RalmetoLoginActivity.class);
            intent.putExtra("referrer", "message");
            startActivity(intent);
            // Finishing the host activity means the login screen does not return here on back.
            getActivity().finish();
        }

        // Runs on every resume, so coming back to the screen always fetches again.
        loadLikes();
    }

    @Override
    public void onRefresh() {
        loadLikes();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page ends any selection action mode; the null check covers a hint that
        // arrives before any list has loaded, since the adapter only exists after the first load.
        if (!isVisibleToUser && likesAdapter!=null) {
            likesAdapter.finishActionMode();
        }
    }

    /**
     * With no connection this shows a toast and stops the spinner. Otherwise it keeps the spinner
     * on, ends any open action mode and requests the received likes.
     */
    private void loadLikes(){
        if (!InternetConnectionManager.INSTANCE.isThereConnection()){
            Toast.makeText(
                    getActivity(),
                    InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE,
                    Toast.LENGTH_SHORT
            ).show();
            swipeRefresh.setRefreshing(false);
        }
        else {
            // Forced on here as well, because a pull-down already shows it but a resume-triggered
            // load may follow a stopped spinner.
            swipeRefresh.setRefreshing(true);
            if (likesAdapter != null){
                likesAdapter.finishActionMode();
            }
            // The listeners get only a weak reference, so a pending request does not keep a closed
            // fragment alive; each refresh queues its own request and each response calls
            // setLikesList.
            new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getReceivedLikesUrl(),
                    new LikesResponseListener(this), new LikesErrorListener(this)).enqueue();
        }
    }

    /**
     * Skipped entirely when the fragment is detached, because the adapter and layout manager need
     * the activity as context. For a response of 3 likes it posts an event carrying 3; the first
     * call wires the RecyclerView, later calls close the action mode and swap the list into the
     * same adapter.
     */
    public void setLikesList(List<Like> likes){
        if (getActivity() != null) {
            LikesManager.getInstance().setLikes(likes);
            EventBus.getDefault().post(new ReceivedLikesFragment.InterestedBuyersAmountEvent(likes.size()));
            if (likesAdapter == null) {
                likesAdapter = new LikesAdapter(getActivity(), likes);
                RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.interested_list);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(likesAdapter);
            }
            else{
                likesAdapter.finishActionMode();
                likesAdapter.setLikes(likes);
            }
        }
    }

    /**
     * Null until the first successful load.
     */
    public LikesAdapter getAdapter(){
        return likesAdapter;
    }

    /**
     * Fire and forget: both listeners only log, and nothing on screen changes for either outcome.
     */
    private void requestLikeDeletion(String likeId){
        RequestBuilder requestBuilder = new RequestBuilder(
                Request.Method.DELETE,
                RalmetoUrls.INSTANCE.getDeleteLikeUrl(likeId),
                new LikeDeletionResponseListener(likeId),
                new LikeDeletionErrorListener(likeId)
        );
        requestBuilder.enqueue();
    }

    /**
     * Builds the form body for a reply to the liking user about the liked item; "fromLike" and
     * "messageType" are fixed values, and coordinates are added only when a current location
     * exists.
     */
    public void sendMessage(Like like, String message){
        Log.d(getClass().getSimpleName(), "Armando mensaje...");
        Map<String, String> bodyValues = new HashMap<String, String>();
        bodyValues.put("fromLike", "true");
        bodyValues.put("postID", String.valueOf(like.getItem().getId()));
        bodyValues.put("recipientID", like.getUser().getUserID());
        bodyValues.put("body", message);
        if (GeolocationManager.INSTANCE.getActualLocation() != null) {
            bodyValues.put("latitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLatitude()));
            bodyValues.put("longitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLongitude()));
        }
        bodyValues.put("messageType", "1");
        try {
            // Any exception from the lookup or its logging lands in the catch below, and the
            // request goes out without "advertiserID".
            String googleAdvertisingId = RalmetoLoginManager.INSTANCE.getAttributionId(getActivity().getContentResolver());
            Log.d("AdvID", googleAdvertisingId);
            bodyValues.put("advertiserID", googleAdvertisingId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown as soon as the request is built and queued, before the server answers.
        Toast.makeText(getActivity(), R.string.MQK6EU, Toast.LENGTH_LONG).show();

        RequestBuilder requestBuilder = new RequestBuilder(
                Request.Method.POST,
                RalmetoUrls.INSTANCE.getConversationsUrl(),
                bodyValues,
                new ConversationsResponseListener(this, like, message),
                new ConversationsErrorListener(this)
        );
        requestBuilder.enqueue();
    }


    /**
     * Static, holding the fragment only weakly, so a late response after the fragment is gone does
     * nothing.
     */
    private static class LikesResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Fragment> fragmentWeakReference;

        public LikesResponseListener(Fragment fragment){
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void onResponse(JSONObject response) {

            ReceivedLikesFragment fragment = (ReceivedLikesFragment)fragmentWeakReference.get();

            if (fragment != null) {

                // The anonymous TypeToken subclass keeps the generic List<Like> type that Gson
                // needs to build Like elements.
                Type listType = new TypeToken<List<Like>>() {
                }.getType();
                try {
                    // The org.json array is turned into text and reparsed into a Gson tree; if
                    // "likes" is missing the JSONException is caught and fragment.likes keeps its
                    // earlier value.
                    fragment.likes = new Gson().fromJson(
                            new JsonParser().parse(response.getJSONArray("likes").toString()),
                            listType
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With an earlier value kept after a failed parse, that older list is applied
                // again.
                if (fragment.likes != null) {
                    fragment.setLikesList(fragment.likes);
                }
                // An empty list still goes through setLikesList above, so the adapter is cleared
                // before the snackbar appears.
                if (fragment.likes != null && fragment.likes.isEmpty() && fragment.getActivity() != null) {
                    Snackbar.make(fragment.mRootView.findViewById(R.id.crouton), "*No one is interested in your items yet*", Snackbar.LENGTH_SHORT).show();
                }
                // Stops the spinner whatever the parse produced.
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * On a failed fetch the current list stays on screen; only the spinner stops.
     */
    private static class LikesErrorListener implements Response.ErrorListener{
        private final WeakReference<Fragment> fragmentWeakReference;


        public LikesErrorListener(Fragment fragment){
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.d(
                    ReceivedLikesFragment.class.getSimpleName(),
                    "Error: " + error.getMessage()
            );
            ReceivedLikesFragment fragment = (ReceivedLikesFragment)fragmentWeakReference.get();
            if (fragment != null) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * The id is held only so the log line can name the like.
     */
    private static class LikeDeletionResponseListener implements Response.Listener<JSONObject> {
        private String likeId;

        public LikeDeletionResponseListener (String likeId){
            this.likeId = likeId;
        }

        @Override
        public void onResponse(JSONObject response) {
            Log.d(ReceivedLikesFragment.class.getSimpleName(), "Se borró el like " + likeId);
        }
    }


    /**
     * Failure is logged only; the like is already gone from the on-screen list by then.
     */
    private static class LikeDeletionErrorListener implements Response.ErrorListener {
        private String likeId;

        public LikeDeletionErrorListener(String likeId){
            this.likeId = likeId;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.d(
                    ReceivedLikesFragment.class.getSimpleName(),
                    "Error: " + error.getMessage()
            );
            Log.e(ReceivedLikesFragment.class.getSimpleName(), "No se pudo borrar el like " + likeId);
        }
    }

    /**
     * Carries the like and text so the success path knows which row to drop and what to log.
     */
    private static class ConversationsResponseListener implements Response.Listener<JSONObject> {
        private Like like;
        private String body;
        private final WeakReference<Fragment> fragmentWeakReference;

        public ConversationsResponseListener(Fragment fragment, Like like, String body){
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
            this.like = like;
            this.body = body;
        }

        @Override
        public void onResponse(JSONObject response) {
            Log.d(getClass().getSimpleName(), "Oferta enviada: " + body);
            ReceivedLikesFragment fragment = (ReceivedLikesFragment)fragmentWeakReference.get();
            if (fragment != null){

                if (fragment.likesAdapter != null){
                    // Removal goes by the list's own equality on Like; notifyDataSetChanged then
                    // redraws every row.
                    fragment.likesAdapter.getLikes().remove(like);
                    fragment.likesAdapter.notifyDataSetChanged();
                }

                // Queued even when no adapter exists, so the server copy is removed whether or not
                // the row was shown.
                fragment.requestLikeDeletion(like.getId());
            }
        }
    }

    /**
     * On failure the like stays in the list, so the user can try again.
     */
    private static class ConversationsErrorListener implements Response.ErrorListener{
        private final WeakReference<Fragment> fragmentWeakReference;


        public ConversationsErrorListener(Fragment fragment){
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Fragment fragment = fragmentWeakReference.get();
            // A null context means the fragment is detached, so no toast is shown.
            if (fragment != null && fragment.getContext() != null) {
                Toast.makeText(fragment.getContext(), R.string.MKII4C, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Posted on the default EventBus each time a list is applied, carrying the number of received
     * likes.
     */
    public static class InterestedBuyersAmountEvent {
        private int mSize;

        public InterestedBuyersAmountEvent(int size) {
            mSize = size;
        }

        public int getBuyersCount() {
            return mSize;
        }
    }

}
