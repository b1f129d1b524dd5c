package com.ralmeto.adoosapp.activities;

import android.os.Bundle;

/**
 * The message screen for the Item of the "ITEM" extra: MakeOfferActivity, which sends the first
 * message (an offer) to the seller, reached under this name and extra.
 */
public class SendMessageActivity extends MakeOfferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_ITEM, getIntent().getSerializableExtra("ITEM"));
        super.onCreate(savedInstanceState);
    }
}
