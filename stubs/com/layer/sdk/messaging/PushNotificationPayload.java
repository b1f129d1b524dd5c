// Stand-in for the Layer SDK's com.layer.sdk.messaging.PushNotificationPayload: a push's text and
// data map, written into and read back from the extras of the com.layer.sdk.PUSH broadcast.
package com.layer.sdk.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationPayload {
    static final String EXTRA_TEXT = "layer-push-message";
    static final String EXTRA_DATA = "layer-push-data";

    private final String text;
    private final Map<String, String> data;

    private PushNotificationPayload(String text, Map<String, String> data) {
        this.text = text;
        this.data = data;
    }

    public String getText() {
        return text;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static PushNotificationPayload fromLayerPushExtras(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        Bundle bundle = extras == null ? null : extras.getBundle(EXTRA_DATA);
        if (bundle != null) {
            for (String key : bundle.keySet()) data.put(key, bundle.getString(key));
        }
        return new PushNotificationPayload(extras == null ? null : extras.getString(EXTRA_TEXT), data);
    }

    void writeTo(Bundle extras) {
        extras.putString(EXTRA_TEXT, text);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        extras.putBundle(EXTRA_DATA, bundle);
    }

    public static class Builder {
        private String text;
        private final Map<String, String> data = new HashMap<>();

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder data(Map<String, String> data) {
            this.data.putAll(data);
            return this;
        }

        public PushNotificationPayload build() {
            return new PushNotificationPayload(text, data);
        }
    }
}
