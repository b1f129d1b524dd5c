/*
 * Narrows the inherited message list to threads about one item, whose id comes from the "post_id"
 * argument, and switches off loading display, caching and the base empty check for that list. The
 * empty view gets item-specific text with the post button hidden.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.MessageThread;

import java.util.ArrayList;
import java.util.List;

public class LayerItemMessagesFragment extends LayerMessagesFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass inflates the layout and sets emptyView, which must exist before it is
        // configured below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //Configure EmptyView
        ((TextView) emptyView.findViewById(R.id.empty_message_text))
                .setText("This item has not received any messages.*");
        emptyView.findViewById(R.id.btn_post_item).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void showLoading() {
        // Never show loading on lists of messages about an item
    }



    @Override
    public int getLayoutRes() {
        return R.layout.fragment_messages_item;
    }

    @Override
    public void setMessageList() {
        // Filtering runs before the base setMessageList so the base works on the narrowed list.
        filterItemMessages();
        super.setMessageList();
    }

    @Override
    public void cacheMessageList() {
        // DO NOTHING
    }

    @Override
    protected void checkNotEmpty() {
        // DO NOTHING
    }

    private void filterItemMessages() {
        // getArguments must be non-null; a missing "post_id" gives a null id, so no thread matches
        // and the list becomes empty.
        String id = getArguments().getString("post_id");
        List<MessageThread> newMessageList = new ArrayList<>();
        for (MessageThread t : messageList) {
            if (id != null && id.equals(t.getItem().getId())) {
                newMessageList.add(t);
            }
        }
        messageList = newMessageList;
    }
}
