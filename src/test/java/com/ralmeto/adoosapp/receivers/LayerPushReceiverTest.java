/*
 * Sets up a seller and a buyer on the test backend, logs the app in as the buyer and makes an
 * offer. A message from the seller must then reach the device as a notification, and the test
 * follows that notification through its badge, its tap intent and its inline reply action. Finally
 * it opens the chat from the notification's intent and checks that messages for an open chat mark
 * it read and raise no new notification. The steps share one conversation and one notification
 * manager shadow, so they must run in this order.
 */
package com.ralmeto.adoosapp.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.layer.sdk.messaging.Conversation;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.activities.ChatTestSupport;
import com.ralmeto.adoosapp.activities.LayerChatActivity;
import com.ralmeto.adoosapp.utils.BadgeUtils;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LayerPushReceiverTest {

    @Test
    public void chatPushShowsANotificationAndItsInlineReplyIsSent() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-seller", "Sam");
        JSONObject item = seller.postItem("Red bike", "100");
        // The app itself is logged in as the buyer, so the seller's messages are what should
        // notify the device.
        ChatTestSupport.appLogIn("fb-buyer", "Bea");
        ChatTestSupport buyer = ChatTestSupport.logIn(backend, "fb-buyer", "Bea");
        // The offer opens the conversation whose id both the backend calls and the chat checks
        // use.
        String conversationID = buyer.offer(item);
        Context context = RalmetoApplication.getContext();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        seller.call("POST", "conversations/" + conversationID, new JSONObject().put("body", "Yes, come today").put("messageType", "1"));
        // The push arrives asynchronously, so the test waits for exactly one notification before
        // reading it.
        AppTestSupport.waitFor(() -> notifications.size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Yes, come today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The badge counts conversations with unread messages, not messages.
        assertEquals(1, BadgeUtils.getCount()); // one conversation with unread messages
        Conversation conversation = ChatTestSupport.onlyConversation();
        // The notification's tap intent must open the chat screen for the conversation the client
        // holds locally.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LayerChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(conversation.getId().toString(), open.getStringExtra("conversation_id"));

        // Inline reply: it reaches the chat once and the backend, and the notification goes away.
        Notification.Action reply = shown.actions[0];
        Intent typed = new Intent();
        Bundle text = new Bundle();
        text.putCharSequence(LayerPushReceiver.REPLY_KEY, "Tomorrow then");
        // The typed text is put into the intent under the receiver's reply key, which is how
        // RemoteInput hands a reply to the action's PendingIntent.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        reply.actionIntent.send(context, 0, typed);
        // Three messages means the offer's one, the seller's reply and the inline reply; the check
        // runs on both the backend and the local client, so the reply must be neither dropped nor
        // sent twice.
        AppTestSupport.waitFor(() -> seller.call("GET", "conversations/" + conversationID, null).getJSONArray("messages").length() == 3
                && LayerClientWrapper.INSTANCE.getLayerClient().getMessages(conversation).size() == 3);
        assertEquals("Tomorrow then", new String(conversation.getLastMessage().getMessageParts().get(0).getData(), "UTF-8"));
        // Sending the reply also removes the notification.
        assertEquals(0, notifications.size());

        // The notification's chat, once open, reads the answer (badge 0) and takes no notification for itself.
        LayerChatActivity chat = Robolectric.buildActivity(LayerChatActivity.class, open).setup().get();
        AppTestSupport.waitFor(() -> BadgeUtils.getCount() == 0);
        seller.call("POST", "conversations/" + conversationID, new JSONObject().put("body", "See you").put("messageType", "1"));
        ListView list = chat.findViewById(R.id.chat_message_list);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        // waitFor cannot wait for something that never happens, so a short sleep gives any
        // unwanted notification time to appear before the count is checked.
        Thread.sleep(300);
        assertEquals(0, notifications.size());
    }
}
