/*
 * Lists the items the logged-in user has viewed, read from the Firebase Realtime Database under
 * "/user-itemViewed/<numeric user id>/", newest first, and opens the ad screen for a tapped item.
 * reload runs a one-shot query for the last listViewSize children ordered by viewDate and swaps
 * the adapter's list. It runs when the view is created, on a swipe refresh, whenever a child is
 * added or changed, and when scrolling reaches the end, which first raises listViewSize by 10. The
 * child listener is added in onCreateView and removed in onDestroyView.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.adapters.MyViewsAdapter;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class MyViewsFirebaseFragment extends Fragment
{
    private ListView listView;
    private View rootView;
    /**
     * Replaced by a new list on each reload result; the click handler reads this field, so it
     * indexes the list the adapter currently shows.
     */
    private List<Item> itemsViews = new ArrayList<>();
    private DatabaseReference myRef;
    private MyViewsAdapter adapter;
    /**
     * Starts at ITEMS_AT_START and grows by ITEMS_TO_FETCH_ON_SCROLL at each end of scroll;
     * nothing here lowers it, so later reloads keep the larger window.
     */
    private int listViewSize;
    private static final int ITEMS_TO_FETCH_ON_SCROLL = 10;
    private static final int ITEMS_AT_START = 15;
    private SwipeRefreshLayout swipeContainer;
    private ChildEventListener childEventListener;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_myviews_firebase, container, false);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        listView = (ListView) rootView.findViewById(R.id.myviews_list);
        listViewSize = ITEMS_AT_START;

        myRef = FirebaseDatabase.getInstance().getReference("/user-itemViewed/" + RalmetoLoginManager.INSTANCE.getUserNumericID() + "/");

        adapter = new MyViewsAdapter(getActivity(), itemsViews);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                Intent displayAdsIntent = new Intent(getActivity(), DisplayAdActivity.class);
                // DisplayAdActivity receives the tapped item's getLongID() under the "postId" key.
                displayAdsIntent.putExtra("postId", itemsViews.get(position).getLongID());
                displayAdsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(displayAdsIntent);
            }
        });
        listView.setOnScrollListener(new MyViewsListOnScrollListener());
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh ()
            {
                reload();
            }
        });

        swipeContainer.setRefreshing(true);

        reload();

        // Firebase calls onChildAdded once for each existing child when the listener is attached,
        // so each of those children also triggers a reload. Removals, moves and cancellations are
        // ignored.
        myRef.addChildEventListener(childEventListener = new ChildEventListener()
        {
            @Override
            public void onChildAdded (DataSnapshot dataSnapshot, String s)
            {
                reload();
            }

            @Override
            public void onChildChanged (DataSnapshot dataSnapshot, String s)
            {
                reload();
            }

            @Override
            public void onChildRemoved (DataSnapshot dataSnapshot)
            {

            }

            @Override
            public void onChildMoved (DataSnapshot dataSnapshot, String s)
            {

            }

            @Override
            public void onCancelled (DatabaseError databaseError)
            {

            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView ()
    {
        // Detaching the listener stops change events from calling reload after the view is gone.
        if(myRef != null && childEventListener != null)
            myRef.removeEventListener(childEventListener);
        childEventListener = null;
        super.onDestroyView();
    }

    public void reload()
    {
        if(myRef != null)
        {
            myRef.limitToLast(listViewSize).orderByChild("viewDate").addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange (DataSnapshot dataSnapshot)
                {
                    // Children arrive in ascending viewDate order, and inserting each at index 0
                    // reverses them; viewDates 1, 2, 3 become a list of 3, 2, 1, newest first.
                    itemsViews = new ArrayList<>();
                    for(DataSnapshot child : dataSnapshot.getChildren())
                        itemsViews.add(0, child.getValue(RalmetoItem.class));

                    adapter.setList(itemsViews);
                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onCancelled (DatabaseError databaseError)
                {
                    // A cancelled query only stops the spinner; the current list stays.
                    swipeContainer.setRefreshing(false);
                }
            });
        }
    }

    /**
     * onScroll records the latest positions, and the end check runs only when the scroll state
     * changes.
     */
    private class MyViewsListOnScrollListener implements AbsListView.OnScrollListener
    {
        private int currentFirstVisibleItem;
        private int currentVisibleItemCount;
        private int currentScrollState;
        private int totalItem;

        @Override
        public void onScrollStateChanged (AbsListView view, int scrollState)
        {
            this.currentScrollState = scrollState;
            this.isScrollCompleted();
        }

        @Override
        public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            this.currentFirstVisibleItem = firstVisibleItem;
            this.currentVisibleItemCount = visibleItemCount;
            this.totalItem = totalItemCount;
        }

        private void isScrollCompleted()
        {
            // The end is reached when the items from the first visible one onward all fit on
            // screen while idle. With 15 items, first visible 10 and 5 visible, 15 - 10 = 5, so
            // listViewSize becomes 25 and a larger query runs.
            if (((totalItem - currentFirstVisibleItem) == currentVisibleItemCount) && (currentScrollState == SCROLL_STATE_IDLE))
            {
                listViewSize = listViewSize + ITEMS_TO_FETCH_ON_SCROLL;
                reload();

                //GET MORE ITEMS
            }
        }
    }
}
