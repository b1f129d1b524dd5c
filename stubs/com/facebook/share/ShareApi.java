// Stand-in for the Facebook SDK (com.facebook.share.ShareApi): shares are recorded in SHARED (also
// those made through the share, message and invite dialogs), nothing is posted. Sharing in the
// background needs a live token with publish_actions, as in the SDK.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareApi {

    /** What was shared in this process: "channel content". */
    public static final List<String> SHARED = Collections.synchronizedList(new ArrayList<String>());

    private ShareApi() {
    }

    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired() || !token.getPermissions().contains("publish_actions")) {
            if (callback != null) callback.onError(new FacebookException("Sharing requires a token with publish_actions"));
            return;
        }
        SHARED.add("api " + content);
        if (callback != null) callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + SHARED.size()));
    }
}
