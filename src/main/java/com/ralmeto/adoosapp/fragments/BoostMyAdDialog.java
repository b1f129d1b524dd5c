/*
 * Shows a dialog offering to promote one ad and fetches the promotion prices from the in-app
 * billing service of the com.android.vending package. onCreateDialog starts the bind, inflates
 * dialogView, reads the Item, shows its photo, wires the buttons and sends a tracking event.
 * Later, when the service connects, initialize checks billing support and starts a background
 * query for product details. Each returned price goes to setButtonForSku, which posts the label
 * change to the main thread, and both buy buttons open BillingActivity with the item and a product
 * id. The protected hooks let a subclass replace the layout, argument reading, image, listeners,
 * tracking and labels.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.BillingActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.models.Item;
import com.android.vending.billing.IInAppBillingService;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoostMyAdDialog extends DialogFragment {

    /**
     * Argument key under which retrieveItem expects a Serializable Item.
     */
    public final static String ARGS_ITEM = "item";
    /**
     * Optional boolean argument: when true and the item has no imgix photo, setView rewrites the
     * photo URL before loading it.
     */
    public static final String FROM_CHAT = "fromChat";
    /**
     * isBillingSupported reports success as 0, and any other value makes checkBillingSupport
     * dismiss the dialog.
     */
    private final int BILLING_SUPPORTED_CODE = 0;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; initialize, which calls into
     * it, is reached only from onServiceConnected.
     */
    IInAppBillingService mService;
    /**
     * Kept so onDestroy can unbind the same connection that initVendingService bound.
     */
    ServiceConnection mServiceConn;
    private String inappId;
    /**
     * Created in buildDialog; setView, setListeners and the posted label updates all look up views
     * in it, so buildDialog must run before them.
     */
    protected View dialogView;
    private Item item;
    /**
     * Stays null until the service connects, which is why onPause checks it.
     */
    private AsyncTask<Void, Void, Void> billingAsyncTask;

    /**
     * Extra keys for the Intent sent to BillingActivity: the Item to promote and the product id to
     * buy.
     */
    public final static String ITEM = "item",
                        INAPP_ID = "inappId";

    /**
     * Runs from the service connection callback, with the support check before the product detail
     * query.
     */
    private void initialize() {
        checkBillingSupport();
        getDetails();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Binding is asynchronous, so the billing work happens later in onServiceConnected and not
        // during dialog creation.
        initVendingService();
        Dialog dialog = buildDialog();
        // Must run before setView and trackBoostStart, which both dereference item.
        retrieveItem();
        setView();
        setListeners();
        trackBoostStart();
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Unbinds only while a service reference is held; after onServiceDisconnected mService is
        // null and this step is skipped.
        if (mService != null) {
            getActivity().unbindService(mServiceConn);
        }
        super.onDestroy();
    }

    protected void setListeners() {
        dialogView.findViewById(R.id.header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the close button work even after the host has saved its
                // state.
                dismissAllowingStateLoss();
            }
        });

        dialogView.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //launch purchase flow for item featured
                Intent intent = new Intent(getActivity(), BillingActivity.class);
                intent.putExtra(ITEM, item);
                // The same product id whose price setButtonForSku writes onto btn_buy.
                intent.putExtra(INAPP_ID, "featured");
                startActivity(intent);
            }
        });

        dialogView.findViewById(R.id.btn_buy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //launch purchase flow for item featured28d
                Intent intent = new Intent(getActivity(), BillingActivity.class);
                intent.putExtra(ITEM, item);
                // Matches the product whose price setButtonForSku writes onto btn_buy2.
                intent.putExtra(INAPP_ID, "featured28d");
                startActivity(intent);

            }
        });

    }

    protected int getLayoutId() {
        return R.layout.dialog_boost_my_ad;
    }

    protected void retrieveItem() {
        // Expects the arguments Bundle to hold an Item under ARGS_ITEM; without it item stays
        // null.
        item = (Item) getArguments().getSerializable(ARGS_ITEM);
    }

    /**
     * Sends two events: one with the item's short id and title, and one with no parameters.
     */
    protected void trackBoostStart() {
        Map<String, String> params = new HashMap<>();
        params.put("itemID", String.valueOf(item.getShortID()));
        params.put("itemName", item.getTitle());
        TrackersManager.INSTANCE.trackEvent("boostStart", params);
        TrackersManager.INSTANCE.trackEvent("boostStartFB", null);
    }

    protected void setView() {
        // Prefers the first imgix photo when the list is non-empty and that entry is non-null.
        if (!item.getImgixPhotos().isEmpty() && item.getImgixPhotos().get(0)!=null){
            ImageLoader.getInstance().displayImage(item.getImgixPhotos().get(0), (ImageView) dialogView.findViewById(R.id.ralmeto_promote_image));
            Log.i("BoostMyAdDialog","Se carga foto large: "+ item.getImgixPhotos().get(0));
        } else if (getArguments().getBoolean(FROM_CHAT, false)){
            // From a chat, the http static-host path up to and including /imagestore/ is swapped
            // for the https image host and each ".jpg" becomes "-4.jpg", so a photo ending
            // .../imagestore/abc.jpg loads as abc-4.jpg from the image host.
            String url = item.getPhotoUrl()
                    .replaceAll("http:\\/\\/staticcdn\\.market-host\\.example\\/.*\\/imagestore\\/","https://imgcdn.market-host.example/")
                    .replaceAll("\\.jpg", "-4.jpg");
            ImageLoader.getInstance().displayImage(url,(ImageView) dialogView.findViewById(R.id.ralmeto_promote_image));
            Log.i("BoostMyAdDialog","Se edita URL de la foto porque se accede desde un chat (se usan regex): "+ url);
        } else {
            // Otherwise the item's main photo URL is loaded unchanged.
            ImageLoader.getInstance().displayImage(item.getPhotoUrl(),(ImageView) dialogView.findViewById(R.id.ralmeto_promote_image));
        }
    }

    protected Dialog buildDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies its own container.
        dialogView = inflater.inflate(getLayoutId(), null);
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    protected void initVendingService() {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                Log.e(getActivity().getPackageName(), "onServiceDisconnected");
                dismissAllowingStateLoss();
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // Wraps the binder in the AIDL proxy so the billing methods can be called on it.
                mService = IInAppBillingService.Stub.asInterface(service);
                initialize();
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the bind go to the com.android.vending billing service,
        // because newer Android versions reject implicit service intents.
        serviceIntent.setPackage("com.android.vending");

        // BIND_AUTO_CREATE starts the service if needed, and the connection callbacks arrive on
        // the main thread.
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void checkBillingSupport() {
        try {
            // Asks billing API version 3 about one-time "inapp" products.
            if (mService.isBillingSupported(3, getActivity().getPackageName(), "inapp")
                    != BILLING_SUPPORTED_CODE) {
                Log.e(getActivity().getPackageName(), "Billing not supported");
                dismiss();
            }
        } catch (RemoteException e) {
            // A failed remote call is only logged, and the dialog stays open.
            e.printStackTrace();
        }

    }

    private void getDetails() {
        Log.d(getActivity().getPackageName(), "getDetails");
        // getSkuDetails is a blocking remote call, so the query runs on a background thread.
        billingAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // All six product ids are requested in one call; this class labels only "featured"
                // and "featured28d", and the others serve the subclass.
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add("featured");
                skuList.add("featured28d");
                skuList.add("2featured28d");
                skuList.add("3featured28d");
                skuList.add("4featured28d");
                skuList.add("5featured28d");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                try {
                    // Skips the query when the fragment has no activity or the activity is
                    // finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Bundle skuDetails = mService.getSkuDetails(3,
                                getActivity().getPackageName(), "inapp", querySkus);
                        // 0 means success; any other code leaves the buttons with their layout
                        // text.
                        int response = skuDetails.getInt("RESPONSE_CODE");
                        if (response == 0) {
                            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                            Log.d("PromoteDialog", responseList.toString());
                            // Each entry is a JSON string whose productId and price are passed on,
                            // one product at a time.
                            for (String thisResponse : responseList) {
                                JSONObject object = new JSONObject(thisResponse);
                                String sku = object.getString("productId");
                                String price = object.getString("price");
                                object.getString("title");
                                setButtonForSku(sku, price);
                            }
                        }
                    }
                } catch (RemoteException | JSONException e) {
                    // A remote or JSON failure ends the loop, so later products keep their default
                    // labels.
                    e.printStackTrace();
                }
                return null;
            }
        };
        billingAsyncTask.execute();
    }

    @Override public void onPause() {
        // the task only exists once the billing service has connected
        if (billingAsyncTask != null) {
            // cancel(true) may interrupt the thread that is running the query.
            billingAsyncTask.cancel(true);
        }
        super.onPause();
    }

    /**
     * Called from the background task, so the view change is posted to the main looper; product
     * ids not listed here are ignored.
     */
    protected void setButtonForSku(String sku, final String price) {
        switch (sku) {
            case "featured":
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Button btnBuyHomePage = (Button) dialogView.findViewById(R.id.btn_buy);
                        // The label is the MXGI2W string with ":1" replaced by 7, followed by the
                        // price on a second line.
                        btnBuyHomePage.setText(getResources()
                                .getString(R.string.MXGI2W)
                                .replace(":1","7")
                            + "\n" + price);
                    }
                });
                break;
            case "featured28d":
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Button btnBuyHomePage = (Button) dialogView.findViewById(R.id.btn_buy2);
                        // Same template with ":1" replaced by 28, for the second button.
                        btnBuyHomePage.setText(getResources()
                                .getString(R.string.MXGI2W)
                                .replace(":1","28")
                                + "\n" + price);
                    }
                });
                break;
        }
    }
}
