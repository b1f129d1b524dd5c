package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Identity;
import com.layer.sdk.messaging.Message;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LayerChatActivityTest {

    @Test
    public void chatSendsAndReadsMessagesAboutTheOfferedItem() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-seller", "Sam");
        JSONObject item = seller.postItem("Red bike", "100");
        ChatTestSupport.appLogIn("fb-buyer", "Bea");
        ChatTestSupport buyer = ChatTestSupport.logIn(backend, "fb-buyer", "Bea");
        // offer returns the backend's conversation id, used for the direct API calls; the
        // chat-service conversation comes from onlyConversation instead.
        String conversationID = buyer.offer(item);
        AppTestSupport.waitFor(() -> ChatTestSupport.onlyConversation() != null);
        Conversation conversation = ChatTestSupport.onlyConversation();

        Intent intent = new Intent(RalmetoApplication.getContext(), LayerChatActivity.class)
                .putExtra("conversation_id", conversation.getId().toString());
        LayerChatActivity chat = Robolectric.buildActivity(LayerChatActivity.class, intent).setup().get();
        ListView list = chat.findViewById(R.id.chat_message_list);
        // The moderation flag is read from the chat by reflection; the rest of the test runs only
        // after it turns false.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1
                && !(Boolean) ReflectionHelpers.getField(chat, "moderation"));
        assertEquals("Red bike", ((TextView) chat.findViewById(R.id.chat_ad_title)).getText().toString());
        assertEquals("Sam", ((TextView) chat.findViewById(R.id.chat_user_name)).getText().toString());
        // The header opens the item and the other user's profile.
        AppTestSupport.waitFor(() -> chat.findViewById(R.id.chat_ad_info).hasOnClickListeners());
        chat.findViewById(R.id.chat_ad_info).performClick();
        // The item screen receives the item id under "postId".
        assertEquals(item.getString("id"), shadowOf(chat).getNextStartedActivity().getStringExtra("postId"));
        assertEquals("View profile", ((TextView) chat.findViewById(R.id.chat_ad_user)).getText().toString());
        chat.findViewById(R.id.chat_ad_user).performClick();
        // The profile screen receives the seller's numeric id_num, not the string id.
        assertEquals(seller.me.getString("id_num"), shadowOf(chat).getNextStartedActivity().getStringExtra("user_id"));

        // Sending: once in the chat (not twice), and the backend holds it.
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Is it still there?");
        chat.findViewById(R.id.chat_send_button).performClick();
        // Two backend messages, the offer plus the new one, show the text went out.
        AppTestSupport.waitFor(() -> seller.call("GET", "conversations/" + conversationID, null).getJSONArray("messages").length() == 2);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // Two messages in the chat service as well shows the message was not added twice.
        assertEquals(2, LayerClientWrapper.INSTANCE.getLayerClient().getMessages(conversation).size());

        // The seller's answer shows up in the open chat and is marked read, in the chat and the backend.
        seller.call("POST", "conversations/" + conversationID, new JSONObject().put("body", "Yes, come today").put("messageType", "1"));
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        Message answer = conversation.getLastMessage();
        // The reply's text is the first message part, decoded as UTF-8.
        assertEquals("Yes, come today", new String(answer.getMessageParts().get(0).getData(), "UTF-8"));
        Identity me = LayerClientWrapper.INSTANCE.getLayerClient().getAuthenticatedUser();
        // Read state is checked on both sides: the app user's recipient status in the chat service
        // and the conversation's read flag as the buyer sees it on the backend.
        AppTestSupport.waitFor(() -> answer.getRecipientStatus(me) == Message.RecipientStatus.READ
                && buyer.call("GET", "conversations/" + conversationID, null).getBoolean("read"));
    }
}
