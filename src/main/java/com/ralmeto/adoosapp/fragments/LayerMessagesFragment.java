/*
 * Builds the inbox in stages that subclasses can override. loadConversations fills messageList,
 * and setMessageList shows it through the adapter from getMessageListAdapter. cacheMessageList
 * then records the list and checkNotEmpty toggles the empty view. Subclasses use these hooks to
 * filter the list, change the adapter or skip caching. The chat-client listener and the EventBus
 * subscription exist only between onResume and onPause.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Identity;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.query.Query;
import com.layer.sdk.query.SortDescriptor;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.adapters.MessageListAdapter;
import com.ralmeto.adoosapp.chatLayer.RalmetoLayerAuthenticationListener;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: the chat conversations of the logged user, newest first. It reloads them from the
 * chat client when shown, when the client gets authenticated and whenever the client reports a
 * change; a logged-out user has no conversations. Until the first load it shows
 * the last list loaded (cacheMessageList), else a loading wheel; with no conversations it shows the
 * empty view, whose button starts posting an item.
 */
public class LayerMessagesFragment extends Fragment implements LayerChangeEventListener {

    /**
     * Static, so it outlives each fragment and a new instance starts from the previous list.
     */
    private static List<MessageThread> cachedMessageList;

    /**
     * Each load replaces the whole list rather than editing it, so an adapter built earlier keeps
     * its own list.
     */
    protected List<MessageThread> messageList = new ArrayList<>();
    protected View emptyView;
    private RecyclerView listView;
    private View loadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutRes(), container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.messages_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadingView = rootView.findViewById(R.id.messages_loading);
        emptyView = rootView.findViewById(R.id.messages_empty_view);
        // Hidden until a list is shown, so it does not appear during loading.
        emptyView.setVisibility(View.GONE);
        emptyView.findViewById(R.id.btn_post_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and clears the
                // activities above it instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("openInPostAd", true);
                startActivity(intent);
            }
        });
        // A copy, so this instance's list shares no storage with the static cache; it is shown
        // before the first load in onResume.
        if (cachedMessageList != null) {
            messageList = new ArrayList<>(cachedMessageList);
            setMessageList();
        } else {
            showLoading();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause; the load below catches up on changes missed
        // while paused.
        LayerClientWrapper.INSTANCE.getLayerClient().registerEventListener(this);
        EventBus.getDefault().register(this);
        loadConversations();
    }

    @Override
    public void onPause() {
        super.onPause();
        LayerClientWrapper.INSTANCE.getLayerClient().unregisterEventListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Authentication can finish after the load in onResume found the client unauthenticated; this
     * reloads then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLayerAuthenticated(RalmetoLayerAuthenticationListener.RalmetoLayerAuthenticationEvent event) {
        loadConversations();
    }

    @Override
    public void onChangeEvent(LayerChangeEvent layerChangeEvent) {
        // The reload touches views, so it is posted to the UI thread; isAdded is checked again
        // because the fragment may detach before the Runnable runs.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        loadConversations();
                    }
                }
            });
        }
    }

    /**
     * Reads the conversations from the chat client into messageList (each with its unread count and
     * the other participant's status of its last message), then shows them. Nothing is
     * read before the client is authenticated; for a logged-out user the list is empty.
     */
    protected void loadConversations() {
        LayerClient layerClient = LayerClientWrapper.INSTANCE.getLayerClient();
        if (!layerClient.isAuthenticated()) {
            // A logged-in user waiting for authentication keeps the current list or the wheel;
            // only a logged-out user gets the empty list.
            if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                messageList = new ArrayList<>();
                setMessageList();
            }
            return;
        }
        Query<Conversation> query = Query.builder(Conversation.class)
                .sortDescriptor(new SortDescriptor(Conversation.Property.LAST_MESSAGE_RECEIVED_AT, SortDescriptor.Order.DESCENDING))
                .build();
        List<MessageThread> threads = new ArrayList<>();
        for (Object result : layerClient.executeQuery(query, Query.ResultType.OBJECTS)) {
            Conversation conversation = (Conversation) result;
            Message lastMessage = conversation.getLastMessage();
            // A conversation without a last message is skipped.
            if (lastMessage != null) {
                MessageThread thread = MessageThread.createFromConversation(conversation);
                thread.setUnreadMessagesCount(conversation.getTotalUnreadMessageCount());
                // The status kept comes from a participant other than the authenticated user; with
                // several others, the last one iterated wins.
                for (Identity participant : lastMessage.getRecipientStatus().keySet()) {
                    if (!participant.equals(layerClient.getAuthenticatedUser())) thread.setRecipientStatus(lastMessage.getRecipientStatus(participant));
                }
                threads.add(thread);
            }
        }
        messageList = threads;
        setMessageList();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public int getLayoutRes() {
        return R.layout.fragment_layer_messages;
    }

    /**
     * Shows messageList.
     */
    public void setMessageList() {
        // The wheel is hidden first, so a cached or an empty list replaces it.
        loadingView.setVisibility(View.GONE);
        listView.setAdapter(getMessageListAdapter());
        cacheMessageList();
        checkNotEmpty();
    }

    public void cacheMessageList() {
        // A copy, so later changes to messageList do not alter the cache.
        cachedMessageList = new ArrayList<>(messageList);
    }

    protected void checkNotEmpty() {
        // The empty view shows only when messageList holds no thread.
        emptyView.setVisibility(messageList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected MessageListAdapter getMessageListAdapter() {
        return new MessageListAdapter(getActivity(), messageList, false);
    }
}
