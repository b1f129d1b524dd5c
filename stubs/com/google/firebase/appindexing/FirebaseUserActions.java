// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.FirebaseUserActions: records
// the start and end of each user action to the log.
package com.google.firebase.appindexing;

import android.util.Log;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    public void start(Action action) {
        Log.i("FirebaseUserActions", "start " + action);
    }

    public void end(Action action) {
        Log.i("FirebaseUserActions", "end " + action);
    }
}
