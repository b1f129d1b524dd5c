// Stand-in for the UXCam SDK (com.uxcam.UXCam): records no session. It logs the start and tells
// each verification listener that verification failed, so no recording links exist. Record-only.
package com.uxcam;

import android.util.Log;

public class UXCam {

    public interface OnVerificationListener {
        void onVerificationSuccess();

        void onVerificationFailed(String message);
    }

    public static void startWithKey(String appKey) {
        Log.d("UXCam", "startWithKey " + appKey + " (stand-in: nothing is recorded)");
    }

    public static void addVerificationListener(OnVerificationListener listener) {
        listener.onVerificationFailed("UXCam stand-in: no recording");
    }

    public static String urlForCurrentSession() {
        return null;
    }

    public static String urlForCurrentUser() {
        return null;
    }
}
