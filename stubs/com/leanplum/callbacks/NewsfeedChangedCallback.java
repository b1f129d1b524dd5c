// Stand-in for Leanplum's newsfeed change handler (com.leanplum.callbacks.NewsfeedChangedCallback):
// an inbox change handler under the newsfeed name.
package com.leanplum.callbacks;

public abstract class NewsfeedChangedCallback extends InboxChangedCallback {

    public abstract void newsfeedChanged();

    @Override
    public void inboxChanged() {
        newsfeedChanged();
    }
}
