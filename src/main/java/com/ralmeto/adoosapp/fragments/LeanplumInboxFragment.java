/*
 * Builds the list once, when the view is created. It copies the inbox messages in reverse order
 * into a fresh list and gives that list to a NewsfeedAdapter. A tap looks the message up by
 * position in the adapter's list. Only an unread message is marked read, redrawn by the adapter
 * and greyed on its row.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.leanplum.Leanplum;
import com.leanplum.NewsfeedMessage;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.NewsfeedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Leanplum inbox in a tab, newest message first, as NewsfeedActivity shows it: a tap marks a
 * message read.
 */
public class LeanplumInboxFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leanplum_inbox, container, false);
        List<NewsfeedMessage> messages = new ArrayList<>();
        List<NewsfeedMessage> inbox = Leanplum.getInbox().allMessages();
        // Walking from the last index down reverses allMessages(), so inbox messages [a, b, c] are
        // shown as c, b, a.
        for (int i = inbox.size() - 1; i >= 0; i--) {
            messages.add(inbox.get(i));
        }
        final NewsfeedAdapter adapter = new NewsfeedAdapter(getActivity(), messages);
        ListView listView = (ListView) rootView.findViewById(R.id.newsfeed_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's own list is used because its positions match the rows.
                NewsfeedMessage message = adapter.getNewsfeedMessageList().get(position);
                // A tap on an already read message does nothing.
                if (!message.isRead()) {
                    message.read();
                    // The tapped row's indicator is also tinted directly, as well as through the
                    // adapter refresh.
                    adapter.notifyDataSetChanged();
                    ((ImageView) view.findViewById(R.id.newsfeed_message_indicator))
                            .setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.lighter_gray));
                }
            }
        });
        return rootView;
    }
}
