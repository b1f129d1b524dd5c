/*
 * Shows one of the user's own listings and lets them edit, share, delete or mark it as sold.
 * onCreate reads the ad id and calls setupDisplay. setupDisplay sizes the picture header, then
 * draws an Item passed in the intent, a copy fetched from the server by id, or both in turn. The
 * currentItem field is the shared state: displayPost sets it, and the share messages, menu
 * actions, dialogs and result listeners read it, so it must be set before they run. Network calls
 * go through RequestBuilder, and static listener classes hold the activity weakly and call back
 * into its private members on success or error.
 */
package com.ralmeto.adoosapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.ViewPagerMyItemSwipeGalleryAdapter;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.MyAdsUpdateEvent;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.CirclePageIndicator;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.ShareHelper;
import com.ralmeto.adoosapp.utils.StaticGoogleMapImageUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;

import me.gujun.android.taggroup.TagGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DisplayMyAdVintageActivity extends TrackedActivity implements Shareable {

	/**
	 * Log tag, also used by the static listener classes, which cannot reach instance members.
	 */
	public static final String TAG = "myAdDisplay";
	/**
	 * Intent extra key for the listing id. onCreate reads it into postID.
	 */
	public static final String AD_ID = "ad_id";
	/**
	 * Intent extra key whose presence makes setupDisplay fetch the listing from the server.
	 */
	public static final String IS_RALMETO_PRELOAD = "ralmeto_preload";
	public static final int EDIT_ITEM = 0;
	/**
	 * screenHeight, screenWidth, toolbarHeight and imageContainerHeight are all filled in pixels
	 * by fixPictureLayoutScreenProportions.
	 */
	protected int screenHeight;
	protected int imageContainerHeight;
	protected int toolbarHeight;
	protected int screenWidth;
	/**
	 * deleteItem and markAsSoldItem replace this with a new dialog before their requests, and the
	 * listeners dismiss or cancel whichever instance the field holds when they run.
	 */
	private ProgressDialog mConnectionProgressDialog;
	/**
	 * The item on screen, null until preloadData or displayPost sets it. Shares, edits, deletion
	 * and the result listeners all read it.
	 */
	private Item currentItem;
	protected MapView map;
	/**
	 * Id used by requestPost and by the views request in displayItemData.
	 */
	private String postID;
	/**
	 * Created once in onCreate and handed to the Facebook SDK through getFacebookCallbackManager
	 * and onActivityResult.
	 */
	private CallbackManager fbCallbackManager;
	/**
	 * Must be set before setupDisplay runs, because fixPictureLayoutScreenProportions adds it to
	 * the header height on API 21 and above.
	 */
	private int statusBarHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_my_ad_vintage);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		int statusBarHeight = getStatusBarHeight();
		// The size from getStatusBarHeight is already in pixels and is used as is.
		this.statusBarHeight = statusBarHeight;
		
		// Created here so requestPost can show it while the listing loads.
		mConnectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
		fbCallbackManager = CallbackManager.Factory.create();
		// postID is read here for the views request. setupDisplay reads it again only when
		// IS_RALMETO_PRELOAD is present.
		postID = getIntent().getStringExtra(AD_ID);
		Log.e("POSTID","id recuperado: "+ postID);
		setupDisplay();
	}

	/**
	 * Order matters. Orientation and header size are fixed before any data is drawn, then
	 * preloaded data is shown, and only then is the server request sent.
	 */
	protected void setupDisplay() {
		disableLandscapeOnSmallScreens(this);
		fixPictureLayoutScreenProportions();
		Intent intent = getIntent();
		if (intent.hasExtra("postPreload"))
			preloadData(intent);
		// This runs after preloadData, so preloaded text shows first and the server response then
		// redraws everything. The IS_RALMETO_PRELOAD extra is only tested for presence, and its
		// value is ignored.
		if(intent.hasExtra(IS_RALMETO_PRELOAD)){
			postID = intent.getStringExtra(AD_ID);
			// Reads the same extra onCreate already stored in postID, so the field keeps the same
			// value.
			requestPost(postID, intent);
		}
	}

	protected void disableLandscapeOnSmallScreens(Activity currentActivity) {
		// The mask keeps only the size bits of screenLayout. Large and extra-large screens follow
		// the sensor, and every other size, including undefined, is locked to portrait.
		switch (currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	    case Configuration.SCREENLAYOUT_SIZE_LARGE:
	    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); //The device has multiple orientations e.g. it is allowed to move to landscape
	        break;
	    default:
	    	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Toma el alto de la pantalla y el de la toolbar y adapta el tamaño del contenedor de la imagen
	 * según la proporción de getPictureScreenHeightProportion().
	 * Seteando automáticamente el alto de la imagen.
	 */
	@SuppressLint("NewApi")
	protected void fixPictureLayoutScreenProportions(){
		// Display metrics give the window size in pixels for both orientations.
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;

	    TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		// actionBarSize is a theme dimension, and complexToDimensionPixelSize converts it to
		// pixels for the current density.
		toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		
		RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.displayadv2_header_container);
		// Portrait: the header takes a share of the screen height. Example: height 1920 and
		// proportion 0.469 give 900.48. On API 21+ a 72-pixel status bar is added to give 972
		// after the int cast, and below API 21 the result is 900.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();

			if(Build.VERSION.SDK_INT >= 21){
				imageContainerHeight = (int) ((screenHeight * getPictureScreenHeightProportion()) + statusBarHeight);
			} else {
				imageContainerHeight = (int) (screenHeight * getPictureScreenHeightProportion());
			}
			// The params are edited in place without a requestLayout call. When this runs from
			// onCreate, before the first layout pass, that first layout picks them up.
			layoutParams.height = imageContainerHeight;
			layoutParams.width = screenWidth;
		} else {
			// Landscape: the header fills the screen height less one and a half toolbars. Example:
			// height 1080 and toolbar 168 give 1080 - 252 = 828.
			ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
			imageContainerHeight = screenHeight - (int) (toolbarHeight * 1.5);
			layoutParams.height = imageContainerHeight;
			layoutParams.width = screenWidth;

		}
	}

	/**
	 * Devuelve la proporción de la altura de la pantalla que debe ocupar el contenedor de la imagen.  El resto de la altura de la
	 * pantalla la ocupará la información debajo de la imagen.
	 * 
	 * @return float La proporción del alto que ocupará el contenedor de la imagen.
	 */
	protected float getPictureScreenHeightProportion(){
		// Fraction of the screen height given to the picture header in portrait. Subclasses can
		// override it to change the split.
		return 0.469f;
	}
	
	public int getStatusBarHeight() { 
		int result = 0;
		// Looks up the platform dimen by name. getIdentifier returns 0 when it is absent, so the
		// method returns 0 and no status bar height is added.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	} 

	private void preloadData(Intent intent){
		// A null extra leaves currentItem null, so nothing is drawn and the later actions that
		// check currentItem do nothing.
		currentItem = (Item) intent.getSerializableExtra("postPreload");
		if(currentItem == null) {
			Log.d("displayAd", "preloadData - currentItem NULL, no hago preload");
		} else {
			Log.d("displayAd", "preloadData - currentItem: " + currentItem.getLongID());
			// Without IS_RALMETO_PRELOAD, the preloaded item gets the full display, including images
			// and listeners. With it, only the text fields are filled, and images and listeners
			// wait for the server response.
			if(!intent.hasExtra(IS_RALMETO_PRELOAD))
				displayPost(currentItem);
			else 
				displayItemData();
		}
	}

	/**
	 * Does nothing when postId is null, and shows a toast only when there is no connection.
	 */
	private void requestPost(String postId, Intent intent){
		if(InternetConnectionManager.INSTANCE.isThereConnection()){
			if(postId != null){
				Log.e("POSTID","id recibido: "+ postId);
				String url = RalmetoUrls.INSTANCE.getItemsUrl(postId);
				mConnectionProgressDialog.setCanceledOnTouchOutside(false);
				// When a preloaded item is already on screen, no blocking dialog is shown. The
				// listeners still call dismiss, which returns quietly on a dialog that is not
				// showing.
				if(!intent.hasExtra("postPreload"))
					mConnectionProgressDialog.show();
				// The listeners get only the activity, and a successful result reaches
				// onPostRetrieved.
				new RequestBuilder(Request.Method.GET, url, new PostRequestResponseListener(this), new PostRequestErrorListener(this)).enqueue();
			}
		} else {
			Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
		}
	}

	private void onPostRetrieved(JSONObject jsonPost){
		// Round-trips the org.json object through its string form so Gson can map it onto
		// RalmetoItem.
		JsonParser parser = new JsonParser();
		RalmetoItem postRetrieved = new Gson().fromJson(parser.parse(jsonPost.toString()), RalmetoItem.class);
		displayPost(postRetrieved);
	}

	/**
	 * Sets currentItem before anything else because every helper called below reads that field
	 * instead of taking a parameter.
	 */
	private void displayPost(Item item){
		currentItem = item;
		displayItemData();
		((TextView) findViewById(R.id.ad_identifier)).setText(getResources().getString(R.string.MKSRLI) + " " + String.valueOf(currentItem.getShortID()));   
		showPostImages();
		setListeners();
		// The banner shows only for new items owned by someone other than the logged-in user. A
		// null user or user id hides it.
		if (currentItem.isNewItem() && currentItem.getUser() != null && currentItem.getUser().getUserNumericID() != null && !item.getUser().getUserNumericID().equals(RalmetoLoginManager.INSTANCE.getUserNumericID())) {
			findViewById(R.id.post_new_item_banner).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.post_new_item_banner).setVisibility(View.GONE);
		}
	}

	private void showPostImages() {
		ViewPager postImages = (ViewPager) findViewById(R.id.displayadv2_postimages);
		// The adapter is rebuilt on each call, so a server response replaces any gallery built
		// from a preloaded item.
		ViewPagerMyItemSwipeGalleryAdapter postImagesAdapter = new ViewPagerMyItemSwipeGalleryAdapter(getSupportFragmentManager(), currentItem, this);
		// Any exception while wiring the pager or indicator is only printed, and the text already
		// drawn stays on screen.
		try {
			postImages.setAdapter(postImagesAdapter);
			// Keeps two pages on each side of the current one alive, so nearby pictures are not
			// rebuilt while swiping.
			postImages.setOffscreenPageLimit(2);
			CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.displayadv2_images_indicator);
			indicator.setViewPager(postImages, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills only the text, tags, price, map and date. A null currentItem leaves the screen as it
	 * is and sends no request.
	 */
	private void displayItemData() {
		if(currentItem != null){
			if (currentItem.getTitle() != null)
				((TextView) findViewById(R.id.displayadv2_postdata_title)).setText(Html.fromHtml(currentItem.getTitle()));

			// Tags are shown only when the item has vertical fields. Otherwise the group keeps its
			// layout visibility.
			if (currentItem.hasVerticalFields()) {
				TagGroup verticalTagGroup = (TagGroup) findViewById(R.id.displayadv2_postdata_verticals_tag_group);
				verticalTagGroup.setVisibility(View.VISIBLE);
				verticalTagGroup.setTags(currentItem.getShowVerticalsFieldsTags());
			}

			((TextView) findViewById(R.id.displayadv2_postdata_price)).setText(currentItem.getFormattedPrice());
			// A null description leaves the view as laid out, and an empty one hides it.
			if (currentItem.getDescription() != null) {
				TextView description = (TextView) findViewById(R.id.displayadv2_postdata_description);
				description.setText(Html.fromHtml(currentItem.getDescription()));
				// Lets a long description scroll inside its own TextView.
				description.setMovementMethod(new ScrollingMovementMethod());
				if (currentItem.getDescription().isEmpty()) {
					description.setVisibility(View.GONE);
				}
			}
			StaticGoogleMapImageUtils staticMap = new StaticGoogleMapImageUtils(this);
			staticMap.setStaticMap(currentItem, (ImageView) findViewById(R.id.item_map_image));
			((TextView) findViewById(R.id.displayadv2_postdata_lastupdated)).setText(currentItem.getFormattedDate());

	        // Sent on every call for postID, so it goes out once for preloaded text and again
	        // after the server response. Its listeners only log.
	        RequestBuilder request = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getItemsUrl(postID), new ViewsRequestResponseListener(), new ViewsRequestErrorListener());
	        request.enqueue();
		}
	}

	private void setListeners() {
		setGalleryListener();
		setShareListeners();
		// The sold button opens a yes/no confirmation before any request is sent.
		findViewById(R.id.mark_as_sold_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				markAsSoldDialog();
			}
		});
		View groupsButton = findViewById(R.id.button_post_to_groups);
		// This defaults to "online" when currentItem is not an RalmetoItem and the cast throws. A
		// preloaded plain Item therefore still gets the groups button.
		String status = "online";
		try {
			status = ((RalmetoItem)currentItem).getStatus();
		} catch (ClassCastException e) {
		}
		// The groups button appears only for an online status and a true groupsEnabled preference.
		// That preference defaults to false, so a missing value keeps the button hidden.
		if (groupsButton != null && status.equals("online") && PreferencesManager.INSTANCE.read().getBoolean("groupsEnabled", false)) {
			groupsButton.setVisibility(View.VISIBLE);
			groupsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(DisplayMyAdVintageActivity.this, ShareInGroupsActivity.class);
					intent.putExtra("itemToShare", currentItem);
					startActivity(intent);
				}
			});
		}
	}

	private void setGalleryListener() {
		ViewPager postImages = (ViewPager) findViewById(R.id.displayadv2_postimages);
		// A local class, so it can read currentItem and call this activity's findViewById.
		class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		    @Override
		    public boolean onSingleTapConfirmed(MotionEvent e) {
		    	// Opens the full gallery at the page currently visible in the pager.
		    	if (currentItem != null) {
		    		Intent i = new Intent(DisplayMyAdVintageActivity.this, ImageGalleryActivity.class);
		    		i.putExtra("item", currentItem);
		    		i.putExtra("position", ((ViewPager) findViewById(R.id.displayadv2_postimages)).getCurrentItem());
		    		startActivity(i);
		    	}
		        return true;
		    }
		}
		final GestureDetectorCompat tapGestureDetector = new GestureDetectorCompat(this, new TapGestureListener());
		postImages.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	// Returning false passes the event on to the ViewPager, so swiping keeps working
		    	// while the detector only picks out confirmed single taps.
		    	tapGestureDetector.onTouchEvent(event);
		        return false;
		    }
		});
	}

	/**
	 * The Facebook and Twitter buttons are null-checked before use. The Messenger, email and
	 * WhatsApp buttons are used without a check, so the layout must contain them.
	 */
	private void setShareListeners() {
		setFacebookMessengerShareListener();
		setFacebookShareListener();
		setEmailShareListener();
		setWhatsappShareListener();
		setTwitterShareListener();
	}	

	private void setFacebookShareListener() {
		ImageView fbButton = (ImageView) findViewById(R.id.share_facebook);
		// A missing Facebook button is only logged, and the other share buttons are still wired.
		if(fbButton == null) 
			Log.e(this.getLocalClassName(), "No se pudo setear el listener para compartir por Facebook");
		else {			
			fbButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ShareHelper.shareItemOnFacebook(DisplayMyAdVintageActivity.this, currentItem);
				}
			});    	
		}
	}

	private void setFacebookMessengerShareListener() {
		ImageView fbMessengerButton = (ImageView) findViewById(R.id.share_facebook_messenger);
		fbMessengerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareHelper.shareItemOnMessenger(DisplayMyAdVintageActivity.this, currentItem);
			}
		});
	}

	private void setEmailShareListener() {
		ImageView emailShareButton = (ImageView) findViewById(R.id.share_mail);
		emailShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.shareItemOnEmail(DisplayMyAdVintageActivity.this, currentItem);
			}
		});
	}

	private void setWhatsappShareListener() {
		ImageView whatsappShareButton = (ImageView) findViewById(R.id.share_whatsapp);
		whatsappShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.shareItemOnWhatsapp(DisplayMyAdVintageActivity.this, currentItem);
			}
		});
	}

	/**
	 * The Shareable methods below let ShareHelper get the activity, the Facebook callback manager
	 * and the text for each channel.
	 */
	@Override
	public CallbackManager getFacebookCallbackManager() {
		return fbCallbackManager;
	}

	@Override
	public Activity getSharingActivity() {
		return this;
	}

	@Override
	public String getShareMessage() {
		// In the template, ":1" becomes the title and ":2" becomes the generic item share URL.
		return getResources().getString(R.string.MLV5HV).replace(":1", currentItem.getTitle()).replace(":2", ShareHelper.getSelioGenericItemShareUrl(currentItem));
	}

	@Override
	public String getFacebookShareMessage(@Nullable String shareURL) {
		String shareMessage = getResources().getString(R.string.MLV5HV).replace(":1", currentItem.getTitle());
		// The ":2" replacement happens only for a non-null, non-empty URL.
		if (!TextUtils.isEmpty(shareURL)) {
			shareMessage = shareMessage.replace(":2", shareURL);
		}
		return shareMessage;
	}

	@Override
	public String getMessengerShareMessage(@Nullable String shareURL) {
		// Messenger gets a fixed string, and shareURL is not used.
		return getResources().getString(R.string.MP1GV5);
	}

	@Override
	public String getEmailShareMessageSubject(@Nullable String shareURL) {
		return getResources().getString(R.string.MZ4U10).replace(":1", currentItem.getTitle());
	}

	@Override
	public String getEmailShareMessageBody(@Nullable String shareURL) {
		String shareMessage = getResources().getString(R.string.MB3PD2).replace(":1", currentItem.getTitle());
		if (!TextUtils.isEmpty(shareURL)) {
			shareMessage = shareMessage.replace(":2", shareURL);
		}
		return shareMessage;
	}

	@Override
	public String getWhatsappShareMessage(@Nullable String shareURL) {
		String shareMessage = getResources().getString(R.string.MLV5HV).replace(":1", currentItem.getTitle());
		if (!TextUtils.isEmpty(shareURL)) {
			shareMessage = shareMessage.replace(":2", shareURL);
		}
		return shareMessage;
	}

	@Override
	public String getTwitterShareMessage(@Nullable String shareURL) {
		String message = getTwitterShareMessageResource();
		String itemTitle = currentItem.getTitle();
		int maxMessageLength = 140;
		// Keeps the tweet within 140 characters. It counts the template less its four placeholder
		// characters, plus 30 reserved for the URL, plus the title. Example: a 60-character
		// template gives 86 fixed, and a 70-character title makes 156, so the title is cut to 139
		// - 86 = 53 characters.
		if (message.length() - 4 + 30 + itemTitle.length() > maxMessageLength) {
			itemTitle = itemTitle.substring(0, maxMessageLength - 1 - (message.length() - 4 + 30));
		}
		message = message.replace(":1", itemTitle);
		if (!TextUtils.isEmpty(shareURL)) {
			message = message.replace(":2", shareURL);
		}
		return message;
	}

	private String getTwitterShareMessageResource() {
		return getResources().getString(R.string.MH93TM);
	}

	private void setTwitterShareListener() {
		ImageView twitterShareButton = (ImageView) findViewById(R.id.share_twitter);
		if (twitterShareButton != null) {
			twitterShareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareHelper.shareItemOnTwitter(DisplayMyAdVintageActivity.this, currentItem);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.display_myad, menu);

		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar is non-null here because onCreate installed the toolbar as the
		// action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);

		final Drawable itemToEditIcon = menu.findItem(R.id.action_edit).getIcon();
		// mutate gives each icon its own drawable state, so the gray filter does not tint other
		// uses of the same resource.
		itemToEditIcon.mutate();
		itemToEditIcon.setColorFilter(ContextCompat.getColor(this, R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
		
		final Drawable shareIcon = menu.findItem(R.id.action_share).getIcon();
		shareIcon.mutate();
		shareIcon.setColorFilter(ContextCompat.getColor(this, R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
		
		final Drawable itemToDeleteIcon = menu.findItem(R.id.action_delete).getIcon();
		itemToDeleteIcon.mutate();
		itemToDeleteIcon.setColorFilter(ContextCompat.getColor(this, R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
		return true;
	} 

	@Override
	public void onBackPressed() {
		// When this is the task root, back opens the private profile and finishes this screen, so
		// the user is not dropped out of the app.
		if(isTaskRoot()) {
			Intent i = new Intent(this, PrivateProfileNewActivity.class);
			startActivity(i);
			finish();
		}
		else super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The four handled actions return true, and any other item falls through to the
		// superclass.
		boolean handleMenuItemDone;
		switch (item.getItemId()) {
		case R.id.home:
			onBackPressed();
			handleMenuItemDone = true;
			break;
		case R.id.action_edit:
			editItem();
			handleMenuItemDone = true;
			break;
		case R.id.action_share:
			ShareHelper.shareItem(this, currentItem);
			handleMenuItemDone = true;
			break;
		case R.id.action_delete:
			deleteDialog();
			handleMenuItemDone = true;
			break;
		default:
			handleMenuItemDone = super.onOptionsItemSelected(item);
			break;
		}
		return handleMenuItemDone;
	}

	private void markAsSoldDialog() {
		// Does nothing until an item is loaded, and the negative button only closes the dialog.
		if (currentItem != null) {
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
			deleteDialog.setTitle(R.string.M8T4XQ);  
			deleteDialog.setMessage(R.string.M08NGR);
			deleteDialog.setCancelable(false); 
			deleteDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					markAsSoldItem();
				}
			});  
			deleteDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			deleteDialog.show();
		}
	}

	private void deleteDialog() {
		// Same guard as the sold dialog, and deletion starts only from the positive button.
		if(currentItem != null){
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
			deleteDialog.setTitle(R.string.M8T4XQ);  
			deleteDialog.setMessage(R.string.M08NGR);
			deleteDialog.setCancelable(false); 
			deleteDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteItem();
				}
			});  
			deleteDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			deleteDialog.show();
		}
	}

	private void deleteItem() {
		if(InternetConnectionManager.INSTANCE.isThereConnection()){
			// A fresh dialog is stored in the field, so the deletion listeners cancel this one.
			mConnectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
			mConnectionProgressDialog.setCanceledOnTouchOutside(false);
			mConnectionProgressDialog.show();
			// Sends a DELETE for the item's long id, and ItemDeletionResponseListener closes the
			// screen on success.
			new RequestBuilder(Request.Method.DELETE, RalmetoUrls.INSTANCE.getItemsUrl(currentItem.getLongID()), new ItemDeletionResponseListener(this), new ItemDeletionErrorListener(this)).enqueue();
		} else {
			Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
		}
	}
		
	private void markAsSoldItem() {
		if (InternetConnectionManager.INSTANCE.isThereConnection()) {
			mConnectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
			mConnectionProgressDialog.setCanceledOnTouchOutside(false);
			mConnectionProgressDialog.show();
			// Also a DELETE on the item URL. Only the listeners differ from deleteItem, and
			// MarkAsSoldResponseListener chooses the next screen.
			new RequestBuilder(Request.Method.DELETE, RalmetoUrls.INSTANCE.getItemsUrl(currentItem.getLongID()), new MarkAsSoldResponseListener(this), new MarkAsSoldErrorListener(this)).enqueue();
		} else {
			Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
		}
	}

	private void showCongratulationsOnSoldItemScreen() {
		Intent intent = new Intent(this, AfterItemSellActivity.class);
		startActivity(intent);
	}

	private void showWhoBoughtYourItemScreen() {
		Intent intent = new Intent(this, WhoBoughtYourItemActivity.class);
		intent.putExtra("soldItem", currentItem);
		// finish only marks the activity for closing, so the following startActivity still runs
		// from this context.
		finish();
		startActivity(intent);
	}
	
	private void editItem() {
		// Skipped while the activity is finishing or before an item is loaded.
		if (!isFinishing() && currentItem != null) {
			Intent editItemIntent = new Intent(this, EditPostActivity.class);
			editItemIntent.putExtra("itemForEdition", currentItem);
			startActivity(editItemIntent);			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the Facebook SDK so its share callbacks fire.
		fbCallbackManager.onActivityResult(requestCode, resultCode, data);
		// The WhatsApp share is tracked whatever the resultCode, and the Twitter share only when
		// it succeeded.
		switch(requestCode){
		case ShareHelper.WHATSAPP_SHARE_REQ_CODE:
			ShareHelper.trackItemShare(currentItem, "Whatsapp");
			break;
		case ShareHelper.TWITTER_SHARE_REQ_CODE:
			if(resultCode == Activity.RESULT_OK) {
				ShareHelper.trackItemShare(currentItem, "Twitter");
			}
			break;
		}
	}

	@Subscribe
	public void onEvent(MyAdsUpdateEvent event) {
		Log.d(TAG, "evento MyAdsUpdateEvent");
		// Rebuilds the activity when the updated ad is the one on screen. currentItem must be set,
		// since getLongID is called on it.
		if(event.adLongId.equals(currentItem.getLongID())){
			recreate();
		}
	}
	
	/**
	 * The static listeners hold the activity through a WeakReference, so a pending request does
	 * not keep a closed screen in memory. Once the reference is cleared, the callback skips all UI
	 * work.
	 */
	private static class PostRequestResponseListener implements Response.Listener<JSONObject> {
		private final WeakReference<Activity> activityWeakReference;

		public PostRequestResponseListener(Activity activity) {
			activityWeakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void onResponse(JSONObject response) {
			if (activityWeakReference.get() != null) {
				((DisplayMyAdVintageActivity) activityWeakReference.get()).onPostRetrieved(response);
				try {
					((DisplayMyAdVintageActivity) activityWeakReference.get()).mConnectionProgressDialog.dismiss();
				} catch (IllegalStateException|IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * On failure only the dialog is closed, and any preloaded data stays on screen.
	 */
	private static class PostRequestErrorListener implements Response.ErrorListener {
		private final WeakReference<Activity> activityWeakReference;

		public PostRequestErrorListener(Activity activity) {
			activityWeakReference = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			VolleyLog.d(TAG, "Error: " + error.getMessage());
			if (activityWeakReference.get() != null) {
				try {
					((DisplayMyAdVintageActivity) activityWeakReference.get()).mConnectionProgressDialog.dismiss();
				} catch (IllegalStateException|IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Both the response and the error are only logged, so the views request never changes the
	 * screen.
	 */
	private static class ViewsRequestResponseListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {	
			Log.d(TAG, "Llamada a la API para trackear la visita al post");
		}
	}

	
	private static class ViewsRequestErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			VolleyLog.d(TAG, "Error: " + error.getMessage());
		}
	}

	private static class ItemDeletionResponseListener implements Response.Listener<JSONObject> {
		private final WeakReference<Activity> activityWeakReference;

		public ItemDeletionResponseListener(Activity activity) {
			this.activityWeakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void onResponse(JSONObject response) {
			// Tracked before the reference check, so it is recorded even if the screen has already
			// closed.
			TrackersManager.INSTANCE.trackEvent("Post Delete", null);
			if (activityWeakReference.get() != null) {
				try {
					((DisplayMyAdVintageActivity) activityWeakReference.get()).mConnectionProgressDialog.cancel();
				} catch (IllegalStateException|IllegalArgumentException e) {
					e.printStackTrace();
				}
				Toast.makeText(activityWeakReference.get(), R.string.MGBH4B, Toast.LENGTH_LONG).show();
				RalmetoLoginManager.INSTANCE.getUserAndSave();
				// Tells subscribers which ad changed, after the user data refresh has been
				// requested.
				EventBus.getDefault().post(new MyAdsUpdateEvent(((DisplayMyAdVintageActivity) activityWeakReference.get()).currentItem.getLongID()));
				// Closes the listing screen once the confirmation toast is queued.
				activityWeakReference.get().finish();
			}
		}
	}

	private static class ItemDeletionErrorListener implements Response.ErrorListener {
		private final WeakReference<Activity> activityWeakReference;

		public ItemDeletionErrorListener(Activity activity) {
			this.activityWeakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			VolleyLog.d(TAG, "Error: " + error.getMessage());
			if (activityWeakReference.get() != null) {
				try {
					((DisplayMyAdVintageActivity) activityWeakReference.get()).mConnectionProgressDialog.cancel();
				} catch (IllegalStateException|IllegalArgumentException e) {
					e.printStackTrace();
				}
			}		
		}
	}
	
	private static class MarkAsSoldResponseListener implements Response.Listener<JSONObject> {
		private final WeakReference<Activity> activityWeakReference;

		public MarkAsSoldResponseListener(Activity activity) {
			this.activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void onResponse(JSONObject response) {
			TrackersManager.INSTANCE.trackEvent("Post Delete", null);
			if (activityWeakReference.get() != null) {
				try {
					((DisplayMyAdVintageActivity) activityWeakReference.get()).mConnectionProgressDialog.cancel();
				} catch (IllegalStateException|IllegalArgumentException e) {
					e.printStackTrace();
				}
				EventBus.getDefault().post(new MyAdsUpdateEvent(((DisplayMyAdVintageActivity) activityWeakReference.get()).currentItem.getLongID()));
				RalmetoLoginManager.INSTANCE.getUserAndSave();
				// The EscrowVisibility preference, false by default, chooses between asking who
				// bought the item and the congratulations screen. Both branches finish this
				// activity.
				if (PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false)) {
					((DisplayMyAdVintageActivity)activityWeakReference.get()).showWhoBoughtYourItemScreen();
					Log.d(getClass().getName(), "El flag de Escrow esta en true, se abre la pantalla para indicar comprador.");
				} else {
					((DisplayMyAdVintageActivity)activityWeakReference.get()).showCongratulationsOnSoldItemScreen();
					activityWeakReference.get().finish();
					Log.d(getClass().getName(), "El flag de Escrow no esta setteado o es false, se abre la pantalla de feilcitaciones por item vendido.");
				}
			}
		}
	}

	private static class MarkAsSoldErrorListener implements Response.ErrorListener {
		private final WeakReference<Activity> activityWeakReference;

		public MarkAsSoldErrorListener(Activity activity) {
			this.activityWeakReference = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			VolleyLog.d(TAG, "Error: " + error.getMessage());
			// On failure the dialog is only cancelled, the item stays on screen and no message is
			// shown.
			if (activityWeakReference.get() != null) {
				try {
					((DisplayMyAdVintageActivity) activityWeakReference.get()).mConnectionProgressDialog.cancel();
				} catch (IllegalStateException|IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
