package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.DeepLinksHandler;

/**
 * Test screen: lists the app's deep links that need no parameters; a tap opens the screen the link
 * leads to, as DeepLinksHandler resolves it.
 */
public class DeepLinksTestActivity extends TrackedActivity {
    /** The links' hosts: DeepLinksHandler dispatches on the host alone. */
    private static final String[] LINKS = {
            "main", "posting", "postinghome", "signup", "invitefriend", "onboarding", "myads", "favourites",
            "following", "followfriendsfacebook", "recommendedusers", "searchcontacts", "newsfeed", "likes",
            DeepLinksHandler.BANNERSELL};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ListView listView = (ListView) findViewById(R.id.simple_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LINKS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null intent means the handler opens the screen itself.
                Intent intent = new DeepLinksHandler(DeepLinksTestActivity.this).getIntentFromURI(
                        new Uri.Builder().authority(LINKS[position]).build());
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }
}
