/*
 * Checks the messages inbox of a buyer who has made an offer on a seller's item. The row must show
 * the seller's name, the offer as the last message, a single tick and no unread count. Clicking
 * the row must start LayerChatActivity for that conversation. A reply from the seller must then
 * update the same row and show an unread count of 1. Rows are read after a forced measure and
 * layout, because a RecyclerView has no child views until it is laid out.
 */
package com.ralmeto.adoosapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.activities.ChatTestSupport;
import com.ralmeto.adoosapp.activities.LayerChatActivity;
import com.ralmeto.adoosapp.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LayerMessagesFragmentTest {

    @Test
    public void inboxListsTheOfferChatAndOpensIt() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        // The seller session talks to the backend directly; the app itself is signed in as the
        // buyer on the next lines.
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-seller", "Sam");
        JSONObject item = seller.postItem("Red bike", "100");
        ChatTestSupport.appLogIn("fb-buyer", "Bea");
        String conversationId = ChatTestSupport.logIn(backend, "fb-buyer", "Bea").offer(item);
        // Waits until the app side sees the conversation the offer created.
        AppTestSupport.waitFor(() -> ChatTestSupport.onlyConversation() != null);

        // The extra opens MainActivity on its messages list instead of the home screen.
        Intent intent = new Intent(RalmetoApplication.getContext(), MainActivity.class).putExtra("openInMessages", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.messages_list);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = firstRow(list);
        assertEquals("Sam", ((TextView) row.findViewById(R.id.message_user_name)).getText().toString());
        // The last message shown is the offer itself, rendered as an amount with a currency.
        assertEquals("30 USD", ((TextView) row.findViewById(R.id.message_last_message)).getText().toString());
        // My offer, sent and not yet delivered to the seller: one tick, no unread count.
        ImageView tick = row.findViewById(R.id.message_last_message_status);
        assertEquals(View.VISIBLE, tick.getVisibility());
        // Compares the resource the tick drawable was made from, not the drawable object.
        assertEquals(R.drawable.check, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row.findViewById(R.id.message_unread_count_frame).getVisibility());

        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(LayerChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the conversation id as a string extra, matching the id of the
        // one conversation the app holds.
        assertEquals(ChatTestSupport.onlyConversation().getId().toString(), chat.getStringExtra("conversation_id"));

        // The seller's answer, not yet read: its unread count shows.
        seller.call("POST", "conversations/" + conversationId, new JSONObject().put("body", "Deal"));
        // firstRow is called again on each check, so the row is looked up again after the list
        // rebinds.
        AppTestSupport.waitFor(() -> "Deal".equals(((TextView) firstRow(list).findViewById(R.id.message_last_message)).getText().toString()));
        assertEquals(View.VISIBLE, firstRow(list).findViewById(R.id.message_unread_count_frame).getVisibility());
        assertEquals("1", ((TextView) firstRow(list).findViewById(R.id.message_unread_count_text)).getText().toString());
    }

    /**
     * Measures the list at exactly 480 by 800 and lays it out so that rows exist, then returns the
     * first child, or null if no row was laid out.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }
}
