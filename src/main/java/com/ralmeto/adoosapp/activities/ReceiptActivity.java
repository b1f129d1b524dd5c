/*
 * Shows a receipt for a Transaction passed in as a Serializable intent extra: the card's last four
 * digits, brand and icon, the date, the transaction id, a greeting with the logged-in user's name,
 * the item's photo and title, the seller's photo and name, and the amount charged. loadPayment
 * must run before loadItem because it is what sets mTransaction.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Card;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Transaction;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ReceiptActivity extends TrackedActivity {

    public static final String TRANSACTION = "transaction";

    private Transaction mTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadPayment();
        loadItem();
    }

    private void loadPayment() {
        // getSerializableExtra returns null when the extra is absent, and the lines below
        // dereference it without a check.
        mTransaction = (Transaction) getIntent().getSerializableExtra(TRANSACTION);
        ((TextView) findViewById(R.id.receipt_payment_number)).setText("•••• " + " " + mTransaction.getCardData().getLast4());
        ((TextView) findViewById(R.id.receipt_payment_name)).setText(mTransaction.getCardData().getBrand());
        ((ImageView) findViewById(R.id.receipt_payment_image)).setImageResource(Card.getImageResource(Card.getTypeFromString(mTransaction.getCardData().getBrand())));
        ((TextView) findViewById(R.id.receipt_payment_date)).setText(mTransaction.getDate());

        ((TextView) findViewById(R.id.receipt_transaction_id)).setText("Transaction" + "* #" + mTransaction.getId());
        ((TextView) findViewById(R.id.receipt_logged_user_name)).setText("Hi" + "* " + RalmetoLoginManager.INSTANCE.getUser().getName() + ",");
    }

    private void loadItem() {
        Item item = mTransaction.getItem();
        // ImageLoader loads images asynchronously through its shared instance, which must already
        // be initialized with a configuration before displayImage is called.
        ImageLoader.getInstance().displayImage(item.getPhotoUrl(""), (ImageView) findViewById(R.id.receipt_item_image));
        ((TextView) findViewById(R.id.receipt_item_title)).setText(item.getTitle());

        ImageLoader.getInstance().displayImage(mTransaction.getSeller().getPhotoUrl(), (ImageView) findViewById(R.id.receipt_seller_image));
        ((TextView) findViewById(R.id.receipt_seller_name)).setText(mTransaction.getSeller().getName());

        ((TextView) findViewById(R.id.receipt_payment_charged)).setText(mTransaction.getPricePayed());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home acts like back; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
}
