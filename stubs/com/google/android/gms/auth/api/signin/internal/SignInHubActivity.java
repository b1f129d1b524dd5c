// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.internal.SignInHubActivity):
// the Google sign-in / Smart Lock account screen. It confirms at once: the result carries back the
// account or credential that the request named.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (getIntent().getExtras() != null) result.putExtras(getIntent().getExtras());
        setResult(RESULT_OK, result);
        finish();
    }
}
