/*
 * Thank-you screen shown after an ad is posted, offering to open the new ad or to start another
 * post. Both buttons finish this screen, so pressing back does not return to it.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralmeto.adoosapp.R;

public class ThankYouAfterPostingActivity extends TrackedActivity {
	public static final String POST_ID = "postId";
	private String postId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thankyou);
		// This is null when the "postId" extra is absent, and it is forwarded unchanged as
		// "ad_id".
		postId = getIntent().getStringExtra(POST_ID);
		initialize();
	}

	private void initialize() {

		findViewById(R.id.thankyou_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit opens the ad that was just posted, with the "ralmeto_preload" flag set.
				Intent myItemsIntent = new Intent(ThankYouAfterPostingActivity.this, DisplayMyAdVintageActivity.class);
				myItemsIntent.putExtra("ralmeto_preload", true);
				myItemsIntent.putExtra("ad_id", postId);
				startActivity(myItemsIntent);
				finish();
			}
		});
		// post another ad
		findViewById(R.id.thankyou_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a fresh posting screen and passes no id to it.
				Intent myItemsIntent = new Intent(ThankYouAfterPostingActivity.this, NewPostAdActivity.class);
				startActivity(myItemsIntent);
				finish();
			}
		});

	}

}
