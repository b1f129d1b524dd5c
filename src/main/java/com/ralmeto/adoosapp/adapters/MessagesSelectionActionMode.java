/*
 * Runs the contextual action bar for selecting message threads and offers a single delete action
 * guarded by a confirmation dialog. Confirming removes every checked thread from the adapter's
 * list and redraws it at once. For each removed thread that has a conversation, it then lowers the
 * launcher badge, deletes the Layer conversation for all participants and queues a DELETE request
 * to the server. The adapter's list is read and changed in place here. Any exit from the action
 * mode, whether after a delete or when the user leaves it, hands the selection reset back to the
 * adapter.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.ralmeto.adoosapp.utils.BadgeUtils;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.query.CompoundPredicate;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * Callback attached when message selection starts; it holds only the context for resources and
 * dialogs, and the adapter whose list and checked flags it works on.
 */
public class MessagesSelectionActionMode implements ActionMode.Callback {
    private MessageListAdapter mAdapter;
    private Context context;


    public MessagesSelectionActionMode(Context ctx,MessageListAdapter adapter) {
        this.context = ctx;
        this.mAdapter = adapter;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The item has no id, and onActionItemClicked finds it again by comparing this same title
        // string, so both places must use the same resource.
        MenuItem m=menu.add(context.getResources().getString(R.string.M86HGA))
                .setIcon(R.drawable.icon_delete_24);
        m.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // mutate() gives this icon its own drawable state, so the colour filter doesn't tint other
        // places that share the same drawable resource.
        m.getIcon().mutate().setColorFilter(ContextCompat.getColor(context, R.color.action_items_color), PorterDuff.Mode.SRC_IN);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed, so the one item added in
        // onCreateActionMode stays as it is.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        if (item.getTitle().equals(context.getResources().getString(R.string.M86HGA))){
            createAndShowDeleteConfirmationDialog(mode);
        }
        // Every click is reported as handled, including a title that matches nothing.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Reached both from the dialog's finish() and from the user leaving the mode, so the
        // adapter resets selection in either case.
        mAdapter.resetMessagesSelectionState();
    }


    private void createAndShowDeleteConfirmationDialog(final ActionMode mode) {
        final AlertDialog.Builder alert =new AlertDialog.Builder(context);
        alert.setTitle(R.string.MVJUQN);
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletion reads the threads' checked flags, so it must run before finish()
                // triggers onDestroyActionMode and the adapter's selection reset.
                deleteSelectedMessages();
                mode.finish();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; the action mode and the current selection stay
                // active.
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    private void deleteSelectedMessages() {
        // Checked threads are copied out first so the list is never changed inside its own
        // for-each loop.
        ArrayList<MessageThread> selected = new ArrayList<>();
        for (MessageThread thread : mAdapter.getMessagesList()) {
            if (thread.isChecked()) {
                selected.add(thread);
            }
        }

        // The list is trimmed and redrawn before any remote call, so rows vanish at once whether
        // or not the Layer or server deletions later succeed.
        mAdapter.getMessagesList().removeAll(selected);
        mAdapter.notifyDataSetChanged();
        for (MessageThread thread : selected) {

            // A thread without a conversation is only dropped from the list; no badge change and
            // no remote deletion happen for it.
            if (thread.getConversation() != null)  {
                Query query = Query.builder(Conversation.class)
                        .predicate(new CompoundPredicate(
                                CompoundPredicate.Type.AND,
                                new Predicate(Conversation.Property.ID, Predicate.Operator.EQUAL_TO, thread.getConversation().getId()),
                                new Predicate(Conversation.Property.HAS_UNREAD_MESSAGES, Predicate.Operator.EQUAL_TO, true)))
                        .build();

                // The COUNT query counts conversations that match both the ID and the unread flag,
                // so for one ID it gives 0 or 1 rather than a number of messages; e.g. an unread
                // conversation lowers the badge by 1.
                int messageNotSeen = ((Long)LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(query, Query.ResultType.COUNT).get(0)).intValue();
                BadgeUtils.increaseCountBy(-messageNotSeen);
                // The launcher icon is refreshed after each thread with the running total kept by
                // BadgeUtils.
                ShortcutBadger.applyCount(context, BadgeUtils.getCount());
                requestMessageDeletionFromLayer(thread.getConversation().getId().toString());
                // The server call uses the thread's own message id, not the Layer conversation id
                // used on the line above.
                requestMessageDeletionFromAPI(thread.getMessageId());
            }
        }

    }

    /**
     * Looks the conversation up again by its string ID with an OBJECTS query; if at least one
     * match comes back, the first is deleted, otherwise only an error is logged.
     */
    private void requestMessageDeletionFromLayer(String conversationId) {
        Query query = Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.ID, Predicate.Operator.EQUAL_TO, conversationId))
                .build();

        List<Conversation> conversations = LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(query, Query.ResultType.OBJECTS);

        if (conversations != null && conversations.size() > 0) {
            Conversation conversation = conversations.get(0);
            Log.d("LayerChatAct", "Deleted: " + conversation.getId().toString());
            // ALL_PARTICIPANTS removes the conversation for every member, not only for this user.
            conversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
        } else {
            Log.e("LayerChatAct", "Conversation: " + conversationId + " Not found");
        }
    }


    /**
     * Queued on the shared HTTPRequester queue and sent asynchronously; both listeners only log,
     * so a failed DELETE leaves the thread removed locally with no retry or restore.
     */
    private void requestMessageDeletionFromAPI(final String apiMessageId) {

        final RalmetoJsonObjectRequest request = new RalmetoJsonObjectRequest(
                Request.Method.DELETE,
                RalmetoUrls.INSTANCE.getConversationUrl(apiMessageId),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(MessagesSelectionActionMode.class.getSimpleName(), "Se borró el mensaje " + apiMessageId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(MessagesSelectionActionMode.class.getSimpleName(), "Error: " + error.getMessage());
                        Log.e(MessagesSelectionActionMode.class.getSimpleName(), "No se pudo borrar el mensaje " + apiMessageId);
                    }
                });

        HTTPRequester.INSTANCE.addToRequestQueue(request);
    }
}
