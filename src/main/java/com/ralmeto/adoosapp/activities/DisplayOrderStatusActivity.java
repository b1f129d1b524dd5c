/*
 * Shows one purchase passed in the launching intent: its item, prices, buyer shipping details and
 * seller, plus an extra section chosen by the purchase status. onCreate sets the layout and
 * toolbar first, then displayPurchaseData reads the Purchase extra and fills the views. A status
 * of "awaitingRating" reveals the seller-rating block with tinted smiley radio buttons. Any status
 * other than that and "completed" shows an in-progress banner instead.
 */
package com.ralmeto.adoosapp.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Purchase;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DisplayOrderStatusActivity extends TrackedActivity {

    /**
     * Intent key under which the caller must put a serializable Purchase; displayPurchaseData
     * casts it without a null check, so a missing extra fails at the first getStatus call.
     */
    public static final String EXTRA_PURCHASE = "purchase";
    private Purchase mPurchase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after setContentView because every step looks views up by id in the inflated
        // layout.
        displayPurchaseData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    private void displayPurchaseData() {
        mPurchase = (Purchase) getIntent().getSerializableExtra(EXTRA_PURCHASE);
        if (mPurchase.getStatus().equals("awaitingRating")) {
            // A ViewStub is replaced by its layout on the first inflate, so a later call finds no
            // stub and shows the already inflated view by its own id instead.
            ViewStub stub = (ViewStub) findViewById(R.id.rate_seller_stub);
            if (stub != null) {
                stub.inflate();
            } else {
                findViewById(R.id.rate_seller_inflated).setVisibility(View.VISIBLE);
            }
            // Tint drawables dynamically by making them mutable and applying a color filter
            Drawable d = ContextCompat.getDrawable(this, android.R.drawable.btn_radio).getConstantState().newDrawable();
            // The radio indicator is copied from its constant state and mutated before tinting, so
            // the color filter does not change the shared system drawable; each button below takes
            // its own copy from d.
            d.mutate().setColorFilter(ContextCompat.getColor(this, R.color.theme_primary), PorterDuff.Mode.SRC_IN);

            Drawable greatSmiley = ContextCompat.getDrawable(this, R.drawable.smiley_great);
            // Each smiley is mutated before tinting so that its color stays on this drawable only;
            // the smiley is set as the top drawable and the radio indicator as the bottom one.
            greatSmiley.mutate().setColorFilter(ContextCompat.getColor(this, R.color.google_red), PorterDuff.Mode.SRC_IN);
            ((RadioButton) (findViewById(R.id.rate_great))).setCompoundDrawablesWithIntrinsicBounds(null, greatSmiley, null, d.getConstantState().newDrawable());

            Drawable goodSmiley = ContextCompat.getDrawable(this, R.drawable.smiley_good);
            goodSmiley.mutate().setColorFilter(ContextCompat.getColor(this, R.color.yellow_pro), PorterDuff.Mode.SRC_IN);
            ((RadioButton) (findViewById(R.id.rate_good))).setCompoundDrawablesWithIntrinsicBounds(null, goodSmiley, null, d.getConstantState().newDrawable());

            Drawable poorSmiley = ContextCompat.getDrawable(this, R.drawable.smiley_poor);
            poorSmiley.mutate().setColorFilter(ContextCompat.getColor(this, R.color.light_blue), PorterDuff.Mode.SRC_IN);
            ((RadioButton) (findViewById(R.id.rate_poor))).setCompoundDrawablesWithIntrinsicBounds(null, poorSmiley, null, d.getConstantState().newDrawable());
        } else if (!mPurchase.getStatus().equals("completed")) {
            // Reached for every status except "awaitingRating" and "completed"; a completed
            // purchase shows neither the rating block nor the banner.
            findViewById(R.id.banner_in_progress).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.purchased_item_name)).setText(mPurchase.getTitle());
        // The image loader fetches the photo asynchronously and sets it on the view when loaded.
        ImageLoader.getInstance().displayImage(mPurchase.getPhotoURL(), (ImageView) findViewById(R.id.purchased_item_picture));
        ((TextView) findViewById(R.id.purchased_item_price)).setText(mPurchase.getItemPrice());
        ((TextView) findViewById(R.id.shipping_fee)).setText(mPurchase.getShippingFee());
        ((TextView) findViewById(R.id.total_to_pay)).setText(mPurchase.getTotalToPay());
        ((TextView) findViewById(R.id.purchased_item_id)).setText(mPurchase.getId());
        ((TextView) findViewById(R.id.ship_to_name)).setText(mPurchase.getBuyerName());
        ((TextView) findViewById(R.id.ship_to_address)).setText(mPurchase.getBuyerAddress());
        ImageLoader.getInstance().displayImage(mPurchase.getSellerPhotoURL(), (ImageView) findViewById(R.id.seller_picture));
        ((TextView) findViewById(R.id.seller_name)).setText(mPurchase.getSellerName());
        setListeners();
    }

    private void setListeners() {

    }
}
