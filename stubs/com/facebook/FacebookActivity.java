// Stand-in for the Facebook SDK (com.facebook.FacebookActivity): the Facebook login / share / invite
// screen. It confirms at once, handing the request's extras back as the result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (getIntent().getExtras() != null) result.putExtras(getIntent().getExtras());
        setResult(RESULT_OK, result);
        finish();
    }
}
