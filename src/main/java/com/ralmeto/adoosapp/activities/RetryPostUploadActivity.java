/*
 * Opens with no layout and forwards straight on: it cancels the notification posted under
 * PostAdActivity.NOTIF_ID, passes the bundle stored under POST_DATA to PostAdActivity as "retry
 * data", and finishes.
 */
package com.ralmeto.adoosapp.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class RetryPostUploadActivity extends AppCompatActivity {
    public static final String POST_DATA = "post data";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(PostAdActivity.NOTIF_ID);

        Intent intent = new Intent(this, PostAdActivity.class);
        intent.putExtra("retry data", getIntent().getBundleExtra(POST_DATA));
        startActivity(intent);

        // Finishing at once keeps this pass-through screen out of the back stack.
        finish();
    }
}
