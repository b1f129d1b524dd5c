/*
 * Item-message list variant using the fragment_messages layout and an ItemMessagesListAdapter
 * built over the inherited messageList.
 */
package com.ralmeto.adoosapp.fragments;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.ItemMessagesListAdapter;
import com.ralmeto.adoosapp.adapters.MessageListAdapter;

public class LayerItemMessages2Fragment extends LayerItemMessagesFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_messages;
    }

    @Override
    protected MessageListAdapter getMessageListAdapter() {
        return new ItemMessagesListAdapter(getActivity(), messageList);
    }
}
