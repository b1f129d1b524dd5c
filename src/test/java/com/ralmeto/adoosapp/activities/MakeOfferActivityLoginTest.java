/*
 * Follows an offer made while logged out. The seller's posted item is read from backend JSON into
 * a RalmetoItem with Gson and opens the offer screen. An unparsable price shows a toast and starts
 * nothing. A price with a decimal comma is accepted and starts the login screen as a dialog with
 * referrer "message". Signing in there closes both screens and sends the pending offer, which the
 * inbox preview shows with a period and the currency.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MakeOfferActivityLoginTest {

    @Test
    public void loggedOutOfferIsSentOnceTheBuyerSignsIn() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        JSONObject json = ChatTestSupport.logIn(backend, "fb-seller", "Sam").postItem("Red bike", "100");
        // The backend's item JSON is read into the app's model, so the intent carries the item the
        // seller posted.
        RalmetoItem item = new Gson().fromJson(json.toString(), RalmetoItem.class);
        Intent intent = new Intent(RalmetoApplication.getContext(), MakeOfferActivity.class).putExtra("item", item);
        MakeOfferActivity offer = Robolectric.buildActivity(MakeOfferActivity.class, intent).setup().get();
        EditText price = offer.findViewById(R.id.edit_text_price);

        // Two decimal points make no number: a toast, nothing sent.
        price.setText("25.5.1");
        offer.findViewById(R.id.btn_make_offer).performClick();
        assertEquals(offer.getString(R.string.MYYPNM), ShadowToast.getTextOfLatestToast());
        // No started activity means neither the login nor a chat was opened.
        assertNull(shadowOf(offer).getNextStartedActivity());

        // A decimal offer with a comma, just above a quarter, passes; logged out, the sign-in dialog comes first.
        price.setText("25,5");
        offer.findViewById(R.id.btn_make_offer).performClick();
        // No field error means "25,5" was taken with the comma as the decimal separator.
        assertNull(price.getError());
        Intent login = shadowOf(offer).getNextStartedActivity();
        assertEquals(RalmetoLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showAsDialog", false));
        assertEquals("message", login.getStringExtra("referrer"));

        RalmetoLoginActivity dialog = Robolectric.buildActivity(RalmetoLoginActivity.class, login).setup().get();
        AppTestSupport.logIn(dialog, "fb-buyer", "Bea");
        // Both the login dialog and the offer screen must close after the sign-in.
        AppTestSupport.waitFor(() -> dialog.isFinishing() && offer.isFinishing());
        // The chat service must be authenticated and the conversation created before the preview
        // can be read.
        AppTestSupport.waitFor(() -> LayerClientWrapper.INSTANCE.getLayerClient().isAuthenticated()
                && ChatTestSupport.onlyConversation() != null);
        // The offer typed as "25,5" is previewed as "25.5 USD", with a period and the currency.
        assertEquals("25.5 USD", MessageThread.createFromConversation(ChatTestSupport.onlyConversation()).getBodyLastMessage());
    }
}
