package com.ralmeto.adoosapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.ImageHolder;
import com.ralmeto.adoosapp.utils.ColorUtils;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;
import com.ralmeto.adoosapp.views.MonitoringEditText;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity allows the user to write or dictate a description for the ad.
 * 
 * It asks for permission to use the device microphone INSIDE the activity.
 * 
 * It finishes pressing the next button or the toolbar buttons.
 */
public class PostAdDescriptionActivity extends TrackedActivity {

	// The time of silence that the recognizer waits before finishing.
	private static final int END_SILENCE_TIME_IN_MILLIS = 5000;

	// Argument passed to the activity for the item description
	public static final String EXTRA_ITEM_DESCRIPTION = "itemDescription";
	// Boolean if the user used the mic
	public static final String EXTRA_ITEM_MICUSED = "Mic used";
	// Boolean if the user pasted the text
	public static final String EXTRA_ITEM_PASTEDTEXT = "pastedText";
	// Argument passed to the activity for the item picture path
	public static final String EXTRA_ITEM_PIC_PATH = "itemPicPath";
	// Argument passed to the activity for the item title
	public static final String EXTRA_ITEM_TITLE = "itemTitle";


	// Boolean to know if the user uses the mic to dictate the text or uses the
	// keyboard
	private boolean micUsed = false;
	// Boolean to know if the user got the description text from clipboard
	private boolean pastedText = false;

	// Whether the blinking listening message is active.
	private boolean isListening = false;

	// Code for the mic permission request
	static final int PERMISSION_TO_RECORD_AUDIO = 4;

	/**
	 * Paste is flagged from the edit text's own callback, but nothing in this class ever clears
	 * the flag. A description that was pasted and then retyped still reports pastedText as true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postad_description);

		// Load the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText("*Description*");

		MonitoringEditText descriptionText = (MonitoringEditText) findViewById(R.id.description_edit_text);
		descriptionText
				.setListener(new MonitoringEditText.MonitoringEditTextListener() {

					@Override
					public void onPaste() {
						// This is set on every paste, even an empty one or one that is later
						// deleted. The flag is only read when the description is returned with
						// RESULT_OK.
						PostAdDescriptionActivity.this.pastedText = true;
						// TODO SHOULD THIS BE AN INT??? For tracking the
						// length of the pasted text

					}

					@Override
					public void onCut() {
					}

					@Override
					public void onCopy() {
					}
				});

		// The toolbar "next" is hidden and only the bottom btn_next is shown. That button is the
		// only path that returns a description to the caller.
		toolbar.findViewById(R.id.btn_toolbar_prev).setVisibility(View.VISIBLE);
		toolbar.findViewById(R.id.btn_toolbar_next).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_next).setVisibility(View.VISIBLE);

		loadView(getIntent());
		setListeners();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        return true;
    }

    /**
	 * Loads all the views that use the extras passed to this activity
	 */
	private void loadView(Intent extras) {
		// Shows the first picture of the ad in the center of the screen.
		// TODO for this use the first, center or biggest of the pics???
		List<ImageHolder> itemImages = PhotosPostAdManager.getInstance().getImages();
		// A null or empty image list leaves item_pic with whatever the layout sets. Only the first
		// image is ever shown.
		if (itemImages != null && !itemImages.isEmpty()) {
            ImageView itemPic = (ImageView) findViewById(R.id.item_pic);
            ImageHolder imageHolder = itemImages.get(0);
			imageHolder.loadImageView(itemPic);
        }

		// Loads the title of the ad
		String title = extras.getStringExtra("itemTitle");
		// This reads the literal "itemTitle", which is the same key as EXTRA_ITEM_TITLE. A missing
		// or empty title leaves the layout text untouched.
		if (!TextUtils.isEmpty(title)) {
			TextView itemTitle = (TextView) findViewById(R.id.item_title);
			itemTitle.setText(title);
		}

		// If the user comes back to edit the description
		if (getIntent().hasExtra(EXTRA_ITEM_DESCRIPTION)) {

			// Filling the text from the intent does not fire onPaste, so returning to edit keeps
			// pastedText false until the user actually pastes.
			EditText descriptionEditText = (EditText) findViewById(R.id.description_edit_text);
			// Sets the text
			descriptionEditText
					.setText(getIntent().getStringExtra(EXTRA_ITEM_DESCRIPTION));
			// Moves the cursor to the end of the edit text
			descriptionEditText.setSelection(descriptionEditText.length());
		}
	}

	/**
	 * Sets listeners for the microphone, delete, next and toolbar buttons
	 */
	private void setListeners() {
		findViewById(R.id.btn_microphone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// This is set before permission is checked, so micUsed is true even if the
						// user then denies the microphone. Clearing the text does not reset it.
						PostAdDescriptionActivity.this.micUsed = true;

						// If API level in device is below 23, which means that
						// permissions are given when user downloads the app.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							// Starts speech recognition.
							startSpeechRecognizer();

						} else {
							// If the build API level in the device is 23 or
							// above, check for the permission to record audio
							// (set in the manifest.)
							if (ContextCompat.checkSelfPermission(
                                    PostAdDescriptionActivity.this, Manifest.permission.RECORD_AUDIO) ==
									PackageManager.PERMISSION_GRANTED) {
								// Permission is already available, start with
								// the speech recognition.
								startSpeechRecognizer();

							} else {
								// Permission is missing and must be requested.
								// This method sends a new callback to
								// onRequestPermissionsResult with the result.
								requestPermissions(
										new String[] { Manifest.permission.RECORD_AUDIO },
										PERMISSION_TO_RECORD_AUDIO);
							}
						}
					}
				});

		// Only the text is cleared. The micUsed and pastedText flags keep their values for the
		// rest of this screen.
		findViewById(R.id.btn_delete_text).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((EditText) findViewById(R.id.description_edit_text))
								.setText("");
						// TODO Should reset micUsed if the text is erased???
						// Almost surely not because you may use the mic some
						// words and then wanna make manual adjusments...
					}
				});

		findViewById(R.id.btn_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						returnWithDescription();
					}
				});
		findViewById(R.id.btn_toolbar_prev).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// No setResult is called, so the caller receives the default
						// RESULT_CANCELED and keeps its previous description.
						hideKeyboard();
						finish();
						overridePendingTransition(
								R.anim.slide_in_from_left,
								R.anim.slide_out_to_right);
					}
				});
		findViewById(R.id.btn_toolbar_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideKeyboard();
						// Cancel finishes with the default transition. Prev and next use the
						// slide-to-right pair.
						finish();
					}
				});
	}

	/**
	 * Returns to the previous activity passing a text with the description of
	 * the ad.
	 */
	private void returnWithDescription() {
		// Intent to return the previous activity
		Intent returnProduct = new Intent();

		// If the description hasn't anything written, don't return
		// any new description.
		if (TextUtils.isEmpty(((EditText) findViewById(R.id.description_edit_text))
				.getText().toString())) {
			// Return to previous activity without passing the description.
			setResult(RESULT_CANCELED);

		} else {
			// Pass the new description as extra for the resultIntent
			returnProduct.putExtra(EXTRA_ITEM_DESCRIPTION,
					((EditText) findViewById(R.id.description_edit_text))
							.getText().toString());

			// Pass if the mic was used for dictation
			returnProduct.putExtra(EXTRA_ITEM_MICUSED, micUsed);
			// Pass if the text was pasted
			returnProduct.putExtra(EXTRA_ITEM_PASTEDTEXT, pastedText);
			// Return to previous activity with defined description.
			setResult(RESULT_OK, returnProduct);
		}

		// overridePendingTransition only applies when called right after finish(), so this order
		// must stay. Whitespace-only text passes TextUtils.isEmpty and is returned as a
		// description.
		hideKeyboard();
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	/**
	 * This callback receives the result of asking the user's pernission to
	 * record audio.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		// Only request code 4 is handled. On denial nothing happens, and micUsed stays true from
		// the click.
		switch (requestCode) {
		case PERMISSION_TO_RECORD_AUDIO: {

			// If a result is received (otherwise canceled) and the result is
			// the expected...
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Start the speech recognizer.
				startSpeechRecognizer();
			}

		}

		}

	}

	/**
	 * Starts the service that takes care of the speech recognition.
	 */
	private void startSpeechRecognizer() {
	}

	// TODO This is not necessarily the locale for the speech recognizer. The
	// dictation language should be the most used by the user instead of the
	// device locale.
	public String getCurrentLocaleString() {

		// ======================================================================
		// SPEECH RECOGNITION LANG
		// ======================================================================

		// If API level is lower than 24, should get the locale in a different
		// method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// On API 24+ the first entry of getLocales() is the user's top-priority language.
			// Older versions only expose the single locale field. Both give Locale.toString()
			// output in language_COUNTRY form.
			return this.getResources().getConfiguration().getLocales().get(0)
					.toString();
		} else {
			return this.getResources().getConfiguration().locale.toString();
		}
	}

	/**
	 * Sets the color to the mic button
	 */
	public void setMicrophoneButtonColor(int resId) {
		// resId is a color resource id, not a color value. ContextCompat resolves it to the actual
		// color before tinting.
		ImageView microphoneIcon = (ImageView) findViewById(R.id.icon_microphone);
		microphoneIcon.setColorFilter(ContextCompat.getColor(this, resId));
	}

	/**
	 * Runs a task on the Activity UI that makes a text view blink.
	 * 
	 * @param activity
	 *            Activity to run on UI thread to manipulate views
	 * 
	 * @param timer
	 *            Timer that runs the blinking task.
	 */
	public void startIntermittentMessage(final Activity activity,
			final Timer timer) {
		// Mark that the listening message is active
		isListening = true;

		// The message starts INVISIBLE so the first tick, at 10 ms, shows it. After that it
		// toggles every 800 ms: shown at 10, hidden at 810, shown at 1610, so a full blink takes
		// 1600 ms.
		final TextView microphoneMessage = (TextView) findViewById(R.id.microphone_message);
		microphoneMessage.setVisibility(View.INVISIBLE);
		microphoneMessage.setText("*Speak now*");
		microphoneMessage.setTextColor(ColorUtils.getColor(this,
				R.color.pink_fluo));

		/** Task implied by the timer, blinks the textView */
		final Runnable intermittentMessage = new Runnable() {
			// This runs on the UI thread via runOnUiThread, because the TimerTask itself runs on
			// the Timer's own thread. Once isListening is false, every tick shows the message and
			// never hides it.
			public void run() {
				// If the message is shown and there is active listening...
				if (microphoneMessage.getVisibility() == View.VISIBLE
						&& isListening) {
					// Hide the message
					microphoneMessage.setVisibility(View.INVISIBLE);
				} else {
					// Show the message
					microphoneMessage.setVisibility(View.VISIBLE);
				}
			}
		};

		/**
		 * Runs the blinking task every 800 ms after a short delay.
		 */
		timer.scheduleAtFixedRate(new TimerTask() {
			// scheduleAtFixedRate catches up after a delay by running missed ticks back to back. A
			// stall therefore produces a burst of toggles.
			@Override
			public void run() {
				// Start the textView intermittent listening message
				activity.runOnUiThread(intermittentMessage);
			}
		}, 10, 800);

	}

	/**
	 * Stops the timer used for the blinking message and sets the views to the
	 * correct final state
	 */
	public void stopIntermittentMessage(Timer timer) {
		// Timer stops
		timer.cancel();
		// timer.cancel() does not remove a runnable already posted to the UI thread. With
		// isListening false, such a late tick can only make the message visible. A cancelled Timer
		// cannot be scheduled again, so each start needs a new Timer.
		isListening = false;

		// The view is hidden while its text and color change, then shown again. This keeps the old
		// pink "Speak now" from flashing with the new text.
		TextView microphoneMessage = (TextView) findViewById(R.id.microphone_message);
		// Hide the whole textView before changing the text
		microphoneMessage.setVisibility(View.INVISIBLE);
		// Restore original color for listening message
		microphoneMessage.setTextColor(ColorUtils.getColor(this,
				R.color.widgets_blue2));
		// Configure message with default text.
		microphoneMessage.setText("*Start dictation*");
		// Show the message again
		microphoneMessage.setVisibility(View.VISIBLE);
	}
}
