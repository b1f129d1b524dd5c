/*
 * Screen where a buyer proposes a price for an Item passed in the launching Intent. onCreate fills
 * the views from the item and wires the send button. On click the typed price is normalised and
 * checked to be above a quarter of the asking price. It is then sent as a POST to the
 * conversations URL, either at once for a logged-in user or from a callback run after the login
 * screen. The request's listeners hold the activity only weakly, and on success they record like
 * and analytics events through trackOfferSent.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LikesManager;
import com.ralmeto.adoosapp.utils.PhoneVerificationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TopUserCategoriesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MakeOfferActivity extends TrackedActivity {
	/**
	 * Intent extra key under which the caller must put a Serializable Item. onCreate casts it
	 * without a null check, and loadItemInfo dereferences it at once, so the extra is required.
	 */
	public final static String EXTRA_ITEM = "item";
	/**
	 * Preference key set to true after the first successful offer, so the achievement event in
	 * trackOfferSent is logged once per stored preferences.
	 */
	public final static String PREF_FIRST_MESSAGE = "alreadySentFirstMessage";
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_offer);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		TextView mSendText = (TextView) findViewById(R.id.send_message_subtitle);
		mSendText.setText(R.string.M2R5WJ);

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// item must be set before loadItemInfo and setListeners, since both read it.
		item = (Item) getIntent().getSerializableExtra(EXTRA_ITEM);

		loadItemInfo();

		setListeners();
	}

	/**
	 * Copies the seller name and picture and the item photo, title, formatted price and currency
	 * into the layout. The offer field gets the raw price as its hint, so an empty field shows the
	 * asking price.
	 */
	private void loadItemInfo() {
		((TextView) findViewById(R.id.send_message_username)).setText(item.getUser().getName());

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();

		ImageLoader.getInstance().displayImage(item.getPhotoUrl(), (ImageView) findViewById(R.id.send_message_item_picture), options);

		item.getUser().loadUserImage((ImageView) findViewById(R.id.send_message_user_image));

		((TextView) findViewById(R.id.send_message_item_title)).setText(item.getTitle());
		((TextView) findViewById(R.id.send_message_item_price)).setText(item.getFormattedPrice());

		((TextView) findViewById(R.id.title)).setText(getString(R.string.MLB9V0)
				.replace(":1", item.getUser().getName()));

		((TextView) findViewById(R.id.edit_text_price)).setHint(item.getPrice());
		((TextView) findViewById(R.id.currency_label)).setText(item.getCurrency());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Hides the action bar's home icon and title; the layout's own title view carries the
		// heading filled in loadItemInfo.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		return super.onCreateOptionsMenu(menu);
	}

	private Item item;

	/**
	 * The login-funnel event is logged only for guests. A NumberFormatException from parsing the
	 * offer in checkIfChatExistsAndSend is caught here and shown as a toast, so the screen stays
	 * open.
	 */
	private void setListeners() {
		findViewById(R.id.btn_make_offer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
					TrackersManager.INSTANCE.trackEvent("messageFunnel2SendMessage", null);
				}
				try {
					checkIfChatExistsAndSend();
				} catch (NumberFormatException e) {
					Toast.makeText(MakeOfferActivity.this, R.string.MYYPNM, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Checks run in order: connection, non-empty text, then the price floor. Each failure shows a
	 * toast or field error and returns without sending anything.
	 */
	private void checkIfChatExistsAndSend() {
		if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
			Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
		} else {
			// Commas become dots so a decimal typed as 12,5 is parsed as 12.5 by Float.valueOf
			// below.
			final String offer = ((EditText) findViewById(R.id.edit_text_price)).getText().toString().replace(',', '.');

			if ("".equals(offer)) {
				Toast.makeText(this, R.string.MDZK6I, Toast.LENGTH_LONG).show();
			} else {
				// body is the visible message text, e.g. offer 40 with currency EUR gives "40
				// EUR"; offer alone is sent as the amount.
				final String body = offer + " " + item.getCurrency();

				// Offers at or below a quarter of the asking price are rejected
				if (offer.contains(".") || offer.contains(",")) {
					// This branch parses with Float.valueOf; a comma was read as the decimal point
					// above. A malformed offer throws NumberFormatException, which the click handler
					// turns into a toast. With a price of 100, an offer of 25.0 is rejected and 25.5 passes.
					if (Float.valueOf(offer) > Float.valueOf(item.getPrice()) * 0.25) {
					} else {
						((EditText) findViewById(R.id.edit_text_price)).setError(getString(R.string.MLHDGZ));
						return;
					}
				} else {
					// The offer must be an integer string here. With a price of 100, an offer of
					// 25 is rejected (not above 25.0) and 26 passes.
					if (Integer.valueOf(offer) > Float.valueOf(item.getPrice()) * 0.25) {
					} else {
						((EditText) findViewById(R.id.edit_text_price)).setError(getString(R.string.MLHDGZ));
						return;
					}
				}

				// Run after a guest logs in. It closes the screen passed as context when there is
				// one, sends the offer and closes this screen. body and offer are final so this
				// callback can capture them.
				OnLoginCompletedCallback callback = new OnLoginCompletedCallback() {
					@Override
					public void call(Context context) {
						TrackersManager.INSTANCE.trackEvent("messageFunnel3Register", null);
						if (context != null) {
							((Activity) context).finish();
						}
						sendMessage(body, offer);
						finish();
					}
				};

				// Guests go to the login screen shown as a dialog, and sending waits for the
				// callback. Logged-in users send at once and are asked for phone verification. The
				// screen then closes without waiting for the server reply.
				if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
					RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(callback);
					Intent i = new Intent(this, RalmetoLoginActivity.class);
					i.putExtra("showAsDialog", true);
					i.putExtra("message", getString(R.string.MPJ6GA));
					i.putExtra("referrer", "message");

					startActivity(i);
				} else {
					sendMessage(body, offer);
					PhoneVerificationManager.INSTANCE.requestPhoneVerification(this);
					finish();
				}
			}
		}
	}

	/**
	 * Builds form parameters for the conversations endpoint and enqueues a POST. Latitude and
	 * longitude are added only when GeolocationManager has a current location.
	 */
	private void sendMessage(String body, String offer) {
		Log.d("MakeOfferDialog", "Armando mensaje...");
		Map<String, String> params = new HashMap<>();
		params.put("postID", String.valueOf(item.getShortID()));
		params.put("body", body);
		params.put("amount", offer);

		if (GeolocationManager.INSTANCE.getActualLocation() != null) {
			params.put("latitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLatitude()));
			params.put("longitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLongitude()));
		}

		params.put("messageType", "2");

		try {
			// Any exception while fetching or logging the id skips only the advertiserID
			// parameter; the request is still sent.
			String advertisingId = RalmetoLoginManager.INSTANCE.getAttributionId(getContentResolver());

			Log.d("AdvID", advertisingId);

			params.put("advertiserID", advertisingId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both send paths call finish() right after this, so the listeners below may find the
		// activity already gone.
		new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getConversationsUrl(), params,
				new SendMessageResponseListener(this, body, offer),
				new SendMessageErrorListener(this)).enqueue();
	}

	/**
	 * Static class holding a WeakReference, so a pending request does not keep a finished activity
	 * reachable. On success it sends the chat-start like event and the analytics only if the
	 * activity still exists.
	 */
	private static class SendMessageResponseListener implements Response.Listener<JSONObject> {
		private final WeakReference<Activity> activityWeakReference;
		private String offer;
		private String body;

		public SendMessageResponseListener(Activity activity, String body, String offer) {
			this.activityWeakReference = new WeakReference<>(activity);
			this.offer = offer;
			this.body = body;
		}

		@Override
		public void onResponse(JSONObject response) {
			// The cast holds because sendMessage always constructs this listener with a
			// MakeOfferActivity.
			MakeOfferActivity makeOfferActivity = (MakeOfferActivity) activityWeakReference.get();

			if (makeOfferActivity != null) {
				LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_CHAT_START, makeOfferActivity.item);
				makeOfferActivity.trackOfferSent(offer, body);
			}
		}
	}

	/**
	 * Shows the failure toast only while the activity is still reachable through the weak
	 * reference.
	 */
	private static class SendMessageErrorListener implements Response.ErrorListener {
		private final WeakReference<Activity> activityWeakReference;

		public SendMessageErrorListener(Activity activity) {
			this.activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (activityWeakReference.get() != null) {
				Toast.makeText(activityWeakReference.get(), "*Sorry, the message couldn't be sent. Please try again later*", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends a make_offer event with the user's numeric id when set, today's date as yyyy-MM-dd,
	 * item details and the offer. It then gives the item's first taxonomy id a category weight of
	 * 5 and sends message events with location. A NullPointerException in that block stops its
	 * remaining events but not the steps after it.
	 */
	private void trackOfferSent(String offer, String body) {
		try {
			Map<String, String> eventValues = new HashMap<>();
			DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date();

			User user = RalmetoLoginManager.INSTANCE.getUser();

			if (user != null && !TextUtils.isEmpty(user.getUserNumericID())) {
				eventValues.put("user_numeric_id", user.getUserNumericID());
			}

			eventValues.put("date_make_offer_last", dfDate.format(d));
			eventValues.put("item_name_made_offer_last", item.getTitle());
			eventValues.put("item_id_made_offer_last", item.getLongID());
			eventValues.put("item_image_url_made_offer_last", item.getPhotoUrl());
			eventValues.put("offer_price_viewed_last", offer);

			TrackersManager.INSTANCE.trackEvent("make_offer", eventValues);

			TopUserCategoriesManager.getInstance().trackCategory(item.getTaxonomyID1().intValue(), 5);

			Map<String, String> map = new HashMap<>();
			map.put("postBaseID", item.getLongID());
			map.put("body", body);

			// A missing location makes this call throw NullPointerException. It is caught at the
			// end of the try, so the message events are skipped.
			Double latitude = GeolocationManager.INSTANCE.getActualLocation().getLatitude();
			Double longitude = GeolocationManager.INSTANCE.getActualLocation().getLongitude();

			if (latitude != null && longitude != null) {
				map.put("latitude", latitude.toString());
				map.put("longitude", longitude.toString());
			}

			TrackersManager.INSTANCE.trackEvent("message", map);
			TrackersManager.INSTANCE.trackEvent("message_new", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// On the first successful offer only, log the achievement event and persist the flag.
		if (!PreferencesManager.INSTANCE.read().getBoolean(PREF_FIRST_MESSAGE, false)) {
			FacebookTracker.getLogger().logEvent("fb_mobile_achievement_unlocked");
			PreferencesManager.INSTANCE.edit().putBoolean(PREF_FIRST_MESSAGE, true).apply();
		}

		// The purchase event is valued at the item's asking price parsed as a double, not at the
		// offer.
		Bundle parameters = new Bundle();
		parameters.putInt("fb_num_items", 1);
		parameters.putString("fb_currency", item.getCurrency());
		parameters.putString("fb_content_type", "product");
		parameters.putString("fb_content_id", Long.toString(item.getShortID()));
		parameters.putString("fb_description", item.getTitle());
		FacebookTracker.getLogger().logEvent("fb_mobile_purchase",
				Double.valueOf(item.getPrice()).doubleValue(), parameters);
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard before finishing.
		hideKeyboard();
		finish();
	}
}
