package com.ralmeto.adoosapp.fragments;

import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.ralmeto.adoosapp.adapters.MessageListAdapter;
import com.ralmeto.adoosapp.adapters.MessageListBuyingAdapter;
import com.ralmeto.adoosapp.events.BuyingMessagesReadyEvent;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The conversations the logged user started (the "from" side: the user asking about someone
 * else's item), each row titled with the item. After each load it posts a BuyingMessagesReadyEvent
 * with the number of those conversations that have unread messages.
 */
public class LayerMessagesBuyingFragment extends LayerMessagesFragment {

    @Override
    public void setMessageList() {
        User me = RalmetoLoginManager.INSTANCE.getUser();
        List<MessageThread> buying = new ArrayList<>();
        for (MessageThread thread : messageList) {
            User from = thread.getUserFrom();
            if (me != null && from != null && (from.getUserID().equals(me.getUserID()) || from.getUserID().equals(me.getUserNumericID()))) {
                buying.add(thread);
            }
        }
        messageList = buying;
        super.setMessageList();
        EventBus.getDefault().post(new BuyingMessagesReadyEvent(countUnread()));
    }

    private int countUnread() {
        if (!LayerClientWrapper.INSTANCE.getLayerClient().isAuthenticated()) {
            return 0;
        }
        Query<Conversation> unreadQuery = Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.HAS_UNREAD_MESSAGES, Predicate.Operator.EQUAL_TO, true))
                .build();
        Set<String> unreadIds = new HashSet<>();
        for (Object conversation : LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(unreadQuery, Query.ResultType.OBJECTS)) {
            unreadIds.add(((Conversation) conversation).getId().toString());
        }
        int count = 0;
        for (MessageThread thread : messageList) {
            if (unreadIds.contains(thread.getConversationId())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void cacheMessageList() {
        // The inbox cache holds all conversations; this filtered list is not cached.
    }

    @Override
    protected MessageListAdapter getMessageListAdapter() {
        return new MessageListBuyingAdapter(getActivity(), messageList);
    }
}
