// Stand-in for the Layer SDK's com.layer.sdk.messaging.Identity: a chat participant, known by user id.
package com.layer.sdk.messaging;

public class Identity {
    private final String userId;

    public Identity(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identity && userId.equals(((Identity) o).userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    @Override
    public String toString() {
        return userId;
    }
}
