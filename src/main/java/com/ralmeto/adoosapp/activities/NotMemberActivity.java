/*
 * Tells the user they are not a member of a Facebook group and offers a button that opens that
 * group. The group and post id come from intent extras read in onCreate. newFacebookIntent tracks
 * a joinGroup event with them and builds a view intent that targets the Facebook app when it is
 * installed, or the group's web URL otherwise.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.models.FacebookGroup;

import java.util.HashMap;
import java.util.Map;

public class NotMemberActivity extends TrackedActivity {

    /**
     * Extra keys. The group must be a serializable FacebookGroup and the post id a Long.
     */
    public static final String EXTRA_GROUP = "group";
    public static final String EXTRA_POST_ID = "postId";
    private FacebookGroup group;
    private Long postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_member);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getIntent() != null) {
            group = (FacebookGroup) getIntent().getSerializableExtra(EXTRA_GROUP);
            postId = (Long) getIntent().getSerializableExtra(EXTRA_POST_ID);
        }
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up acts like the back button here.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setListeners() {
        findViewById(R.id.open_facebook_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(newFacebookIntent());
            }
        });
    }

    /**
     * Builds the intent and records a joinGroup event with the platform, group id, group name and
     * post id on every call.
     */
    public Intent newFacebookIntent() {
        Map<String, String> facebookGroupUrlParams = new HashMap<>();
        facebookGroupUrlParams.put("platform", "Android");
        facebookGroupUrlParams.put("groupid", group.getId());
        facebookGroupUrlParams.put("groupname", group.getName());
        facebookGroupUrlParams.put("postid", postId.toString());
        TrackersManager.INSTANCE.trackEvent("joinGroup", facebookGroupUrlParams);

        Intent facebookIntent;
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            String uri = "fb://group/" + group.getId();
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } catch (Exception e) {
            String url = group.getUrl();
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        return facebookIntent;
    }
}
