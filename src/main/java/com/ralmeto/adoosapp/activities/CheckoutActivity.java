/*
 * Runs the checkout for one item: it shows the Item passed as the POST_CHECKOUT extra, lets the
 * user choose a card and change the total, and then pays through Stripe and the backend payments
 * endpoint. The checkout button passes through a chain of gates. The confirmation checkbox must be
 * ticked, a card must be set, and the card must hold a security code, which is asked for in a
 * dialog that calls checkout again. A final confirm dialog then starts processPayment. That method
 * gets a Stripe token for the card and posts the item id, token, total and currency. Its response
 * listeners hold the activity only weakly, and they either open the receipt screen or show the
 * server's error.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.PaymentCardsAdapter;
import com.ralmeto.adoosapp.constants.CurrencyConstants;
import com.ralmeto.adoosapp.models.Card;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Transaction;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.CardsManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class CheckoutActivity extends TrackedActivity{

    /**
     * Intent extra key under which callers must put the Item to buy; loadItem reads it as a
     * Serializable.
     */
    public static final String POST_CHECKOUT = "Post checkout";
    private Item mItem;
    /**
     * Starts as the default card, if CardsManager has one, and is replaced by each onEvent
     * selection. Checkout refuses to continue while this is null.
     */
    private Card mPaymentMethod;
    /**
     * Starts at the item's price in loadItemData and can be overwritten by editTotalAmount. The
     * confirm dialog and the payment request both read this value.
     */
    private double mTotalAmount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setListeners();
        loadItem();
        loadDefaultPaymentMethod();
    }

    /**
     * With no default card the field stays null, so checkout shows the "select a payment method"
     * error until a card is chosen.
     */
    private void loadDefaultPaymentMethod() {
        Card card = CardsManager.getInstance().getDefaultCard();
        if (card != null){
            mPaymentMethod = card;
            setPaymentMethod();
        }
    }

    private void setListeners()
    {
        findViewById(R.id.checkout_item_payment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyPaymentOptions();
            }
        });
        findViewById(R.id.checkout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkout();
            }
        });
        findViewById(R.id.checkout_total_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTotalAmount();
            }
        });
    }

    /**
     * An empty entry closes the dialog and keeps the previous total. Text that does not parse
     * marks the field with an error and keeps the dialog open. Otherwise the parsed value is
     * stored, and the typed text itself is formatted with the item currency for display. For
     * example, "12.50" stores 12.5 and formats "12.50".
     */
    private void editTotalAmount() {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_edittext_white, null);
        builder2.setView(layout);

        final AlertDialog dialog = builder2.create();

        layout.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amount = ((EditText) layout.findViewById(R.id.dialog_edit_text)).getText().toString();
                if (!amount.isEmpty()) {
                    try {
                        mTotalAmount = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        ((EditText) layout.findViewById(R.id.dialog_edit_text)).setError("Invalid amount*");
                        return;
                    }
                    ((TextView)findViewById(R.id.checkout_total_payment)).setText(CurrencyConstants.formatPrice(amount, mItem.getCurrency()));
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Each failed gate marks its own view with an error and stops; only when all gates pass does
     * the confirm dialog appear.
     */
    public void checkout()
    {
        CheckBox ok = ((CheckBox)findViewById(R.id.checkout_item_ok_checkbox));
        if(!ok.isChecked())
            ok.setError("You must check the item before paying");
        else
        {
            ok.setError(null);
            if(mPaymentMethod != null)
            {
                // A missing code sends the user to askSecurityCode, which stores the code on the
                // card and re-enters checkout to reach the confirm dialog. The dialog shows the
                // total through BigDecimal with trailing zeros stripped, so 20.0 is shown as "20"
                // and 12.50 as "12.5".
                if(mPaymentMethod.getSecurityCode() == null)
                    askSecurityCode();
                else {
                    // The amount in the message is shown as the same value the request sends.
                    new AlertDialog.Builder(this)
                            .setMessage("Do you want to pay " + BigDecimal.valueOf(mTotalAmount).stripTrailingZeros().toPlainString() + " " + mItem.getCurrency()
                                    + " for " + mItem.getTitle() + "?*")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    processPayment();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
            else
            {
                ((TextView)findViewById(R.id.checkout_payment_method)).setError("You must select a payment method*");
            }
        }
    }

    /**
     * The loading indicator is shown first and is hidden only by the token error callback or by
     * one of the two request listeners.
     */
    public void processPayment(){
        showLoading("Processing payment...*");
        mPaymentMethod.getStripeToken(new TokenCallback() {
            public void onSuccess(Token token) {
                if(token != null && token.getId() != null) {
                    Log.d("StripeToken", "Token received");
                    Map<String, String> params = new HashMap<>();
                    params.put("postID", String.valueOf(mItem.getShortID()));
                    params.put("token", token.getId());

                    // The amount is sent as String.valueOf of the double, so a total of 20.0 is
                    // posted as "20.0".
                    params.put("amount", String.valueOf(mTotalAmount));
                    params.put("currency", mItem.getCurrency());

                    // The request listeners receive this activity wrapped in weak references and
                    // cast it back to CheckoutActivity, so they rely on being created from here.
                    new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getPaymentsUrl(), params,
                            new PaymentResponseListener(CheckoutActivity.this),
                            new PaymentErrorListener(CheckoutActivity.this)
                    ).enqueue();
                }
            }
            public void onError(Exception error) {
                // Stripe's error message is shown in a snackbar and the loading indicator is
                // removed, so the user can try again.
                Snackbar.make(findViewById(R.id.root_view), error.getMessage(), Snackbar.LENGTH_LONG).show();
                hideLoading();
            }
        });
    }

    /**
     * Reuses the single-field dialog layout from editTotalAmount, with a new title and hint and
     * input limited to 4 characters. Because the code is stored on the card object, later
     * checkouts with the same card in this activity skip this prompt.
     */
    private void askSecurityCode() {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_edittext_white, null);
        builder2.setView(layout);

        final AlertDialog dialog = builder2.create();
        ((TextView) layout.findViewById(R.id.dialog_title)).setText("Confirm your CCV - Security code*");
        ((EditText) layout.findViewById(R.id.dialog_edit_text)).setHint("3 or 4 digits code");
        ((EditText) layout.findViewById(R.id.dialog_edit_text)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        layout.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = ((EditText) layout.findViewById(R.id.dialog_edit_text)).getText().toString();
                // An empty entry keeps the dialog open with an error; nothing is stored.
                if (code.isEmpty()) {
                    ((EditText) layout.findViewById(R.id.dialog_edit_text)).setError("Enter Code*");
                } else {
                    dialog.dismiss();
                    mPaymentMethod.setSecurityCode(code);
                    checkout();
                }
            }
        });

        dialog.show();
    }

    /**
     * The chosen card reaches this activity only through onEvent.
     */
    private void openMyPaymentOptions()
    {
        startActivity(new Intent(this, MyPaymentsOptionsActivity.class));
    }


    /**
     * Event subscriber; it replaces the current card and refreshes the payment row, which also
     * clears the "select a payment method" error.
     */
    @Subscribe
    public void onEvent(PaymentCardsAdapter.PaymentMethodSelectedEvent event)
    {
        mPaymentMethod = event.getCurrentCard();
        setPaymentMethod();
    }

    /**
     * Set the payment method in the view
     */
    public void setPaymentMethod()
    {
        ((TextView)findViewById(R.id.checkout_payment_method)).setText(mPaymentMethod.getFormattedNumber());
        // Requires mPaymentMethod to be non-null; both callers set it just before calling.
        int imgResource = mPaymentMethod.getImageResource();
        ((TextView)findViewById(R.id.checkout_payment_method)).setError(null);
        // -1 means the card has no logo. The logo view is then hidden.
        if(imgResource != -1)
        {
            ImageView logo = (ImageView) findViewById(R.id.checkout_payment_method_logo);
            logo.setVisibility(View.VISIBLE);
            logo.setImageResource(imgResource);
        }
        else
        {
            findViewById(R.id.checkout_payment_method_logo).setVisibility(View.GONE);
        }
    }

    private void loadItem()
    {
        // The extra must be present, because loadItemData dereferences the item, its user and its
        // price straight away.
        mItem = (Item) getIntent().getSerializableExtra(POST_CHECKOUT);
        loadItemData();
    }

    private void loadItemData()
    {
        ImageLoader.getInstance().displayImage(mItem.getPhotoUrl(), (ImageView) findViewById(R.id.checkout_item_pic));
        ((TextView)findViewById(R.id.checkout_item_title)).setText(mItem.getTitle());

        ImageLoader.getInstance().displayImage(mItem.getUser().getPhotoUrl(), (ImageView) findViewById(R.id.checkout_user_pic));
        ((TextView)findViewById(R.id.checkout_user_name)).setText(mItem.getUser().getName());
        ((TextView)findViewById(R.id.checkout_total_payment)).setText(mItem.getFormattedPrice());
        // getPrice must return a numeric string; Double.parseDouble throws on anything else, for
        // example "12,50".
        mTotalAmount = Double.parseDouble(mItem.getPrice());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    /**
     * Holds the activity weakly so that a pending request does not keep a closed checkout alive.
     * If the activity is gone, the error is ignored.
     */
    private static class PaymentErrorListener implements Response.ErrorListener {
        private final WeakReference<Activity> activityWeakReference;

        public PaymentErrorListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (activityWeakReference.get() == null)
                return;

            CheckoutActivity activity = (CheckoutActivity) activityWeakReference.get();
            activity.hideLoading();

            // Check json error
            if (error != null) {
                try {
                    // Decodes the body using the charset from the response headers and expects a
                    // JSON object with an "error" string. Any failure while reading it is printed
                    // and a generic message is shown.
                    String jsonString = new String(error.networkResponse.data,
                            HttpHeaderParser.parseCharset(error.networkResponse.headers));

                    // The body must be a JSON object. If it has no "error" field, no message is
                    // shown and only the loading indicator is removed.
                    JsonObject jsonErrorObj = new JsonParser().parse(jsonString).getAsJsonObject();
                    if (jsonErrorObj.has("error")) {
                        String errorMessage = jsonErrorObj.get("error").getAsString();
                        // The indefinite snackbar stays until the user taps OK, so the server's
                        // reason remains readable.
                        final Snackbar snackbar = Snackbar.make(activityWeakReference.get().findViewById(R.id.root_view), errorMessage, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackbar.dismiss();
                            }
                        }).show();
                        Log.d("Checkout", "Error: " + errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while decoding or parsing the body, including a missing network
                    // response, falls back to a generic retry message.
                    Snackbar.make(activity.findViewById(R.id.root_view), "Payment failed. Please try again*", Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * On success the JSON reply is mapped with Gson into a Transaction, which is passed as the
     * "transaction" extra to ReceiptActivity.
     */
    private static class PaymentResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public PaymentResponseListener(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(JSONObject response) {
            if (activityWeakReference.get() == null) return;
            CheckoutActivity activity = (CheckoutActivity) activityWeakReference.get();
            activity.hideLoading();
            Transaction transaction = new Gson().fromJson(response.toString(), Transaction.class);

            Intent intent = new Intent(activity, ReceiptActivity.class);
            intent.putExtra("transaction", transaction);
            activity.startActivity(intent);
            // Checkout is finished so that Back from the receipt does not return to a screen that
            // has already been paid.
            activity.finish();
        }
    }

}
