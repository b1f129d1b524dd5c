/*
 * Buying-side message thread list. It passes true as the third argument to MessageListAdapter and
 * builds each row from message_buying_item_row inside a MessageThreadViewHolder.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.viewholders.MessageThreadViewHolder;

import java.util.List;

public class MessageListBuyingAdapter extends MessageListAdapter {

    public MessageListBuyingAdapter(Context context, List<MessageThread> messageList) {
        super(context, messageList, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView adds the row itself.
        return new MessageThreadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_buying_item_row, parent, false));
    }
}
