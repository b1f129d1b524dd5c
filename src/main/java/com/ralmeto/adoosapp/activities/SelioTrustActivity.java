/*
 * Verifies the user's phone number through Account Kit. Tapping the phone button launches
 * AccountKitActivity, configured for phone login with an authorization-code response, under
 * request code 99. onActivityResult picks that result up and shows a toast with either the error
 * message or a success notice. The returned code is only checked for presence and is not used
 * further here.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

public class SelioTrustActivity extends TrackedActivity {

    /**
     * Links the launch to its result; onActivityResult ignores results that carry any other code.
     */
    public static int ACCOUNT_KIT_REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selio_trust);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        setListeners();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only turns on the up arrow; the menu itself is left to the superclass.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }
    private void setListeners() {
        findViewById(R.id.phone_button_account_kit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SelioTrustActivity.this, AccountKitActivity.class);
                AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                        new AccountKitConfiguration.AccountKitConfigurationBuilder(
                                LoginType.PHONE,
                                AccountKitActivity.ResponseType.CODE); // or .ResponseType.TOKEN
                intent.putExtra(
                        AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                        configurationBuilder.build());
                // Starting the activity for a result is what routes Account Kit's answer back to
                // onActivityResult.
                startActivityForResult(intent, ACCOUNT_KIT_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results with no data intent are ignored, as are results for any other request code.
        if (requestCode == ACCOUNT_KIT_REQUEST_CODE && data != null) { // confirm that this response matches your request
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            // An error takes precedence over a code. A result with neither shows no message.
            if (loginResult.getError() != null) {
                Toast.makeText(this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_LONG).show();
            } else if (loginResult.getAuthorizationCode() != null) {
                Toast.makeText(this, "*Phone verified*", Toast.LENGTH_LONG).show();
            }
        }
    }
}
