/*
 * Walks a buyer from an item page through the chat and make-offer buttons to a sent offer, against
 * a backend started at the top of the test. A seller account posts an item over HTTP, then the
 * running app is logged in as a second user. Each button only queues an intent, which the test
 * takes from Robolectric's started-activity queue and builds by hand. The sent offer is then
 * checked three ways: the offer screen finishes, the chat client holds one conversation with one
 * message from the logged-in user, and the seller's session can fetch that conversation from the
 * backend.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.layer.sdk.messaging.Conversation;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MakeOfferActivityTest {

    @Test
    public void offerFromTheItemPageStartsTheChatWithTheSeller() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-seller", "Sam");
        JSONObject item = seller.postItem("Red bike", "100");
        // Logs the app in as a different user from the one who posted, so the offer comes from a
        // buyer rather than the item's owner.
        ChatTestSupport.appLogIn("fb-buyer", "Bea");

        Intent view = new Intent(RalmetoApplication.getContext(), DisplayAdActivity.class).putExtra("postId", item.getString("id"));
        DisplayAdActivity page = Robolectric.buildActivity(DisplayAdActivity.class, view).setup().get();
        // The item page fills in asynchronously, and the fragment lookup below needs the loaded
        // layout, so it must come after this wait.
        AppTestSupport.waitFor(() -> page.findViewById(R.id.post_title) != null);
        Fragment shown = page.getSupportFragmentManager().findFragmentById(R.id.display_ad_frame);
        // The chat button opens the same first-message screen under its other name.
        shown.getView().findViewById(R.id.display_ad_footer_buttons).findViewById(R.id.btn_chat).performClick();
        // Robolectric records started activities without running them, so the chat screen is built
        // from the queued intent; the title check shows the item reached it through that intent.
        SendMessageActivity message = Robolectric.buildActivity(SendMessageActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("Red bike", ((TextView) message.findViewById(R.id.send_message_item_title)).getText().toString());

        shown.getView().findViewById(R.id.display_ad_footer_buttons).findViewById(R.id.btn_makeoffer).performClick();
        // getNextStartedActivity removes what it returns, so this yields the make-offer intent and
        // not the chat intent already taken above.
        Intent offerIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(MakeOfferActivity.class.getName(), offerIntent.getComponent().getClassName());

        MakeOfferActivity offer = Robolectric.buildActivity(MakeOfferActivity.class, offerIntent).setup().get();
        EditText price = offer.findViewById(R.id.edit_text_price);
        // A quarter of the price or less is refused, and nothing is sent.
        price.setText("25");
        offer.findViewById(R.id.btn_make_offer).performClick();
        // With the item posted at 100, an offer of 25 sits exactly on the boundary; the field's
        // error must equal the MLHDGZ string, and the screen must stay open.
        assertEquals(offer.getString(R.string.MLHDGZ), String.valueOf(price.getError()));
        assertFalse(offer.isFinishing());

        // 30 is above a quarter of 100, so this offer passes and the screen finishes.
        price.setText("30");
        offer.findViewById(R.id.btn_make_offer).performClick();
        assertTrue(offer.isFinishing());
        // The conversation appears only after the screen has closed, so the test polls until
        // exactly one exists before it reads it.
        AppTestSupport.waitFor(() -> ChatTestSupport.onlyConversation() != null);
        Conversation chat = ChatTestSupport.onlyConversation();
        MessageThread thread = MessageThread.createFromConversation(chat);
        String me = RalmetoLoginManager.INSTANCE.getUser().getUserNumericID();
        assertEquals(me, thread.getUserFrom().getUserID());
        assertEquals("Sam", thread.getOtherUser(RalmetoLoginManager.INSTANCE.getUser()).getName());
        assertEquals(item.getString("id"), thread.getItem().getId());
        // The offer becomes the conversation's last message body: the amount, a space, then the
        // currency code.
        assertEquals("30 USD", thread.getBodyLastMessage());
        assertEquals(1, LayerClientWrapper.INSTANCE.getLayerClient().getMessages(chat).size());
        assertEquals(me, chat.getLastMessage().getSender().getUserId());
        // The same conversation, looked up by the thread's message id, must also be readable
        // through the seller's HTTP session.
        assertNotNull(seller.call("GET", "conversations/" + thread.getMessageId(), null).getJSONArray("messages"));
    }
}
