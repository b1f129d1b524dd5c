/*
 * Drives a sale with escrow shown: a buyer makes an offer on the seller's item, and the seller
 * marks it sold from their own ad page. The app must then open the who-bought screen listing that
 * buyer's conversation. Each user's backend session comes from ChatTestSupport, while the app
 * itself is signed in as the seller.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.utils.PreferencesManager;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class WhoBoughtYourItemActivityTest {

    @Test
    public void markingSoldWithEscrowListsTheBuyersWhoWroteAboutTheItem() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        ChatTestSupport seller = ChatTestSupport.logIn(backend, "fb-wb-seller", "Selma");
        JSONObject item = seller.postItem("Drone", "200");
        // The app signs in as the seller after posting, so the offer below reaches the app as a
        // conversation.
        ChatTestSupport.appLogIn("fb-wb-seller", "Selma");
        ChatTestSupport.logIn(backend, "fb-wb-buyer", "Bruno").offer(item);
        // Waits for the buyer's conversation to reach the app before marking the item sold,
        // because the list below is built from conversations.
        AppTestSupport.waitFor(() -> ChatTestSupport.onlyConversation() != null);
        // Escrow visibility is a stored preference, set before the ad page opens.
        PreferencesManager.INSTANCE.edit().putBoolean("EscrowVisibility", true).commit();

        // The posted item's JSON is mapped into the app model, so the page starts with it
        // preloaded and gets its long id.
        RalmetoItem own = new Gson().fromJson(item.toString(), RalmetoItem.class);
        DisplayMyAdVintageActivity page = Robolectric.buildActivity(DisplayMyAdVintageActivity.class,
                new Intent(RalmetoApplication.getContext(), DisplayMyAdVintageActivity.class)
                        .putExtra("postId", own.getLongID()).putExtra("postPreload", own)).setup().get();
        page.findViewById(R.id.mark_as_sold_btn).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The ad page finishes once the sale is processed; only then is its next started intent
        // read.
        AppTestSupport.waitFor(() -> page.isFinishing());
        Intent who = shadowOf(page).getNextStartedActivity();
        assertEquals(WhoBoughtYourItemActivity.class.getName(), who.getComponent().getClassName());

        WhoBoughtYourItemActivity screen = Robolectric.buildActivity(WhoBoughtYourItemActivity.class, who).setup().get();
        ListView list = screen.findViewById(R.id.who_bought_your_item_messages_listview);
        shadowOf(list).populateItems();
        // One buyer wrote, so there is one row.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.conversation_user_name)).getText().toString().startsWith("Bruno"));
        list.getChildAt(0).performClick();
        // Tapping a buyer closes the screen.
        assertTrue(screen.isFinishing());
    }
}
