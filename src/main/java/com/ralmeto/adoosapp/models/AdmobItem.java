package com.ralmeto.adoosapp.models;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * A list row that holds an ad instead of an item.
 */
public class AdmobItem extends AlgoliaItem {

    public AdmobItem() {
        isAd = true;
    }

    /**
     * Requests an ad for the row's ad view.
     */
    public static void loadAd(NativeExpressAdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
