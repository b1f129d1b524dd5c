// Stand-in for the Layer SDK's com.layer.sdk.messaging.MessageOptions: the push a message sends to
// the other participants.
package com.layer.sdk.messaging;

public class MessageOptions {
    PushNotificationPayload pushPayload;

    public MessageOptions defaultPushNotificationPayload(PushNotificationPayload payload) {
        this.pushPayload = payload;
        return this;
    }
}
