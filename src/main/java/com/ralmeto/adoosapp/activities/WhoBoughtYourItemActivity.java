/*
 * Shows the chat conversations about an item the user sold, newest reply first, so the user can
 * pick the buyer. The item arrives as a serializable extra. onCreate loads it, and then
 * setupDisplay queries the messaging client, keeps the conversations whose thread item matches the
 * sold item's long ID, sorts them and binds them to the list adapter. The adapter reports a pick
 * through onConversationSelected, which only logs and closes the screen, as the cancel text also
 * does.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.SoldItemRelatedConversationsAdapter;
import com.ralmeto.adoosapp.helpers.ObjectContainer;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.models.User;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.query.Query;
import com.layer.sdk.query.SortDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhoBoughtYourItemActivity extends TrackedActivity implements SoldItemRelatedConversationsAdapter.HasSelectableConversation{

    public static final String EXTRA_SOLD_ITEM = "soldItem";
    /**
     * Taken from the shared ObjectContainer by the key "LayerClient" when the activity instance is
     * built, so it must be registered there before this screen opens.
     */
    private final LayerClient layerClient = (LayerClient) ObjectContainer.getInstance().getComponent("LayerClient");
    private static final String TAG = "WhoBoughtYourItem";

    private Item soldItem;

    /**
     * Set only when a sold item is present.
     */
    private List<MessageThread> relatedConversations;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_bought_your_item);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        loadSoldItem();
        setupDisplay();
    }

    private void loadSoldItem() {
        // Without this extra, soldItem stays null: no query runs and the title falls back to
        // "Item".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_SOLD_ITEM)) {
            this.soldItem = (Item) getIntent().getSerializableExtra(EXTRA_SOLD_ITEM);
            Log.d(TAG, "El long ID del item vendido es: " + soldItem.getLongID());
        }
    }

    private void setupDisplay() {
        initConversationsAdapter();
        setItemName();
        setButtonListeners();
    }

    private void setItemName() {
        String itemName = "Item";
        if (soldItem != null) itemName = soldItem.getTitle();
        TextView itemNameView = (TextView) findViewById(R.id.who_bought_your_item_itemname_text);
        // The layout text carries a ":1" placeholder that is replaced by the bold item name. The
        // name is HTML-escaped, so "A & B" becomes "A &amp; B" and renders literally. This works
        // once only, because after replacement the placeholder is gone.
        itemNameView.setText(Html.fromHtml(itemNameView.getText().toString().replace(":1", "<b>" + TextUtils.htmlEncode(itemName) + "</b>")));
    }

    private void setButtonListeners() {
        findViewById(R.id.who_bought_your_item_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initConversationsAdapter() {
        if (soldItem != null) {
            this.relatedConversations = requestRelatedConversations();
            loadAdapterData(relatedConversations);
        }
    }

    private List<MessageThread> requestRelatedConversations() {
        List<MessageThread> soldItemRelatedConversations = new ArrayList<>();
        Query<Conversation> query = Query.builder(Conversation.class)
                .sortDescriptor(new SortDescriptor(Conversation.Property.LAST_MESSAGE_RECEIVED_AT, SortDescriptor.Order.DESCENDING)).build();
        // When the client is not authenticated, no query runs and an empty list is returned, so
        // the screen shows no conversations.
        if (layerClient.isAuthenticated()) {
            // The query already orders conversations by last message received, newest first; the
            // result is re-sorted below by last response date.
            List<Conversation> conversations = (List<Conversation>) layerClient.executeQuery(query, Query.ResultType.OBJECTS);
            for (Conversation conversation : conversations) {
                MessageThread thread = MessageThread.createFromConversation(conversation);
                // A conversation is kept only if it has a last message and its thread item's long
                // ID equals the sold item's. The IDs are compared with equals.
                if (conversation.getLastMessage() != null && thread.getItem().getLongID().equals(soldItem.getLongID())) {
                    Log.d(TAG, "Cargo conversacion con id: " + conversation.getId().toString());
                    soldItemRelatedConversations.add(thread);
                }
            }
            // We then sort the whole result
            Collections.sort(soldItemRelatedConversations, threadComparator);
        }
        return soldItemRelatedConversations;
    }

    // Most recent responses are first
    private Comparator<MessageThread> threadComparator = new Comparator<MessageThread>() {
        @Override
        public int compare(MessageThread t1, MessageThread t2) {
            // Uses comparisons rather than subtraction, so the result is always -1, 0 or 1
            // whatever the gap. For responses at 2000 and 1000 it returns -1, which puts the 2000
            // thread first, and equal times give 0.
            return t1.getDateLastResponse() > t2.getDateLastResponse() ? -1
                    : (t1.getDateLastResponse() < t2.getDateLastResponse() ? 1 : 0);
        }
    };

    private void loadAdapterData(List<MessageThread> relatedConversations) {
        Log.i(TAG, "Se muestran " + relatedConversations.size() + " conversaciones referentes al item vendido.");
        SoldItemRelatedConversationsAdapter adapter = new SoldItemRelatedConversationsAdapter(this, relatedConversations);
        ListView listView = (ListView) findViewById(R.id.who_bought_your_item_messages_listview);
        // Clears the list's row dividers.
        listView.setDivider(null);
        listView.setAdapter(adapter);
    }

    @Override
    public void onConversationSelected (User user) {
        // Nothing is passed back to the caller; the screen just closes.
        Log.d(TAG, "Se selecciono la conversacion con el usuario de id: " + user.getUserNumericID());
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean an=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                an = super.onOptionsItemSelected(item);
        }
        return an;
    }
}
