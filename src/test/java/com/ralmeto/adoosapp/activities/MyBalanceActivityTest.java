/*
 * Checks that the balance screen totals a seller's sales and that its three rows open the right
 * screens. One seller posts two items in different currencies, the backend is set to accept
 * payments, and a buyer pays for both over HTTP. The app then logs in as the seller, and the
 * balance text is awaited and compared. Each row is then clicked in turn, its queued intent is
 * checked against the expected screen, and that screen is built from the intent.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyBalanceActivityTest {

    @Test
    public void sellerSeesTheUsdTotalOfSalesAndOpensTheDepositScreens() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        SellHttp seller = new SellHttp(backend.getBaseUrl()).logIn("fb-bal-seller", "Ines");
        String lamp = seller.call("POST", "items", new JSONObject().put("title", "Lamp").put("price", "30").put("currency", "USD")).getString("id");
        String rug = seller.call("POST", "items", new JSONObject().put("title", "Rug").put("price", "50").put("currency", "EUR")).getString("id");
        // Switched on before the buyer pays, so that both payment calls below are accepted.
        backend.setPaymentsAccepted(true);
        SellHttp buyer = new SellHttp(backend.getBaseUrl()).logIn("fb-bal-buyer", "Ada");
        buyer.call("POST", "payments", new JSONObject().put("postID", lamp).put("token", "tok_1").put("amount", "30").put("currency", "USD"));
        buyer.call("POST", "payments", new JSONObject().put("postID", rug).put("token", "tok_2").put("amount", "50").put("currency", "EUR"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-bal-seller", "Ines");
        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        TextView total = balance.findViewById(R.id.balance_current_balance_text);
        // The balance loads asynchronously; the " USD" suffix marks that the total has arrived.
        AppTestSupport.waitFor(() -> total.getText().toString().endsWith(" USD"));
        // Only the 30 USD lamp sale shows in the total; the 50 EUR rug payment does not change the
        // figure, giving "30.0 USD".
        assertEquals("30.0 USD", total.getText().toString());

        // rows and opened are parallel arrays: clicking rows[i] must start opened[i].
        int[] rows = {R.id.balance_history_layout, R.id.balance_deposit_history_layout, R.id.balance_request_deposit_layout};
        Class<?>[] opened = {BalanceHistoryActivity.class, DepositHistoryActivity.class, SetupDepositAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Class<?> screen = opened[i];
            balance.findViewById(rows[i]).performClick();
            android.content.Intent next = shadowOf(balance).getNextStartedActivity();
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // Each target screen is also set up from its intent, so building it with that intent
            // must not throw.
            Robolectric.buildActivity((Class<android.app.Activity>) screen, next).setup();
        }
    }
}
