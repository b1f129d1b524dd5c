// Stand-in for the Zendesk SDK's configuration (com.zendesk.sdk.network.impl.ZendeskConfig): holds
// the identity of the user that the support screen shows. Record-only.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
