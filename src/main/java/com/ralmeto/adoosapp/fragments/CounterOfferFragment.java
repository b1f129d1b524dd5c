/*
 * Shows one item, and optionally the user who liked it, so the seller can send a counter-offer at
 * one of three preset discounts or mark the item as sold. onCreate takes the Like or Item from the
 * arguments, with a Like's item taking precedence. onCreateView inflates the layout, fills it in
 * loadView and then wires the clicks. A preset click strips non-digits from that preset's
 * displayed price, posts it for the like, and then moveOn either advances the host's pager or
 * backs out. Marking as sold asks for confirmation and sends a DELETE for the item, and static
 * listeners finish the flow according to the stored escrow flag.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AfterItemSellActivity;
import com.ralmeto.adoosapp.activities.CounterOfferActivity;
import com.ralmeto.adoosapp.activities.TrackedActivity;
import com.ralmeto.adoosapp.activities.WhoBoughtYourItemActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.constants.CurrencyConstants;
import com.ralmeto.adoosapp.events.MyAdsUpdateEvent;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LikesManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CounterOfferFragment extends Fragment {

    /**
     * Argument key for the Item; the Like is read under the literal key "like" instead.
     */
    public static final String BUNDLE_ITEM = "item";
    private Item item;
    /**
     * Null when the fragment is opened with only an item; then the user row is hidden and choosing
     * a preset finishes the activity instead of sending an offer.
     */
    private Like like;
    /**
     * Assigned in onCreateView before loadView and setButtonListeners run, since both look up
     * views through it.
     */
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null and hold at least one of the two keys, otherwise item
        // stays null and loadView throws a NullPointerException.
        like = (Like)getArguments().getSerializable("like");
        item = (Item)getArguments().getSerializable(BUNDLE_ITEM);
        // The like's own item overrides any item passed separately.
        if (like != null) item = like.getItem();
        this.setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_counteroffer, container, false);
        loadView();
        setButtonListeners();

        return rootView;
    }

    private void loadView() {
        // The query parameters request a 150 by 150 image instead of the full-size photo.
        ImageLoader.getInstance().displayImage(item.getPhotoUrl() + "?w=150&h=150", (ImageView)rootView.findViewById(R.id.item_picture));
        if (!TextUtils.isEmpty(item.getTitle())) {
            ((TextView)rootView.findViewById(R.id.item_title)).setText(item.getTitle());
        }
        ((TextView)rootView.findViewById(R.id.item_price)).setText(item.getFormattedPrice());

        if (like != null) {
        // Assumes the like always carries a user; only that user's photo URL and name are
        // null-checked.
        if (like.getUser().getPhotoUrl() != null) {
            ImageLoader.getInstance().displayImage(like.getUser().getPhotoUrl(), (ImageView)rootView.findViewById(R.id.counteroffer_image_user));
        }
        if (like.getUser().getName() != null) {
            ((TextView)rootView.findViewById(R.id.counteroffer_name_user)).setText(like.getUser().getName());
        }
        } else {
            // Without a like there is no buyer to show, so the whole user section is removed from
            // the layout.
            rootView.findViewById(R.id.counteroffer_user_layout).setVisibility(View.GONE);
        }

        /**
         * Set suggested prices
         */
        View preset_15off = rootView.findViewById(R.id.preset_15off);
        View preset_20off = rootView.findViewById(R.id.preset_20off);
        View preset_25off = rootView.findViewById(R.id.preset_25off);

        // parseDouble throws on a null or non-numeric price. A zero price hides all three presets,
        // because every discounted price would also be zero.
        if (Double.parseDouble(item.getPrice()) == 0) {
            preset_15off.setVisibility(View.GONE);
            preset_20off.setVisibility(View.GONE);
            preset_25off.setVisibility(View.GONE);
        } else {
            // Each preset shows the original formatted price struck through, above its discounted
            // price.
            String oldPrice = item.getFormattedPrice();
            TextView textOldPrice;

            textOldPrice = (TextView)preset_15off.findViewById(R.id.price_old);
            textOldPrice.setText(oldPrice);
            textOldPrice.setPaintFlags(textOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            textOldPrice = (TextView)preset_20off.findViewById(R.id.price_old);
            textOldPrice.setText(oldPrice);
            textOldPrice.setPaintFlags(textOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            textOldPrice = (TextView)preset_25off.findViewById(R.id.price_old);
            textOldPrice.setText(oldPrice);
            textOldPrice.setPaintFlags(textOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            ((TextView)preset_15off.findViewById(R.id.price_new)).setText(getFormattedPrice(String.valueOf(getPriceWithDiscount(15)), item.getCurrency()));
            ((TextView)preset_15off.findViewById(R.id.discount_text)).setText("*About " + (15) + "% off*");

            ((TextView)preset_20off.findViewById(R.id.price_new)).setText(getFormattedPrice(String.valueOf(getPriceWithDiscount(20)), item.getCurrency()));
            ((TextView)preset_20off.findViewById(R.id.discount_text)).setText("*About " + (20) + "% off*");

            ((TextView)preset_25off.findViewById(R.id.price_new)).setText(getFormattedPrice(String.valueOf(getPriceWithDiscount(25)), item.getCurrency()));
            ((TextView)preset_25off.findViewById(R.id.discount_text)).setText("*About " + (25) + "% off*");
        }
    }

    private void setButtonListeners() {
        // Selling goes through a confirmation dialog rather than sending the request straight
        // away.
        rootView.findViewById(R.id.btn_mark_as_sold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAsSoldDialog();
            }
        });

        // One listener serves all three presets; the clicked view is the preset container, so it
        // reads that preset's own price_new text.
        View.OnClickListener offerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps only the digits, so a text such as "$169" becomes "169". Separators are
                // dropped as well, and a text with no digits yields an empty string, which
                // sendCounterOffer ignores.
                String price = ((TextView)view.findViewById(R.id.price_new)).getText().toString().replaceAll("\\D+","");
                sendCounterOffer(price);
            }
        };

        rootView.findViewById(R.id.preset_15off).setOnClickListener(offerClickListener);
        rootView.findViewById(R.id.preset_20off).setOnClickListener(offerClickListener);
        rootView.findViewById(R.id.preset_25off).setOnClickListener(offerClickListener);
    }

    private void moveOn() {
        // Fewer than two likes means this is the last page, so the screen is left via back press;
        // otherwise the pager moves to the next page. The host must be a CounterOfferActivity for
        // the cast.
        if (LikesManager.getInstance().getCount() <= 1) {
            getActivity().onBackPressed();
        } else {
            ViewPager viewPager = ((CounterOfferActivity)getActivity()).getViewPager();
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    private void markAsSoldDialog() {
        // With no item there is nothing to mark, so no dialog is shown.
        if (item != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.M8T4XQ);
            alertDialogBuilder.setMessage(R.string.M08NGR);
            // The dialog cannot be dismissed by tapping outside it; the user must pick yes or no.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    markAsSoldItem();
                }
            });
            alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /** Don't care **/
                }
            });
            alertDialogBuilder.show();
        }
    }

    private void markAsSoldItem() {
        // Offline, only a toast is shown and no loading indicator is started.
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        } else {
            ((TrackedActivity)getActivity()).showLoading();
            // A DELETE on the item's URL marks it as sold. Both listeners hold this fragment
            // weakly, so a pending request does not keep it alive, and both hide the loading
            // indicator shown just before. The host must be a TrackedActivity.
            RequestBuilder builder = new RequestBuilder(Request.Method.DELETE, RalmetoUrls.INSTANCE.getItemsUrl(item.getLongID()),
                    new MarkAsSoldResponseListener(this), new MarkAsSoldErrorListener(this)
            );
            builder.enqueue();
        }
    }

    /**
     * Muestra la pantalla "Quien te compró el item" si el flag de escrow esta en true
     */
    private void showWhoBoughtYourItemScreen() {
        // The item travels as the "soldItem" extra. The host activity is finished before the new
        // screen starts, so pressing back there does not return here.
        Intent intent = new Intent(getActivity(), WhoBoughtYourItemActivity.class);
        intent.putExtra("soldItem", item);
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * Muestra la pantalla de "Felicitaciones" ya que el flag de escrow no esta seteado
     * o el mismo está en false
     */
    private void showCongratulationsOnSoldItemScreen() {
        // Unlike the escrow path, this method does not finish the host; the response listener
        // finishes it right after calling this.
        Intent intent = new Intent(getActivity(), AfterItemSellActivity.class);
        startActivity(intent);
    }

    private void sendCounterOffer(String price) {
        // With no like there is no offer to answer, so choosing a preset simply closes the
        // activity.
        if (like != null) {
            if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
                Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
                return;
            }
            // An empty price sends nothing and also skips moveOn, so the pager stays on this page.
            if (!TextUtils.isEmpty(price)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("offer", price);
                // The digits-only price goes as the "offer" form field to the counter-offer URL
                // for this like's id.
                RequestBuilder builder = new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getCounterOfferUrl(like.getId()), params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                /**
                                 * Do nothing.
                                 */
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(CounterOfferFragment.class.getSimpleName(), "Error");
                        // The application context is used so the toast can still be shown if the
                        // fragment has been detached by the time the request fails.
                        Toast.makeText(RalmetoApplication.getContext(), "The counter-offer could not be sent", Toast.LENGTH_LONG).show();
                    }
                }
                );
                builder.enqueue();
                // Moves on as soon as the request is queued, without waiting for its outcome. A
                // failed counter-offer is logged and shown in a toast, though the pager has already advanced.
                moveOn();
            }
        } else {
            getActivity().finish();
        }
    }

    private long getPriceWithDiscount(int percentage) {
        // Only 0 to 100 is accepted; the presets use 15, 20 and 25.
        if (percentage < 0 || percentage > 100)
            throw new IllegalArgumentException("Invalid percentage");

        // The discount is computed in double and truncated toward zero by the long cast. For
        // example, price "199" at 15% gives 199 * 85 / 100 = 169.15, shown as 169. A non-numeric price
        // throws NumberFormatException.
        return (long)(Double.valueOf(item.getPrice()) * (100 - percentage) / 100);
    }

    private String getFormattedPrice(String price, String currency) {
        // The comparison is on text, and String.valueOf of a zero long is exactly "0". For
        // example, a price of "1" at 15% truncates to 0 and is shown with the MILUEZ string
        // instead of a formatted amount.
        return price.equals("0") ? RalmetoApplication.getContext().getString(R.string.MILUEZ) : CurrencyConstants.formatPrice(price, currency);
    }

    /**
     * On failure the loading indicator is hidden and nothing else changes, so the item stays
     * unsold and the user remains on this screen.
     */
    private static class MarkAsSoldErrorListener implements Response.ErrorListener {
        private final WeakReference<Fragment> fragmentWeakReference;

        public MarkAsSoldErrorListener(Fragment fragment) {
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.d(CounterOfferFragment.class.getSimpleName(), "Error: " + error.getMessage());
            // Skips all UI work if the fragment has been collected or detached.
            if (fragmentWeakReference.get() != null && fragmentWeakReference.get().getActivity() != null) {
                ((TrackedActivity) fragmentWeakReference.get().getActivity()).hideLoading();
            }
        }
    }

    private static class MarkAsSoldResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Fragment> fragmentWeakReference;

        public MarkAsSoldResponseListener(Fragment fragment) {
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void onResponse(JSONObject response) {
            // The event is tracked before the attachment check, so it is recorded even when the
            // fragment is already gone.
            TrackersManager.INSTANCE.trackEvent("Post Delete", null);
            if (fragmentWeakReference.get() != null && fragmentWeakReference.get().getActivity() != null) {
                ((TrackedActivity) fragmentWeakReference.get().getActivity()).hideLoading();
                // Broadcasts the sold item's id to event bus subscribers, then refreshes the
                // stored user through the login manager.
                EventBus.getDefault().post(new MyAdsUpdateEvent(((CounterOfferFragment) fragmentWeakReference.get()).item.getLongID()));
                RalmetoLoginManager.INSTANCE.getUserAndSave();

                // A missing EscrowVisibility preference counts as false and leads to the
                // congratulations path.
                final boolean escrowVisibility = PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false);
                if (escrowVisibility)   {
                    ((CounterOfferFragment)fragmentWeakReference.get()).showWhoBoughtYourItemScreen();
                    Log.d(getClass().getName(), "El flag de Escrow esta en true, se abre la pantalla para indicar comprador.");
                } else    {
                    ((CounterOfferFragment)fragmentWeakReference.get()).showCongratulationsOnSoldItemScreen();
                    // The congratulations activity is started first and the host is finished after
                    // it, which removes this screen from the back stack.
                    fragmentWeakReference.get().getActivity().finish();
                    Log.d(getClass().getName(), "El flag de Escrow no esta setteado o es false, se abre la pantalla de feilcitaciones por item vendido.");
                }
            }
        }
    }
}
