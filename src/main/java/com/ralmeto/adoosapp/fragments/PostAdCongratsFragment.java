/*
 * Collects an optional price, currency and title after an item is published, sends them to the
 * server as a PUT on that item, and then moves the hosting NewPostAdActivity to its thank-you
 * screen. The item's id arrives later through an EventBus ItemPublishedEvent handled by setPostID,
 * which only receives events posted while the fragment is between onStart and onStop. If the user
 * taps done before the id is known, isDoneClicked stays true and a progress dialog is shown, and
 * setPostID then reads the fields and calls onDone itself. onDone turns empty strings into null
 * and maps the chosen symbol through CurrencyConstants.getCurrencyCode. addDataToPost then builds
 * the request, and sends none when both price and title are null.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.NewPostAdActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.constants.CurrencyConstants;
import com.ralmeto.adoosapp.events.ItemPublishedEvent;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lets the user add a price and a title to a freshly published item.
 */
@Deprecated
public class PostAdCongratsFragment extends Fragment {

	private View rootView;

	private LoadingProgressDialog mConnectionProgressDialog;
	/**
	 * True while a done tap is waiting for postID; setPostID checks it to finish that submission
	 * once the id arrives.
	 */
	private boolean isDoneClicked = false;
	/**
	 * Id of the published item, null until setPostID gets a non-null id; it builds the items URL
	 * and is passed to showThankYouScreen.
	 */
	private String postID = null;

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop limits setPostID to events posted while the
		// fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_postad_congrats, container, false);


		RalmetoLoginManager.INSTANCE.saveUserCurrentPlace();

		// price
		Spinner spinner = (Spinner) rootView.findViewById(R.id.postad_currency);
		List<String> currenciesList = new ArrayList<>();

		// The user's own currency symbol is added first, so it is the spinner's default selection.
		currenciesList.add(CurrencyConstants.getCurrencySymbol(RalmetoLoginManager.INSTANCE.getUserCurrency()));

		// Currency.getInstance throws IllegalArgumentException when the default locale's country
		// is not a supported ISO 3166 code; the locale currency is then just left out.
		try {
			String currencyCode = CurrencyConstants.getCurrencySymbol(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
			// Entries are deduplicated by symbol, so the list holds two to four entries; for
			// example, user currency USD with locale currency USD gives USD then EUR.
			if (!currenciesList.contains(currencyCode)) {
				currenciesList.add(currencyCode);
			}
		} catch (IllegalArgumentException iae) {
			Log.d("Error", iae.getMessage());
		}

		String usdCurrencySymbol = CurrencyConstants.getCurrencySymbol("USD");
		if (!currenciesList.contains(usdCurrencySymbol)) {
			currenciesList.add(usdCurrencySymbol);
		}

		String eurCurrencySymbol = CurrencyConstants.getCurrencySymbol("EUR");
		if (!currenciesList.contains(eurCurrencySymbol)) {
			currenciesList.add(eurCurrencySymbol);
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.translucent_currency_spinner_item, currenciesList);

		spinnerArrayAdapter.setDropDownViewResource(R.layout.translucent_currency_spinner_popup);
		spinner.setAdapter(spinnerArrayAdapter);
		// /price

		setListeners();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Focus goes to the price field, and the keyboard is requested 200 ms later; the
		// getActivity check covers a detach in between.
		final EditText myEditText = (EditText) rootView.findViewById(R.id.postad_price);
		myEditText.requestFocus();
		myEditText.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(myEditText, 0);
			}
		}, 200);

	}

	/**
	 * Sets listeners on native views
	 */
	private void setListeners() {

		rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDone(null, null, null);
			}
		});

		rootView.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDoneClicked = true;
				String price = ((EditText) rootView.findViewById(R.id.postad_price)).getText().toString();
				String currency = ((Spinner) rootView.findViewById(R.id.postad_currency)).getSelectedItem().toString();
				String title = ((EditText) rootView.findViewById(R.id.postad_title)).getText().toString();
				// With both fields empty no request is sent and the flow goes straight to the
				// thank-you screen.
				if (TextUtils.isEmpty(price) && TextUtils.isEmpty(title)) {
					isDoneClicked = false;
					((NewPostAdActivity) getActivity()).showThankYouScreen(postID);
				} else if (postID != null) {
					// The id is already known, so the data is sent right away.
					onDone(price, currency, title);
					isDoneClicked = false;
				}else{
					// The id is not known yet: the dialog is shown and isDoneClicked stays true,
					// so setPostID sends the data when the id arrives.
					mConnectionProgressDialog = LoadingProgressDialog.show(getActivity(), null, null, true, false);
					mConnectionProgressDialog.show();
				}
			}
		});

		// Closing sends none of the entered data and goes to the thank-you screen with the current
		// postID, which may still be null.
		rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((NewPostAdActivity) getActivity()).showThankYouScreen(postID);
			}
		});

	}

	/**
	 * This method executes the request to add required data to post the ad
	 */
	private void addDataToPost(@Nullable String price, @Nullable String priceCurrency, @Nullable String title) {
		// onDone passes null for empty fields, so this is the case where both price and title were
		// left blank.
		if (price == null && title == null) {
			((NewPostAdActivity) getActivity()).showThankYouScreen(postID);
			return;
		}

		// A dialog may already be showing from a done tap made before the id arrived; it is reused
		// rather than stacking a second one.
		if (mConnectionProgressDialog == null || !mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog = LoadingProgressDialog.show(getContext(), null, null, true, false);
			mConnectionProgressDialog.show();
		}

		// prepare the Request
		Map<String, String> params = new HashMap<String, String>();
		params.put("_method", "PUT");

		if (price != null) {
			params.put("price", price);
			// Currency is only sent together with a price.
			params.put("currency", priceCurrency);
		}

		// stripeEnabled is added whenever the stored EscrowVisibility flag is true, whether or not
		// a price was given.
		if (PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false)) {
			params.put("stripeEnabled", "true");
		}

		if (title != null) {
			params.put("title", title);
		}

		RequestBuilder request = new RequestBuilder(Request.Method.PUT, RalmetoUrls.INSTANCE.getItemsUrl(postID), params, response -> {
			try {
				// dismiss can throw if the dialog's window is already gone; catching it still lets
				// the thank-you screen open.
				mConnectionProgressDialog.dismiss();
			} catch (IllegalStateException | IllegalArgumentException ignore) {
				ignore.printStackTrace();
			}
			((NewPostAdActivity) getActivity()).showThankYouScreen(postID);
		}, error -> {
			Log.e("postad", "Error al tratar de publicar item");
			try {
				mConnectionProgressDialog.dismiss();
			} catch (IllegalStateException | IllegalArgumentException ignore) {
				ignore.printStackTrace();
			}
			// On failure the user stays on this screen with the fields intact and can tap done
			// again.
			Toast.makeText(getActivity(), "*Error: can't add info to the post. Have you entered a title at least 5 characters long?*", Toast.LENGTH_LONG).show();
		});
		request.enqueue();
	}

	/**
	 * Subscribe method, catches the id of the published item.
	 */
	@Subscribe
	public void setPostID(ItemPublishedEvent itemPublishedEvent) {
		// A null id means publishing failed, so the dialog is closed and the whole activity
		// finished.
		if (itemPublishedEvent.postId == null) {
			if (mConnectionProgressDialog != null) mConnectionProgressDialog.dismiss();
			Toast.makeText(getActivity().getApplicationContext(), "*Error, please try again*", Toast.LENGTH_LONG).show();
			getActivity().finish();
		} else {
			postID = itemPublishedEvent.postId;
			// Completes a done tap that was waiting for the id, using the values in the fields at
			// this moment.
			if (isDoneClicked) {
				String price = ((EditText) rootView.findViewById(R.id.postad_price)).getText().toString();
				String priceCurrency = ((Spinner) rootView.findViewById(R.id.postad_currency)).getSelectedItem().toString();
				String title = ((EditText) rootView.findViewById(R.id.postad_title)).getText().toString();
				onDone(price, priceCurrency, title);

			}
		}
	}

	/**
	 * Method executed when done-btn is clicked.
	 */
	private void onDone(String price, String priceCurrency, String title) {
		// we add the info to the post
		addDataToPost(TextUtils.isEmpty(price) ? null : price, TextUtils.isEmpty(priceCurrency) ? null : CurrencyConstants.getCurrencyCode(priceCurrency), TextUtils.isEmpty(title) ? null : title);

		// send metrics
		if (getActivity().getIntent().hasExtra("justRegistered")) {
			// The funnel event is tracked only when the activity was started with the
			// justRegistered extra and the user has no items yet.
			if (RalmetoLoginManager.INSTANCE.getUser().getItemsCount() == 0)
				TrackersManager.INSTANCE.trackEvent("postingFunnel5AddDescription", null);
		}
	}

}
