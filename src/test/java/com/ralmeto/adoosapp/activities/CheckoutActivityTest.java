/*
 * Drives a full purchase through the app's screens against a local backend. A buyer adds a card,
 * picks it in checkout, confirms the item, edits the total and then pays three times. Stripe
 * refuses the first payment, the backend refuses the second, and the third succeeds and opens the
 * receipt. Views are checked by their text through shows(), and pay() repeats the button press and
 * confirmation dialog that each attempt needs.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.utils.CardsManager;

import com.google.gson.Gson;
import com.stripe.android.Stripe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    /**
     * Depth-first search for a TextView whose text contains the given substring, descending
     * through every ViewGroup child; any other view answers false.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static void pay(CheckoutActivity checkout) {
        // A payment needs the checkout button and then the positive button of the confirmation
        // dialog it raises. The dialog is fetched as the latest one, so no other dialog may open
        // in between.
        checkout.findViewById(R.id.checkout_button).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void buyerAddsACardAndPaysOnlyWhenCardAndPaymentAreAccepted() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        SellHttp seller = new SellHttp(backend.getBaseUrl()).logIn("fb-pay-seller", "Sol");
        String id = seller.call("POST", "items", new JSONObject().put("title", "Camera").put("price", "300")
                .put("currency", "USD")).getString("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-pay-buyer", "Bea");

        // Cards: the list's add button opens the card form; a saved card shows in the list.
        MyPaymentsOptionsActivity cards = Robolectric.buildActivity(MyPaymentsOptionsActivity.class).setup().get();
        cards.findViewById(R.id.mypayments_add_card_button).performClick();
        AddCardActivity form = Robolectric.buildActivity(AddCardActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        // Digits are appended one at a time so the form reformats after each keystroke, grouping
        // the 16 digits in fours as asserted below.
        for (char digit : "4242424242424242".toCharArray()) {
            ((EditText) form.findViewById(R.id.addcard_cardnumber_edittext)).append(String.valueOf(digit));
        }
        assertEquals("4242 4242 4242 4242", ((EditText) form.findViewById(R.id.addcard_cardnumber_edittext)).getText().toString());
        ((EditText) form.findViewById(R.id.addcard_expiration_month_edittext)).setText("12");
        ((EditText) form.findViewById(R.id.addcard_expiration_year_edittext)).setText("40");
        ((EditText) form.findViewById(R.id.addcard_security_code_edittext)).setText("123");
        ((EditText) form.findViewById(R.id.addcard_person_firstname)).setText("Bea");
        ((EditText) form.findViewById(R.id.addcard_person_lastname)).setText("Tester");
        ((EditText) form.findViewById(R.id.addcard_zipcode)).setText("28001");
        // Saving finishes the form and leaves exactly one card in CardsManager and one row in the
        // cards list that is already open.
        form.findViewById(R.id.add_card_save_layout).performClick();
        assertTrue(form.isFinishing());
        assertEquals(1, CardsManager.getInstance().getCards().size());
        ListView list = cards.findViewById(R.id.mypayments_cards_listview);
        assertEquals(1, list.getAdapter().getCount());

        // Checkout, opened from the chat with the item; the card is picked from the cards list.
        RalmetoItem item = new Gson().fromJson(seller.call("GET", "items/" + id, null).toString(), RalmetoItem.class);
        Intent intent = new Intent(main, CheckoutActivity.class).putExtra(CheckoutActivity.POST_CHECKOUT, item);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        checkout.findViewById(R.id.checkout_item_payment_layout).performClick();
        MyPaymentsOptionsActivity picker = Robolectric.buildActivity(MyPaymentsOptionsActivity.class,
                shadowOf(checkout).getNextStartedActivity()).setup().get();
        ListView pickList = picker.findViewById(R.id.mypayments_cards_listview);
        // Robolectric lays out no list rows by itself; populateItems creates the child views so
        // that the first row can be clicked.
        shadowOf(pickList).populateItems();
        pickList.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertTrue(((TextView) checkout.findViewById(R.id.checkout_payment_method)).getText().toString().endsWith("4242"));

        // The item must be confirmed first.
        checkout.findViewById(R.id.checkout_button).performClick();
        // Pressing pay before the item checkbox is ticked sets an error on the checkbox instead of
        // charging.
        assertTrue(((CheckBox) checkout.findViewById(R.id.checkout_item_ok_checkbox)).getError() != null);
        assertEquals("I have checked the item", ((CheckBox) checkout.findViewById(R.id.checkout_item_ok_checkbox)).getText().toString());
        ((CheckBox) checkout.findViewById(R.id.checkout_item_ok_checkbox)).setChecked(true);

        // A lone point is no total; a total with cents is confirmed as it is charged.
        checkout.findViewById(R.id.checkout_total_edit).performClick();
        Dialog total = ShadowDialog.getLatestDialog();
        EditText amount = total.findViewById(R.id.dialog_edit_text);
        // A lone "." is rejected with an error on the field. "12.99" is accepted and becomes the
        // amount quoted in the confirmation text.
        amount.setText(".");
        total.findViewById(R.id.dialog_button_ok).performClick();
        assertTrue(amount.getError() != null);
        amount.setText("12.99");
        total.findViewById(R.id.dialog_button_ok).performClick();
        checkout.findViewById(R.id.checkout_button).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Do you want to pay 12.99 USD"));
        ShadowDialog.getLatestDialog().dismiss();

        // Stripe declines the card: nothing is charged.
        pay(checkout);
        AppTestSupport.waitFor(() -> shows(checkout, "declined"));
        // Stripe's refusal shows only a message containing "declined", with no OK action, and the
        // screen stays open.
        assertFalse(shows(checkout, "OK"));
        assertFalse(checkout.isFinishing());
        // Stripe accepts, the backend still declines the payment.
        Stripe.setTestHookAcceptCards(true);
        pay(checkout);
        // The backend's refusal comes with an OK action to dismiss it (Stripe's own refusal has none).
        AppTestSupport.waitFor(() -> shows(checkout, "Your card was declined.") && shows(checkout, "OK"));
        assertFalse(checkout.isFinishing());
        // A refused payment leaves the item on sale.
        assertEquals("online", seller.call("GET", "items/" + id, null).getString("status"));

        // With the backend accepting payments, the third attempt succeeds and checkout finishes.
        backend.setPaymentsAccepted(true);
        pay(checkout);
        AppTestSupport.waitFor(() -> checkout.isFinishing());
        Intent receipt;
        // Other activities may be started before the receipt, so started intents are drained until
        // the ReceiptActivity one.
        do {
            receipt = shadowOf(checkout).getNextStartedActivity();
        } while (!receipt.getComponent().getClassName().equals(ReceiptActivity.class.getName()));
        ReceiptActivity shown = Robolectric.buildActivity(ReceiptActivity.class, receipt).setup().get();
        assertTrue(shows(shown, "Camera"));
        // A paid item moves from "online" to "in_progress" on the backend.
        assertEquals("in_progress", seller.call("GET", "items/" + id, null).getString("status"));
    }
}
