// Stand-in for the Facebook SDK (com.facebook.applinks.AppLinkData): there are no deferred app
// links, so the handler is always told none was found (null).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
