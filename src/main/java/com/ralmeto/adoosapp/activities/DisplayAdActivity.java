/*
 * Opens an ad by fetching it from the API before showing its fragment. onCreate shows a loading
 * state, copies the caller's extras into a bundle and enqueues a GET for the item identified by
 * postId. The response listener parses the item, stores it as postPreload, hides loading and
 * installs DisplayAdOfferDownFragment with the bundle. The error listener hides loading and closes
 * the activity. Both listeners are static classes holding weak references, so a pending request
 * does not keep the activity alive.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.DisplayAdOfferDownFragment;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DisplayAdActivity extends TrackedActivity {

    /** Held by the activity: the response listener only keeps a weak reference to it. */
    private DisplayAdOfferDownFragment fragment;

    private static class ItemRequestErrorListener implements Response.ErrorListener {

        private final WeakReference<Activity> activityWeakReference;

        public ItemRequestErrorListener(Activity activity){
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.d(getClass().getName(), "Error obteniendo item de la API");
            // If the activity has already been collected, the error is only logged.
            DisplayAdActivity activity = (DisplayAdActivity)activityWeakReference.get();
            if(activity != null){
                activity.hideLoading();
                activity.finish();
            }
        }
    }

    private static class ItemRequestResponseListener implements Response.Listener<JSONObject> {

        private final WeakReference<AppCompatActivity> activityWeakReference;
        private WeakReference<Fragment> fragmentWeakReference;
        private Bundle args;

        public ItemRequestResponseListener(AppCompatActivity activity, Fragment fragment, Bundle bundle){
            activityWeakReference = new WeakReference<>(activity);
            fragmentWeakReference = new WeakReference<>(fragment);
            this.args = bundle;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Does nothing if either the activity or the fragment has been collected.
            if(activityWeakReference.get() != null && fragmentWeakReference.get() != null) {
                JsonElement jelement = new JsonParser().parse(response.toString());
                Gson gson = new Gson();
                RalmetoItem preload = gson.fromJson(jelement, RalmetoItem.class);
                // The fetched item replaces the postPreload value copied from the intent.
                args.putSerializable("postPreload", preload);
                ((TrackedActivity) activityWeakReference.get()).hideLoading();
                fragmentWeakReference.get().setArguments(args);
                // Loading is already hidden at this point; once the fragment manager is destroyed,
                // the fragment is not installed.
                if(activityWeakReference.get().getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                // commitAllowingStateLoss lets the transaction run even when the response arrives
                // after the activity's state was saved.
                activityWeakReference.get()
                                     .getSupportFragmentManager()
                                     .beginTransaction()
                                     .replace(R.id.display_ad_frame, fragmentWeakReference.get())
                                     .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_ad);
        this.showLoading();
        fragment = new DisplayAdOfferDownFragment();
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Extras are copied even when absent, so the fragment may get null for postPreload,
        // postId, query, radius and previewPic; the two booleans default to false.
        bundle.putSerializable("postPreload", intent.getSerializableExtra("postPreload"));
        bundle.putString("postId", intent.getStringExtra("postId"));
        bundle.putBoolean("openContactDialog", intent.getBooleanExtra("openContactDialog", false));
        bundle.putBoolean("fromSearch", intent.getBooleanExtra("fromSearch", false));
        bundle.putString("query",intent.getStringExtra("query"));
        bundle.putString("radius",intent.getStringExtra("radius"));
        bundle.putParcelable("previewPic", intent.getParcelableExtra("previewPic"));

        String adId = intent.getStringExtra("postId");

        // The same bundle goes to the response listener, which adds the fetched item before
        // handing the bundle to the fragment.
        RequestBuilder request = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getItemsUrl(adId), new ItemRequestResponseListener(this, fragment, bundle), new ItemRequestErrorListener(this));
        request.enqueue();
    }
}
