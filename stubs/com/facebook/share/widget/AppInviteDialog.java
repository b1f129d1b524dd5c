// Stand-in for the Facebook SDK (com.facebook.share.widget.AppInviteDialog): see DialogScreen.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode();

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here, whereas the SDK checks whether a native or web-fallback invite dialog can
     * be shown.
     */
    public static boolean canShow() {
        return true;
    }

    public void show(AppInviteContent content) {
        DialogScreen.show(activity, REQUEST_CODE, "invite", content);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        DialogScreen.register(callbackManager, REQUEST_CODE, callback, new DialogScreen.ResultFactory<Result>() {
            @Override
            public Result create(Intent data) {
                return new Result(data != null && data.getExtras() != null ? data.getExtras() : new Bundle());
            }
        });
    }

    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
