/*
 * Fetches the user's payment transactions from the payments URL and shows them in a
 * pull-to-refresh list. onCreateView builds the views and starts the first request, and each swipe
 * starts another. Responses come back through two static listener classes that reach the fragment
 * only through a weak reference, so a request that finishes after the fragment is collected does
 * nothing. The success listener parses the "transactions" array, sets a new adapter, toggles the
 * empty-state stub and stops the spinner. The error listener only stops the spinner.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.TransactionsAdapter;
import com.ralmeto.adoosapp.models.Transaction;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase se encarga de mostrar las transacciones de un usuario.
 */
public class TransactionsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private View rootView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView transactionsRecyclerView;
    /**
     * Text put into the inflated empty-state view; because it is non-empty, onCreateView always
     * gives the stub the message layout.
     */
    private String emptyMessage = "No transactions*";
    private View servErrorView;
    private ViewStub emptyView;
    /**
     * Replaced as a whole by each successful parse; when parsing fails it keeps the previous list,
     * which starts empty.
     */
    private List<Transaction> mTransactions = new ArrayList<>();

    public TransactionsListFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_myads, container, false);
        emptyView = (ViewStub) rootView.findViewById(R.id.empty_items_list);

        if(!TextUtils.isEmpty(emptyMessage)){
            emptyView.setLayoutResource(R.layout.fragment_show_message);
        }
        servErrorView = rootView.findViewById(R.id.server_error_message_view);
        servErrorView.setVisibility(View.GONE);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.theme_dark);

        transactionsRecyclerView = (RecyclerView) rootView.findViewById(R.id.mainv2_postlist_container);

        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        transactionsRecyclerView.setLayoutManager(mLayoutManager);
        transactionsRecyclerView.setHasFixedSize(true);
        // Runs on every view creation, so recreating the fragment's view fetches the list again.
        requestTransactions();
        return rootView;
    }

    private void requestTransactions() {
        // The spinner is turned on here and turned off in both listeners, as long as the fragment
        // is still reachable when the response arrives.
        swipeContainer.setRefreshing(true);
        RequestBuilder request = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getPaymentsUrl(), new TransactionsResponseListener(this), new TransactionsErrorListener(this));
        request.enqueue();
    }

    @Override
    public void onRefresh() {
        requestTransactions();
    }

    /**
     * Static with a weak reference so a queued request does not hold the fragment; if the fragment
     * has been collected the callback is skipped.
     */
    private static class TransactionsErrorListener implements Response.ErrorListener {

        private final WeakReference<Fragment> fragmentWeakReference;

        public TransactionsErrorListener(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.d(ReceivedLikesFragment.class.getSimpleName(), "Error: " + error.getMessage());
            TransactionsListFragment fragment = (TransactionsListFragment) fragmentWeakReference.get();
            if (fragment != null) {
                fragment.swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Same weak-reference pattern as the error listener; the cast below relies on
     * requestTransactions passing this fragment.
     */
    private static class TransactionsResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Fragment> fragmentWeakReference;

        public TransactionsResponseListener(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(JSONObject jsonResponse) {
            TransactionsListFragment fragment = (TransactionsListFragment) fragmentWeakReference.get();
            if (fragment != null) {
                Type listType = new TypeToken<List<Transaction>>() {
                }.getType();
                try {
                    // The "transactions" array is turned back into text and parsed by Gson into a
                    // list of Transaction; a missing array throws JSONException, which is only
                    // printed.
                    fragment.mTransactions = new Gson().fromJson(new JsonParser().parse(jsonResponse.getJSONArray("transactions").toString()), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is built on each response rather than updating the old one.
                fragment.transactionsRecyclerView.setAdapter(new TransactionsAdapter(fragment.getActivity(), fragment.mTransactions));
                fragment.transactionsRecyclerView.setVisibility(View.VISIBLE);
                // Making a ViewStub visible inflates it the first time; it shows when the list is
                // null or empty, for example when the response has an empty "transactions" array.
                fragment.emptyView.setVisibility(fragment.mTransactions == null || fragment.mTransactions.isEmpty() ? View.VISIBLE : View.GONE);
                // The inflated empty view is found by its own id; when it is not in the tree this
                // step is skipped, otherwise its message is replaced and its button hidden.
                View emptyInflated = fragment.rootView.findViewById(R.id.empty_inflated);
                if (emptyInflated != null) {
                    ((TextView) emptyInflated.findViewById(R.id.message)).setText(fragment.emptyMessage);
                    emptyInflated.findViewById(R.id.button).setVisibility(View.GONE);
                }
                fragment.swipeContainer.setRefreshing(false);
            }
        }
    }
}
