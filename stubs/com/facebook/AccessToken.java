// Stand-in for the Facebook SDK (com.facebook.AccessToken): the Facebook session; the current one
// is set by the LoginManager stand-in and cleared by logOut.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Date expires) {
        this.token = token;
        this.userId = userId;
        // A null permissions collection throws here, where the SDK takes it as empty.
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(new HashSet<>(declinedPermissions));
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only the static field changes; the SDK also persists the token and broadcasts the change.
     */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }
}
