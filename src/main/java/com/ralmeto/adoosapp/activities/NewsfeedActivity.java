/*
 * Lists the Leanplum inbox messages in a ListView, in the reverse of the order Leanplum returns
 * them, and marks a message read when it is tapped. populateNewsfeed fills the inboxMessages stack
 * that NewsfeedAdapter is built on. setOnUpdateListener can register a handler that adds unread
 * messages on each change, and onDestroy removes that handler if one was set.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.NewsfeedAdapter;
import com.leanplum.Leanplum;
import com.leanplum.NewsfeedMessage;
import com.leanplum.callbacks.InboxChangedCallback;
import com.leanplum.callbacks.NewsfeedChangedCallback;

import java.util.List;
import java.util.Stack;

public class NewsfeedActivity extends AppCompatActivity {

    private NewsfeedAdapter inboxAdapter;

    /**
     * Backing list for the adapter. It is filled in reverse by popMessagesToNewsfeedStack and is
     * only appended to.
     */
    private Stack<NewsfeedMessage> inboxMessages = new Stack<>();

    private ListView listView;
    /**
     * Null until setOnUpdateListener runs; onDestroy unregisters it only if it was set.
     */
    private InboxChangedCallback inboxChangedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsfeed);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        populateNewsfeed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inboxChangedCallback != null) {
            Leanplum.getInbox().removeChangedHandler(inboxChangedCallback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated. This only turns on the up arrow, which onOptionsItemSelected
        // handles by calling finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Get all the messages from the Leanplum inbox.
     */

    protected void populateNewsfeed() {
        // The messages are copied into the stack before the adapter is created, so the first draw
        // shows all of them.
        List<NewsfeedMessage> allInboxMessages = Leanplum.getInbox().allMessages();
        popMessagesToNewsfeedStack(allInboxMessages);
        listView = (ListView) findViewById(R.id.newsfeed_list);
        inboxAdapter = new NewsfeedAdapter(this, inboxMessages);
        listView.setAdapter(inboxAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped message is looked up in the adapter's own list at the clicked
                // position.
                NewsfeedMessage newsfeedMessage =
                        inboxAdapter.getNewsfeedMessageList().get(position);
                // mark the message is read if it is unread
                if (!newsfeedMessage.isRead()) {
                    newsfeedMessage.read();
                    inboxAdapter.notifyDataSetChanged();
                    // change the read indicator
                    ImageView readIndicator =
                            (ImageView) view.findViewById(R.id.newsfeed_message_indicator);
                    // The clicked row's indicator is greyed at once, in addition to the data
                    // refresh above.
                    readIndicator.setColorFilter(
                            ContextCompat.getColor(parent.getContext(), R.color.lighter_gray));
                }
            }
        });
    }

    /**
     * Sets a listener on message update.
     */

    protected void setOnUpdateListener() {
        // On each change, the unread messages are pushed onto the stack in reverse and also passed
        // to addNewsfeedMessages.
        inboxChangedCallback = new NewsfeedChangedCallback() {
            @Override
            public void newsfeedChanged() {
                List<NewsfeedMessage> fetchedMessages = Leanplum.newsfeed().unreadMessages();
                popMessagesToNewsfeedStack(fetchedMessages);
                inboxAdapter.addNewsfeedMessages(fetchedMessages);
            }
        };
        Leanplum.newsfeed().addChangedHandler(inboxChangedCallback);
    }

    /**
     * Adds the given messages to the stack in reverse order.
     */
    private void popMessagesToNewsfeedStack(List<NewsfeedMessage> allInboxMessages){
        // Iterates from the last index down, so for messages [a, b, c] the stack gets c, b, a. An
        // empty list adds nothing.
        for(int i = allInboxMessages.size() - 1; i >= 0; i--){
            inboxMessages.add(allInboxMessages.get(i));
        }
    }
}
