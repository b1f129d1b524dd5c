// Stand-in for the Leanplum inbox / newsfeed (com.leanplum.LeanplumInbox): messages held in memory,
// empty until something delivers one (add, the stand-in's way in for what the Leanplum servers
// would send), and change handlers told of every change.
package com.leanplum;

import com.leanplum.callbacks.InboxChangedCallback;

import java.util.ArrayList;
import java.util.List;

public class LeanplumInbox {

    private final List<NewsfeedMessage> messages = new ArrayList<>();
    private final List<InboxChangedCallback> handlers = new ArrayList<>();

    public List<NewsfeedMessage> allMessages() {
        return new ArrayList<>(messages);
    }

    public List<NewsfeedMessage> unreadMessages() {
        List<NewsfeedMessage> unread = new ArrayList<>();
        for (NewsfeedMessage message : messages) {
            if (!message.isRead()) {
                unread.add(message);
            }
        }
        return unread;
    }

    public void add(NewsfeedMessage message) {
        messages.add(message);
        changed();
    }

    public void addChangedHandler(InboxChangedCallback handler) {
        handlers.add(handler);
    }

    public void removeChangedHandler(InboxChangedCallback handler) {
        handlers.remove(handler);
    }

    void changed() {
        for (InboxChangedCallback handler : new ArrayList<>(handlers)) {
            handler.inboxChanged();
        }
    }
}
