/*
 * This is the price step of the PostAdActivity posting flow. It builds a list of currency symbols
 * and shows the chosen one in currencyLabel, and tapping the label opens a chooser dialog over the
 * same list. The price is prefilled from the item being edited or from previously collected data.
 * isMandatoryDataFulfilled requires a non-empty value that is at least zero, and marks the field
 * with an error otherwise. gatherData returns the raw price plus the currency code mapped back
 * from the label's symbol. Next calls goToNextStage and prev calls backToPreviousStage.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.PostAdActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.constants.CurrencyConstants;
import com.ralmeto.adoosapp.interfaces.PostAdFragmentState;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PostAdStage3Fragment extends Fragment implements PostAdFragmentState {

    private View rootView;
    private EditText priceEditText;
    private TextView currencyLabel;

    /**
     * Currency symbols in display order; the dialog's selected index maps straight into this list.
     */
    private List<String> currencies = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_postad_stage3, container, false);

        priceEditText = (EditText) rootView.findViewById(R.id.edit_text_price);
        currencyLabel = (TextView) rootView.findViewById(R.id.currency_label);
        // Must run after currencyLabel is assigned, because it sets the label's default text.
        loadCurrencies();

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.MYHP8G);
        toolbar.findViewById(R.id.btn_toolbar_prev).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.btn_toolbar_next).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.btn_toolbar_cancel).setVisibility(View.GONE);

        rootView.findViewById(R.id.btn_next).setVisibility(View.VISIBLE);

        if (((PostAdActivity) getActivity()).isEditionMode()) {
            EditText editText = (EditText) rootView.findViewById(R.id.edit_text_price);
            // Edit mode shows the item's existing price, with the cursor placed at the end.
            editText.setText(((PostAdActivity) getActivity()).getItemForEdition().getPrice());
            editText.setSelection(editText.length());
        } else {
            String price = ((PostAdActivity) getActivity()).getPostDataCollected().getString("price", "");
            // The "" default means no price was collected yet, so the field stays empty.
            if (!price.isEmpty()) {
                EditText editText = (EditText) rootView.findViewById(R.id.edit_text_price);
                editText.setText(price);
                editText.setSelection(editText.length());
            }
        }
        setListeners();
        return rootView;
    }

    @Override
    public boolean isMandatoryDataFulfilled() {
        boolean isFilled;
        String priceStr = priceEditText.getText().toString();
        // Examples: "0" and "25" pass, "-5" fails the >= 0 check, and "" fails before any parsing.
        isFilled = !TextUtils.isEmpty(priceStr) && Integer.valueOf(priceStr) >= 0;

        if (!isFilled)
            priceEditText.setError("*Give your item a price*");
        return isFilled;
    }

    @Override
    public Bundle gatherData() {
        Bundle params = new Bundle();
        // The price is sent as typed; the currency is whatever symbol the label shows, converted
        // back to a code.
        params.putString("price", priceEditText.getText().toString());
        params.putString("currency",
                CurrencyConstants.getCurrencyCode(currencyLabel.getText().toString()));

        // The funnel event is only tracked for users who are not logged in.
        if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
            Map<String, String> trackerParams = new HashMap<>();
            trackerParams.put("price", priceEditText.getText().toString());
            TrackersManager.INSTANCE.trackEvent("postFunnel5Price", trackerParams);
        }
        return params;
    }

    @Override
    public void loadData() {
    }

    private void loadCurrencies() {
        // The user's currency goes first and becomes the default shown on the label.
        currencies.add(CurrencyConstants.getCurrencySymbol(RalmetoLoginManager.INSTANCE.getUserCurrency()));

        // Entries are deduplicated by symbol; USD and EUR come before the locale currency here, so
        // a user with EUR sees EUR then USD.
        String usdCurrencySymbol = CurrencyConstants.getCurrencySymbol("USD");
        if (!currencies.contains(usdCurrencySymbol)) {
            currencies.add(usdCurrencySymbol);
        }

        String eurCurrencySymbol = CurrencyConstants.getCurrencySymbol("EUR");
        if (!currencies.contains(eurCurrencySymbol)) {
            currencies.add(eurCurrencySymbol);
        }

        // Currency.getInstance throws IllegalArgumentException for a locale whose country is not a
        // supported ISO 3166 code; the locale currency is then omitted.
        try {
            String currencyCode = CurrencyConstants.getCurrencySymbol(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
            if (!currencies.contains(currencyCode)) {
                currencies.add(currencyCode);
            }
        } catch (IllegalArgumentException iae) {
            Log.d("Error", iae.getMessage());
        }

        //setting currency default
        onCurrencySelected(CurrencyConstants.getCurrencySymbol(currencies.get(0)));
    }

    private void setListeners() {
        // Tapping the currency label opens the chooser dialog.
        rootView.findViewById(R.id.currency_label).setOnClickListener(v -> {
            showCurrencyOptionsDialog();
        });

        // Both next buttons advance the same way.
        rootView.findViewById(R.id.btn_next).setOnClickListener(v ->
                ((PostAdActivity) getActivity()).goToNextStage()
        );

        rootView.findViewById(R.id.btn_toolbar_next).setOnClickListener(v ->
                ((PostAdActivity) getActivity()).goToNextStage()
        );

        // Prev steps back within the flow instead of closing the activity.
        rootView.findViewById(R.id.btn_toolbar_prev).setOnClickListener(v ->
                ((PostAdActivity) getActivity()).backToPreviousStage()
        );
    }

    private void showCurrencyOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Items are listed in the same order as currencies, so which picks the matching symbol.
        builder.setTitle("*Select Currency*")
                .setItems(currencies.toArray(new CharSequence[currencies.size()]), (dialog, which) -> {
                    onCurrencySelected(currencies.get(which));
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                    dialog.dismiss();
                });
        AlertDialog alert = builder.create();
        // Touching outside closes the dialog and leaves the current currency unchanged.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }


    private void onCurrencySelected(String text) {
        // The label text is the only record of the chosen currency; gatherData reads it back.
        currencyLabel.setText(text);
    }

}
