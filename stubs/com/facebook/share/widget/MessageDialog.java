// Stand-in for the Facebook SDK (com.facebook.share.widget.MessageDialog): see DialogScreen.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class MessageDialog {

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode();

    private final Activity activity;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public static void show(Activity activity, ShareContent content) {
        new MessageDialog(activity).show(content);
    }

    public void show(ShareContent content) {
        DialogScreen.show(activity, REQUEST_CODE, "messenger", content);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        DialogScreen.register(callbackManager, REQUEST_CODE, callback, new DialogScreen.ResultFactory<Sharer.Result>() {
            @Override
            public Sharer.Result create(Intent data) {
                // The post id is always null here, whatever the screen returns; the SDK reads it
                // from the dialog's result.
                return new Sharer.Result(null);
            }
        });
    }
}
