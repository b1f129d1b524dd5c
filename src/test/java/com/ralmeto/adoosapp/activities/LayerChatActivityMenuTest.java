/*
 * Exercises the chat screen's safety actions from the seller's side. A chat opened with an unknown
 * conversation id finishes and sends the user to the inbox. In a real conversation where only the
 * buyer has written, the block and report bar shows. A report with reason item 1 and notes reaches
 * the backend as a record, after which the bar hides. Blocking from the menu disables input and
 * lists the buyer as blocked, and unblocking reverses both. Deleting closes the screen and empties
 * the chat service. Each step waits for the asynchronous answer before the next one starts.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.query.Query;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LayerChatActivityMenuTest {

    @Test
    public void sellerReportsBlocksUnblocksTheBuyerAndDeletesTheChat() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        // The app is signed in as the seller first, so the unknown-conversation check runs with a
        // live session.
        ChatTestSupport.appLogIn("fb-seller", "Sam");
        // A conversation the chat service does not know: the chat closes onto the inbox.
        LayerChatActivity gone = Robolectric.buildActivity(LayerChatActivity.class, new Intent(RalmetoApplication.getContext(),
                LayerChatActivity.class).putExtra("conversation_id", "layer:///conversations/none")).setup().get();
        assertTrue(gone.isFinishing());
        // The redirect carries openInMessages, which asks the next screen to open on the inbox.
        assertTrue(shadowOf(gone).getNextStartedActivity().getBooleanExtra("openInMessages", false));

        // These are backend-side handles for both users, used to create the item and offer and to
        // check results directly.
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-seller", "Sam");
        JSONObject item = seller.postItem("Red bike", "100");
        ChatTestSupport buyer = ChatTestSupport.logIn(backend, "fb-buyer", "Bea");
        buyer.offer(item);
        AppTestSupport.waitFor(() -> ChatTestSupport.onlyConversation() != null);

        Intent intent = new Intent(RalmetoApplication.getContext(), LayerChatActivity.class)
                .putExtra("conversation_id", ChatTestSupport.onlyConversation().getId().toString());
        LayerChatActivity chat = Robolectric.buildActivity(LayerChatActivity.class, intent).setup().get();
        // Only the buyer has written: the block / report bar is offered.
        AppTestSupport.waitFor(() -> chat.findViewById(R.id.block_user_inflated) != null);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.block_user_inflated).getVisibility());

        // Report: a reason, notes, OK; once the backend takes it the bar goes away.
        chat.findViewById(R.id.report_user_layout).performClick();
        // Item index 1 of the reasons list becomes "user_reason_2" in the backend record below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(notes).getView()).setText("rude");
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> chat.findViewById(R.id.block_user_inflated).getVisibility() == View.GONE);
        // The whole report is compared as JSON text, so the order by, user, reason, notes must
        // match what the backend returns.
        assertEquals(new JSONObject().put("by", seller.me.getString("id")).put("user", buyer.me.getString("id")).put("reason", "user_reason_2")
                .put("notes", "rude").toString(), backend.getReports().get(0).toString());

        // Blocking from the options menu must show the blocked banner and disable the text input.
        shadowOf(chat).clickMenuItem(R.id.block_user);
        AppTestSupport.waitFor(() -> chat.findViewById(R.id.chat_blocked_layout).getVisibility() == View.VISIBLE);
        assertFalse(chat.findViewById(R.id.chat_input).isEnabled());
        // The seller's blocked list on the backend holds the buyer as its first entry.
        assertEquals(buyer.me.getString("id"), seller.call("GET", "users/me/blocked", null)
                .getJSONArray("users").getJSONObject(0).getString("id"));

        // Unblocking from the banner undoes both the screen state and the server list, which ends
        // empty.
        chat.findViewById(R.id.chat_blocked_button_unblock).performClick();
        AppTestSupport.waitFor(() -> chat.findViewById(R.id.chat_blocked_layout).getVisibility() == View.GONE);
        assertTrue(chat.findViewById(R.id.chat_input).isEnabled());
        assertEquals(0, seller.call("GET", "users/me/blocked", null).getJSONArray("users").length());

        // Delete: gone from the chat service for both, and the screen closes.
        shadowOf(chat).clickMenuItem(R.id.delete_chat);
        // Finishing is checked at once, while removal from the chat service is awaited because it
        // completes later.
        assertTrue(chat.isFinishing());
        // An empty query over all conversations shows the chat was removed from the chat service,
        // not just closed on screen.
        AppTestSupport.waitFor(() -> LayerClientWrapper.INSTANCE.getLayerClient()
                .executeQuery(Query.builder(Conversation.class).build(), Query.ResultType.OBJECTS).isEmpty());
    }
}
