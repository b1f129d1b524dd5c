/*
 * Displays a list of Facebook groups chosen elsewhere, together with a post id, so the user can
 * share that post in them. onCreate pulls the group map and the post id out of the launching
 * intent, hands both to FacebookSelectedGroupsAdapter, and shows the result in a vertical
 * RecyclerView. The close button and the toolbar up arrow both just finish the activity.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.FacebookSelectedGroupsAdapter;
import com.ralmeto.adoosapp.models.FacebookGroup;

import java.util.Map;

/**
 * Shows the selected Facebook groups to share a post in.
 */
public class PostShareInGroupsActivity extends TrackedActivity {

    /**
     * Intent keys. The caller must put a Serializable Map<String, FacebookGroup> under
     * EXTRA_SELECTED_GROUPS and a Long under EXTRA_POST_ID, because onCreate casts to exactly
     * those types.
     */
    public static final String EXTRA_SELECTED_GROUPS = "selectedGroups";
    public static final String EXTRA_POST_ID = "postId";
    private Map<String, FacebookGroup> selectedGroups;
    private Long postId;

    /**
     * Initialize vars based on intent and set the groups list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_share_in_groups);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_dark);
        setSupportActionBar(toolbar);

        // Both fields stay null if there is no intent or if either extra is absent, and that null
        // is passed straight to the adapter. The map cast is unchecked, so its key and value types
        // are not verified here.
        if (getIntent() != null) {
            //noinspection unchecked
            selectedGroups = (Map<String, FacebookGroup>) getIntent().getSerializableExtra(EXTRA_SELECTED_GROUPS);
            postId = (Long) getIntent().getSerializableExtra(EXTRA_POST_ID);
        }

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.selected_groups_list);
        // Fixed size tells RecyclerView that changes to the adapter's contents do not change the
        // list's own dimensions, so it can skip re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        FacebookSelectedGroupsAdapter facebookSelectedGroupsAdapter = new FacebookSelectedGroupsAdapter(this, selectedGroups, postId);
        mRecyclerView.setAdapter(facebookSelectedGroupsAdapter);

        setListeners();
    }

    /**
     * Sets different listeners
     */
    private void setListeners() {
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Sets back button to toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    /**
     * Exits activity when back button clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow finishes directly rather than going through onBackPressed. Every other item
        // is left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
