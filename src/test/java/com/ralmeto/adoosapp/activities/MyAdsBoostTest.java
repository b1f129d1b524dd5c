package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.events.BoostItemEvent;
import com.ralmeto.adoosapp.fragments.BoostSeveralMyAdsDialog;
import com.ralmeto.adoosapp.models.RalmetoItem;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyAdsBoostTest {

    @Test
    public void boostCartCountsItemsAndThePurchaseStaysUnpaid() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        SellHttp http = new SellHttp(backend.getBaseUrl()).logIn("fb-boost", "Bo");
        Gson gson = new Gson();
        RalmetoItem a = gson.fromJson(http.call("POST", "items", new JSONObject().put("title", "Bike").put("price", "90")).toString(), RalmetoItem.class);
        RalmetoItem b = gson.fromJson(http.call("POST", "items", new JSONObject().put("title", "Helmet").put("price", "20")).toString(), RalmetoItem.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.logIn(main, "fb-boost", "Bo");
        MyAdsActivity ads = Robolectric.buildActivity(MyAdsActivity.class).setup().get();

        // Items picked for boosting (nothing in the code posts these events yet: see the report).
        EventBus.getDefault().post(new BoostItemEvent(a, true));
        EventBus.getDefault().post(new BoostItemEvent(b, true));
        EventBus.getDefault().post(new BoostItemEvent(b, false));
        EventBus.getDefault().post(new BoostItemEvent(b, true));
        assertEquals(View.VISIBLE, ads.findViewById(R.id.myads_boost_cart).getVisibility());
        assertEquals("Activate 2 Boosts*", ((TextView) ads.findViewById(R.id.myads_boost_text)).getText().toString());

        ads.findViewById(R.id.myads_boost_button).performClick();
        AppTestSupport.waitFor(() -> ads.getSupportFragmentManager().findFragmentByTag("promoteMyAdDialog") != null);
        BoostSeveralMyAdsDialog dialog = (BoostSeveralMyAdsDialog) ads.getSupportFragmentManager().findFragmentByTag("promoteMyAdDialog");
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.urgent_sale_icon)).getText().toString().endsWith(" 2 ads*"));
        dialog.getDialog().findViewById(R.id.btn_buy2).performClick();
        Intent buy = shadowOf(ads).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("2featured28d", buy.getStringExtra("inappId"));

        // The store has nothing to sell here: no purchase is made.
        Activity billing = Robolectric.buildActivity(BillingActivity.class, buy).setup().get();
        AppTestSupport.waitFor(() -> billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertEquals(ads.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
