// Stand-in for the Facebook SDK (com.facebook.CallbackManager): routes activity results of the
// Facebook screens to the callbacks registered for their request codes.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
