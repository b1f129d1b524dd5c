/*
 * Shows a full-screen welcome page with one start button. The button opens NewPostAdActivity with
 * the onboardingLaunch extra set to true, then closes this screen.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ralmeto.adoosapp.R;

public class OnboardWelcomeActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // let the layout extend beyond the screen bounds
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard_welcome);
        findViewById(R.id.onboard_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnboardWelcomeActivity.this, NewPostAdActivity.class);
                intent.putExtra("onboardingLaunch", true);
                startActivity(intent);
                // Finishing removes the welcome screen from the back stack, so pressing back from
                // the ad form does not return here.
                finish();
            }
        });
    }
}
