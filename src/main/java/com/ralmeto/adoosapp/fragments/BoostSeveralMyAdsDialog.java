/*
 * Reuses the single-ad boost dialog for a list of ads, overriding its hooks so the inherited
 * billing connection and price query drive a layout with up to five image slots. retrieveItem
 * reads the list, and setView fills one slot per ad and writes the count into a header.
 * setButtonForSku labels the only visible buy button with the price of the product whose id
 * matches the list size. The button opens BillingActivity with the first ad and the product id
 * from getInappId.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.BillingActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.models.Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BoostSeveralMyAdsDialog extends BoostMyAdDialog {
    /**
     * Argument key for a Serializable List of Item.
     */
    public final static String ARGS_ITEMS = "items";
    private List<Item> items;

    @Override
    protected void setListeners() {
        dialogView.findViewById(R.id.header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain dismiss, unlike the parent's close button, which allows state loss.
                dismiss();
            }
        });

        // Only the 28-day button is used for several ads.
        dialogView.findViewById(R.id.btn_buy).setVisibility(View.GONE);

        dialogView.findViewById(R.id.btn_buy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //launch purchase flow for the inapp id matching the number of items
                Intent intent = new Intent(getActivity(), BillingActivity.class);
                // Only the first ad goes into the Intent; the ad count travels in the product id.
                intent.putExtra(ITEM, items.get(0));
                intent.putExtra(INAPP_ID, getInappId());
                startActivity(intent);

            }
        });

    }

    @NonNull
    protected String getInappId() {
        String inappId;
        switch (items.size()) {
            case 1:
                inappId = "featured28d";
                break;
            case 2:
                inappId = "2featured28d";
                break;
            case 3:
                inappId = "3featured28d";
                break;
            case 4:
                inappId = "4featured28d";
                break;
            case 5:
                inappId = "5featured28d";
                break;
            default:
                inappId = "featured28d";
                break;
        }
        return inappId;
    }

    @Override
    protected void retrieveItem() {
        // Unchecked cast of the argument to a List of Item, which is null if ARGS_ITEMS is absent.
        items = (List<Item>) getArguments().getSerializable(ARGS_ITEMS);
    }

    @Override
    protected void trackBoostStart() {
        // Sends no per-item parameters, unlike the single-ad version.
        TrackersManager.INSTANCE.trackEvent("boostStart", null);
        TrackersManager.INSTANCE.trackEvent("boostStartFB", null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_boost_several_my_ads;
    }

    /**
     * Puts the count in the header, so 3 ads show the MRTU52 string followed by " 3 ads*", and
     * then shows one image slot per ad.
     */
    @Override
    protected void setView() {
        ((TextView) dialogView.findViewById(R.id.urgent_sale_icon))
                .setText(getString(R.string.MRTU52) + " " + items.size() + " ads*");

        // counter is 1-based; ads after the fifth have no slot and fall through the switch.
        int counter = 0;
        for (Item item : items) {
            counter ++;
            switch (counter) {
                case 1:
                    loadItem(item, R.id.ralmeto_promote_image_1, R.id.ralmeto_promote_image_layout_1);
                    break;
                case 2:
                    loadItem(item, R.id.ralmeto_promote_image_2, R.id.ralmeto_promote_image_layout_2);
                    break;
                case 3:
                    loadItem(item, R.id.ralmeto_promote_image_3, R.id.ralmeto_promote_image_layout_3);
                    break;
                case 4:
                    loadItem(item, R.id.ralmeto_promote_image_4, R.id.ralmeto_promote_image_layout_4);
                    break;
                case 5:
                    loadItem(item, R.id.ralmeto_promote_image_5, R.id.ralmeto_promote_image_layout_5);
                    break;
            }
        }
    }

    @Override
    protected void setButtonForSku(String sku, final String price) {
        // The inherited task reports all six products, but only the one matching the list size
        // labels the button; with 2 ads only "2featured28d" passes, and "featured" never does.
        boolean allowedSKU = false;
        switch (sku) {
            case "featured28d":
                if (items.size() ==1) allowedSKU = true;
                break;
            case "2featured28d":
                if (items.size() ==2) allowedSKU = true;
                break;
            case "3featured28d":
                if (items.size() ==3) allowedSKU = true;
                break;
            case "4featured28d":
                if (items.size() ==4) allowedSKU = true;
                break;
            case "5featured28d":
                if (items.size() ==5) allowedSKU = true;
                break;
        }

        if(allowedSKU) {
            // Posted to the main looper because this runs on the billing task's background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Button btnBuyHomePage = (Button) dialogView.findViewById(R.id.btn_buy2);
                    // Uses a fixed English label instead of the parent's string resource.
                    btnBuyHomePage.setText("28 days*"+ "\n" + price);
                }
            });
        }
    }

    /**
     * Makes the slot layout visible and loads the ad's first imgix photo if there is one,
     * otherwise its main photo URL.
     */
    private void loadItem(Item item, int imageViewId, int layout) {

        dialogView.findViewById(layout).setVisibility(View.VISIBLE);

        String itemUrl = !item.getImgixPhotos().isEmpty() && item.getImgixPhotos().get(0)!=null?item.getImgixPhotos().get(0):item.getPhotoUrl();

        // Caches images in memory and shows a light gray color while an image loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.light_gray)))
                .build();

        ImageLoader.getInstance().displayImage(itemUrl, (ImageView) dialogView.findViewById(imageViewId), options);
    }

}
