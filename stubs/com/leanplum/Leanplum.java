// Stand-in for the Leanplum SDK (com.leanplum.Leanplum): one in-memory inbox (also the newsfeed) and
// the user attributes it is given, recorded and logged. Nothing is sent.
package com.leanplum;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Leanplum {

    private static final LeanplumInbox INBOX = new LeanplumInbox();
    private static final Map<String, Object> USER_ATTRIBUTES = new HashMap<>();

    public static LeanplumInbox getInbox() {
        return INBOX;
    }

    public static LeanplumInbox newsfeed() {
        return INBOX;
    }

    public static void setUserAttributes(Map<String, ?> attributes) {
        USER_ATTRIBUTES.putAll(attributes);
        Log.d("Leanplum", "user attributes " + USER_ATTRIBUTES);
    }

    public static Map<String, Object> getUserAttributes() {
        return USER_ATTRIBUTES;
    }
}
