/*
 * Lists items fetched from RalmetoUrls.getItemsUrl("") in a grid where each item takes a full row,
 * on top of ItemListQueryFragment, which this class sets up through inherited fields and hook
 * methods. The fragment arguments FILTER_ADS and FILTER_TYPE decide which fetched items reach
 * postList. The fragment stays registered on EventBus from onCreate to onDestroy, and both a
 * MyAdsUpdateEvent and an OK result for request code 0 lead to onRefresh. When the list is empty,
 * a ViewStub is inflated once into a panel whose button goes back to MainActivity with
 * openInPostAd set.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.ItemMessagesActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.adapters.MainV3PostGridAdapter;
import com.ralmeto.adoosapp.adapters.MyAdsGridAdapter;
import com.ralmeto.adoosapp.events.MyAdsUpdateEvent;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.utils.LastEditedItem;
import com.ralmeto.adoosapp.views.BottomOffsetDecoration;
import com.like.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyItemsQueryFragment extends ItemListQueryFragment {

    public static final String FILTER_ADS = "Filter Ads";
    public static final String FILTER_TYPE = "Filter Type";

    public static final String LISTING = "online";
    public static final String IN_PROGRESS = "in_progress";
    public static final String COMPLETED = "completed";

    public MyItemsQueryFragment(){
        // Set in the constructor so both inherited fields are in place before onCreateView calls
        // loadMainPostList.
        queryURL = RalmetoUrls.INSTANCE.getItemsUrl("");
        loadMoreInitialPosts = false;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate. Registration lasts for the fragment's whole
        // life, not just its view's, so unregistering here stops later events from reaching this
        // instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MyAdsUpdateEvent event) {
        Log.e("MyItemsQueryFragment", "Se borro un item propio, se actualiza el listado.");
        onRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_myads, container, false);

        emptyView = (ViewStub) rootView.findViewById(R.id.empty_items_list);
        // onViewCreated runs after onCreateView returns and sets no_ads_of_mine_layout on the same
        // stub. ViewStub.setLayoutResource only has an effect until the stub is inflated.
        if(!TextUtils.isEmpty(emptyMessage)){
            emptyView.setLayoutResource(R.layout.fragment_show_message);
        }

        /*Server error message setup*/
        servErrorView = rootView.findViewById(R.id.server_error_message_view);
        servErrorView.setVisibility(View.GONE);
        /*Loading Circle setup*/
        loadingCircle = rootView.findViewById(R.id.mainv2_loadingcircle);

        /*Grid swipe refresh setup.*/
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.theme_dark);
        swipeContainer.setNestedScrollingEnabled(true);

        /*GridView storage and adapter setup*/
        postListContainer = (RecyclerView) rootView.findViewById(R.id.mainv2_postlist_container);
        /*Offset bottom decoration.*/
        postListContainer.addItemDecoration(new BottomOffsetDecoration((int) Utils.dipToPixels(getActivity(),50f)));
        postListContainer.setNestedScrollingEnabled(true);

        // Product of two resource integers; for example, 6 initial posts and 2 grid columns give
        // 12.
        minimumScrollItems = getResources().getInteger(R.integer.initialPostLoad) * getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);
        loadMainPostList();
        postListAdapter.notifyDataSetChanged();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView.setLayoutResource(R.layout.no_ads_of_mine_layout);
    }

    @Override
    protected void checkItemListIsEmpty(){
        if(postList.isEmpty()){
            // The code looks for empty_inflated to tell whether the stub was already inflated.
            // ViewStub.inflate() can run only once, because the stub removes itself from the
            // hierarchy.
            View emptyLayout = rootView.findViewById(R.id.empty_inflated);

            if(emptyLayout == null){
                emptyView.inflate();

                View emptyInflated = rootView.findViewById(R.id.empty_inflated);

                View mPostNowButton = emptyInflated.findViewById(R.id.no_ads_button);
                mPostNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes the
                        // activities above it, instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("openInPostAd",true);
                        startActivity(intent);
                    }
                });
                // Runs only on first inflation, and only when the fragment was created with
                // FILTER_ADS true. Later empty states reuse the same panel and text.
                if(getArguments() != null && getArguments().getBoolean(FILTER_ADS,false)){
                    TextView noAdsText = (TextView) emptyInflated.findViewById(R.id.no_ads_text);
                    noAdsText.setText("You have no ads in this category*");
                }
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
            Log.e("Empty View", "VISIBLE");
        }else{
            // Once the stub is inflated, ViewStub.setVisibility passes the value on to the
            // inflated view. Before that, it only changes the stub itself.
            emptyView.setVisibility(View.GONE);
            Log.e("Empty View", "GONE");
        }
    }

    @Override
    public int getColumnSpanFromItem(int position) {
        // Every position spans the full column count, so each item fills a row on its own.
        return getResources().getInteger(R.integer.mainv2_postlist_gridcolumns);
    }

    /*Post click behavior*/
    @Override
    public void openPost(RalmetoItem item) {
        Log.e("POSTID", item.getLongID());
        Intent openPostView = new Intent(getActivity(), ItemMessagesActivity.class);
        // ItemMessagesActivity receives the whole item as the "preload" extra, not just the ID
        // logged above.
        openPostView.putExtra("preload", item);
        startActivity(openPostView);
    }

    @Override
    protected MainV3PostGridAdapter getAdapter(){
        return new MyAdsGridAdapter(this, postList,postListContainer);
    }

    @Override
    protected void addItemsToPostList(List<RalmetoItem> targetList, ArrayList<RalmetoItem> fillList) {
        // With FILTER_ADS set, the "online" type keeps the items whose status is "online".
        // "in_progress", "completed" and any other type add none. A missing type reads as "",
        // never null.
        if(getArguments() != null && getArguments().getBoolean(FILTER_ADS,false)){

            List<RalmetoItem> filteredList = new ArrayList<>();

            for(RalmetoItem ralmetoItem : fillList){
                // The type argument is read again for each item, but it does not change during the
                // loop, so every item takes the same branch.
                switch (getArguments().getString(FILTER_TYPE,"")){
                    case LISTING:
                        // Calling equals on the constant means a null status does not throw; it
                        // just fails the match.
                        if (LISTING.equals(ralmetoItem.getStatus())) {
                            filteredList.add(ralmetoItem);
                        }
                        break;
                    case IN_PROGRESS:
                        break;
                    case COMPLETED:
                        break;
                }
            }

            // Matches keep the order they were fetched in and are added after whatever targetList
            // already holds.
            targetList.addAll(filteredList);

        }else{
            super.addItemsToPostList(targetList,fillList);
        }
    }

    public void afterDeleteItem(){
        TabLayout profileTabs = (TabLayout) getActivity().findViewById(R.id.profile_tabs);
        // Only the profile tab's host has R.id.profile_tabs (MyAdsActivity has none). The label
        // gets the current count appended, e.g. " (3)".
        if (profileTabs != null) profileTabs.getTabAt(0).setText(RalmetoApplication.getContext().getString(R.string.MKA1FU) + " (" + postList.size() + ")");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        switch (requestCode){
            case 0:
                // Only request code 0 with RESULT_OK is handled: it stores the returned
                // "postPreload" extra as the last edited item, then reloads the list. Any other
                // code or result does nothing beyond the super call.
                if(resultCode == getActivity().RESULT_OK){
                    LastEditedItem.setLastEditedItem((Item) data.getExtras().get("postPreload"));
                    onRefresh();
                }
        }
    }
}
