/*
 * Shows message threads with the item_message_item_row layout: every view type is inflated into a
 * MessageThreadViewHolder, and binding and the thread list are left to MessageListAdapter.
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

public class ItemMessagesListAdapter extends MessageListAdapter {
    public ItemMessagesListAdapter(Context context, List<MessageThread> messageThreadList) {
        super(context, messageThreadList, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageThreadViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_item_row, parent, false)
        );
    }
}
