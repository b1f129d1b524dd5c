package com.ralmeto.adoosapp.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Item;

/**
 * Buys the in-app product of the "inappId" extra (a boost of the "item" extra) through the Play
 * billing service: it asks the store for the purchase screen and shows it; a completed purchase
 * ends with RESULT_OK. When the store has no such product, or the purchase fails or is cancelled,
 * it says the purchase is not available and ends with RESULT_CANCELED.
 */
public class BillingActivity extends TrackedActivity {
    private static final int PURCHASE_REQUEST = 1001;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    private IInAppBillingService service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            buy();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bound = bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            unavailable();
        }
    }

    protected String getInappId() {
        return getIntent().getStringExtra("inappId");
    }

    /**
     * Sent with the purchase and returned in its data: the boosted item's id.
     */
    protected String getPayload() {
        Item item = (Item) getIntent().getSerializableExtra("item");
        return item != null ? item.getLongID() : "";
    }

    private void buy() {
        try {
            Bundle buyIntent = service.getBuyIntent(3, getPackageName(), getInappId(), "inapp", getPayload());
            if (buyIntent.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                unavailable();
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
            unavailable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PURCHASE_REQUEST) {
            if (resultCode == RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", -1) == BILLING_RESPONSE_RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                unavailable();
            }
        }
    }

    private void unavailable() {
        Toast.makeText(this, R.string.purchase_unavailable, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
