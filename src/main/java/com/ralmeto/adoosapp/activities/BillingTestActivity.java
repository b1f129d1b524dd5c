package com.ralmeto.adoosapp.activities;

/**
 * Tries the purchase flow with the store's test product "android.test.purchased", with no item.
 */
public class BillingTestActivity extends BillingActivity {

    @Override
    protected String getInappId() {
        return "android.test.purchased";
    }

    @Override
    protected String getPayload() {
        return "";
    }
}
