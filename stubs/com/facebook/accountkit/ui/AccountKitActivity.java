// Stand-in for Facebook Account Kit (com.facebook.accountkit.ui.AccountKitActivity): the phone /
// e-mail verification screen. It verifies the stand-in account at once and answers a stand-in
// authorization code (or token) that the backend stand-in accepts; without a configuration it
// answers an initialization error.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE, TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        AccountKitLoginResult result;
        if (configuration == null) {
            result = new AccountKitLoginResult(null, null,
                    new AccountKitError(AccountKitError.Type.INITIALIZATION_ERROR, null));
        } else {
            String value = "standin-accountkit-" + configuration.getLoginType().name().toLowerCase()
                    + "-" + Long.toHexString(System.nanoTime());
            result = configuration.getResponseType() == ResponseType.CODE
                    ? new AccountKitLoginResult(value, null, null)
                    : new AccountKitLoginResult(null, value, null);
        }
        setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result));
        finish();
    }
}
