// Stand-in for the Facebook SDK's dialog plumbing (com.facebook.share.widget): a dialog records what
// it shares and opens the stand-in Facebook screen, whose result goes to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.ShareApi;

final class DialogScreen {

    interface ResultFactory<R> {
        R create(Intent data);
    }

    private DialogScreen() {
    }

    static void show(Activity activity, int requestCode, String channel, Object content) {
        // The content is recorded before the screen opens, so a share that is later cancelled
        // stays in SHARED; through the SDK, a cancelled dialog posts nothing.
        ShareApi.SHARED.add(channel + " " + content);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra("com.facebook.share.channel", channel), requestCode);
    }

    static <R> void register(CallbackManager callbackManager, int requestCode, final FacebookCallback<R> callback,
                             final ResultFactory<R> factory) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(factory.create(data));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}
