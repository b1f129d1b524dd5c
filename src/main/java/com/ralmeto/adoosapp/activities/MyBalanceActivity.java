/*
 * Shows the user's current balance in USD and links to the balance history, deposit history and
 * deposit account setup screens. Creation enqueues a GET request for the balance. A static
 * listener holds the activity only weakly, converts the response's "balance" object to a Balance
 * model with Gson and writes the USD total into a text view. Failed requests are only logged, so
 * the text keeps its laid-out value.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Balance;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends TrackedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initialize();
    }

    private void initialize() {
        requestBalance();
        findViewById(R.id.balance_history_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyBalanceActivity.this.startActivity(new Intent(MyBalanceActivity.this, BalanceHistoryActivity.class));
            }
        });
        findViewById(R.id.balance_deposit_history_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyBalanceActivity.this, DepositHistoryActivity.class));
            }
        });
        findViewById(R.id.balance_request_deposit_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyBalanceActivity.this, SetupDepositAccountActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                MyBalanceActivity.this.onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Creo el menu que va a contener los botones.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    private void requestBalance() {
        // The response listener reaches the activity through a weak reference and the error
        // listener holds none, so a pending request does not keep a closed screen in memory.
        RequestBuilder builder = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getMyBalanceUrl(), new BalanceResponseListener(this), new BalanceErrorListener());
        builder.enqueue();
    }

    /**
     * Static, so it carries no hidden reference to the enclosing activity.
     */
    private static class BalanceErrorListener implements com.android.volley.Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // String.valueOf turns a null message into the text "null", so the logger is never
            // handed a null string.
            Log.e(MyBalanceActivity.class.getSimpleName(), String.valueOf(error.getMessage()));
        }
    }

    private static class BalanceResponseListener implements com.android.volley.Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public BalanceResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            Log.d(MyBalanceActivity.class.getSimpleName(), response.toString());
            // Null once the activity has been garbage-collected; the response is then dropped
            // without touching any view.
            MyBalanceActivity activity = (MyBalanceActivity) activityWeakReference.get();
            if (activity != null) {
                Balance balance = null;
                try {
                    Gson gson = new Gson();
                    JsonParser jsonParser = new JsonParser();
                    // getJSONObject throws JSONException when "balance" is missing or is not an
                    // object. Otherwise the object is turned back into text, reparsed into a Gson
                    // tree and mapped onto Balance.
                    balance = gson.fromJson(jsonParser.parse(response.getJSONObject("balance").toString()), Balance.class);
                    if (balance == null) return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    balance = null;
                } catch (JsonParseException e) {
                    Log.e(MyBalanceActivity.class.getSimpleName(), "Unable to parse balance", e);
                    balance = null;
                } finally {
                    // Every path with a null balance ends here. A return in finally also discards
                    // any other unchecked exception from the try; Gson parse errors are logged above.
                    if (balance == null) return;
                }
                // Keeps the amount of the last entry whose currency is exactly "USD", or 0 if
                // there is none. Example: entries EUR 5 and USD 12.5 give "12.5 USD"; EUR 5 alone
                // gives "0.0 USD".
                Float total = 0f;
                for (Balance.BalanceByCurrency balanceByCurrency : balance.getTotal()) {
                    total = balanceByCurrency.getCurrency().equals("USD") ? balanceByCurrency.getAmount() : total;
                }
                ((TextView) activity.findViewById(R.id.balance_current_balance_text)).setText(total.toString() + " USD");
            }
        }
    }

}
