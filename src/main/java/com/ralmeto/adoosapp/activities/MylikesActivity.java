/*
 * Plain Activity, not a TrackedActivity, that only shows the activity_mylikes layout and holds no
 * state or logic.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ralmeto.adoosapp.R;

public class MylikesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylikes);
    }
}
