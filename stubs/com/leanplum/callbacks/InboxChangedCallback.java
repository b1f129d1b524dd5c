// Stand-in for Leanplum's inbox change handler (com.leanplum.callbacks.InboxChangedCallback).
package com.leanplum.callbacks;

public abstract class InboxChangedCallback {
    public abstract void inboxChanged();
}
