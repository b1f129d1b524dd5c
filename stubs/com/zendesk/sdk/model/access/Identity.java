// Stand-in for the Zendesk SDK's user identity (com.zendesk.sdk.model.access.Identity).
package com.zendesk.sdk.model.access;

public interface Identity {
}
