/*
 * Shows one of the signed-in user's own ads: a swipeable photo gallery, text and price fields, a
 * map, a detail panel that slides down, share buttons, and menu actions to edit, share or delete.
 * onCreate calls setupDisplay, which fills the fields at once from a Serializable Item in the
 * intent and, when IS_RALMETO_PRELOAD is present, also fetches the full item from the API and
 * redraws it through onPostRetrieved and displayPost. currentItem is the shared state that the
 * share callbacks, dialogs, edit flow and activity results all read, so it must be set before any
 * of them run. The Shareable callbacks build texts by replacing the ":1" and ":2" placeholders in
 * string resources. Deleting and marking as sold each send a DELETE request, post a
 * MyAdsUpdateEvent, then leave the screen.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.ViewPagerMyItemSwipeGalleryAdapter;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.events.MyAdsUpdateEvent;
import com.ralmeto.adoosapp.fragments.BoostMyAdDialog;
import com.ralmeto.adoosapp.interfaces.ImageZoomListener;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.CirclePageIndicator;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LastEditedItem;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.ShareHelper;
import com.ralmeto.adoosapp.utils.StaticGoogleMapImageUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Deprecated
public class DisplayMyAdActivity extends TrackedActivity implements ImageZoomListener, Shareable {

    public static final String TAG = "myAdDisplay";
    /**
     * Request code used by editItem and matched in onActivityResult; it must differ from
     * ShareHelper's request codes, since duplicate case labels in that switch would not compile.
     */
    public static final int EDIT_ITEM = 0;
    /**
     * Intent extra key for a Serializable Item that is shown at once; its presence alone also
     * keeps requestPost from showing the progress dialog.
     */
    public static final String AD_PRELOAD = "preload";
    /**
     * Intent extra key for the post id string that builds the item URL for the fetch and for the
     * views counter.
     */
    public static final String AD_ID = "ad_id";
    private int statusBarHeight;
    /**
     * Read by requestPost and by the views request in displayItemData; setupDisplay overwrites it
     * from whichever intent it handles when IS_RALMETO_PRELOAD is present.
     */
    private String postID;
    /**
     * Created once in onCreate and reused by every requestPost; both Volley callbacks cancel it.
     */
    private ProgressDialog mConnectionProgressDialog;
    /**
     * Set by preloadData and displayPost and read by sharing, the dialogs, editing and
     * onActivityResult; it stays null until an item arrives, and the dialogs and editItem do
     * nothing while it is null.
     */
    private Item currentItem;
    public static final String PROMOTE = "promote";
    /**
     * True only when the preload extra is an RalmetoItem whose status equals "online" exactly.
     */
    private boolean itemIsActive = false;
    private Window mWindow;
    /**
     * Paints the status bar on devices older than Lollipop, where Window.setStatusBarColor is not
     * available.
     */
    private SystemBarTintManager tintManager;
    private Drawable mStatusBarBackgroundDrawable;
    private Drawable mActionBarBackgroundDrawable;

    private Menu mMenu;
    /**
     * Created in onCreate, handed to share code through getFacebookCallbackManager, and fed every
     * result in onActivityResult.
     */
    private CallbackManager fbCallbackManager;

    /**
     * Only the presence of this extra is checked; its value is never read.
     */
    public static final String IS_RALMETO_PRELOAD = "ralmeto_preload";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setupDisplay, because every findViewById below needs the inflated
        // layout.
        setContentView(R.layout.activity_display_my_adv2);

        // Stored before setupDisplay runs, because setActionBarTransparent uses it on Lollipop and
        // later.
        mWindow = getWindow();

        // getStatusBarHeight already returns pixels, despite the local variable's name.
        int actionBarHeight = getStatusBarHeight();
        DisplayMetrics displayMetrics= displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The pixel value is scaled by density again and rounded; for a resource value of 72 and
        // density 3.0 this gives (int)(216.5) = 216.
        statusBarHeight = (int) (actionBarHeight * displayMetrics.density + 0.5f);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Lets the layout run under the status bar, so the transparent bars set in
            // setActionBarTransparent show the gallery behind them.
            mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Must exist before setupDisplay, since setActionBarTransparent sets its tint drawable on
        // older versions.
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);

        mConnectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
        fbCallbackManager = CallbackManager.Factory.create();
        // Null when the AD_ID extra is absent; requestPost then does nothing after its
        // connectivity check.
        postID = getIntent().getStringExtra(AD_ID);

        Log.e("POSTID", "id recuperado: " + postID);

       try{
            // Only an RalmetoItem carries a status. Any other Item type throws ClassCastException
            // here and leaves itemIsActive false.
            if(getIntent().getSerializableExtra(AD_PRELOAD) != null){
                RalmetoItem item = (RalmetoItem) getIntent().getSerializableExtra(AD_PRELOAD);
                if(item.getStatus() != null){
                    // A null status is skipped, and any value other than "online", in any letter
                    // case, leaves the flag false.
                    itemIsActive = item.getStatus().equals("online");
                }
            }
        }catch (ClassCastException e){
            e.printStackTrace();
            Log.e(TAG, "El preload item es invalido, no es del modelo RalmetoItem.");
        }

        // Passing null makes setupDisplay read the launching intent; onActivityResult passes the
        // edit result intent instead.
        setupDisplay(null);
        // Runs after the first fill so the detail panel starts hidden whatever setupDisplay drew.
        initMoreContent();
    }

    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform resource is not found, which leaves the result
        // at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hides the detail panel above the screen by the full display height, e.g. -1920 on a
     * 1920-pixel-tall display. showMoreData brings it back to 0, and onBackPressed treats exactly
     * 0 as open.
     */
    private void initMoreContent(){

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int height = size.y;

        View moreData = findViewById(R.id.displayadv2_content);
        moreData.setTranslationY(-height);

    }

    @Override
    protected void onStop() {

        super.onStop();
        // Runs on every stop and sets only the action bar's default home-as-up flag.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    private void setupDisplay(Intent i){

        // Runs on every call, including after an edit, so the bars are reset to transparent each
        // time.
        setActionBarTransparent();

        i = i == null ? getIntent() : i;

        // Preloading first puts text on screen while the network request below is still in flight.
        if(i.hasExtra(AD_PRELOAD))
            preloadData(i);

        // Si le pedimos los datos a la API (El preload fue de un RalmetoItem)
        if(i.hasExtra(IS_RALMETO_PRELOAD)){
            // After an edit this reads the id from the result intent; getStringExtra returns null
            // if that extra is missing.
            postID =  i.getStringExtra(AD_ID);
            requestPost(postID, i);
        }

    }

    /**
     * Full displayPost only runs without IS_RALMETO_PRELOAD. Otherwise only the text fields are
     * filled here, and images and listeners wait for the API response in onPostRetrieved. A null
     * extra does nothing.
     */
    private void preloadData(Intent i) {

        // The cast to Item is not caught here, unlike the RalmetoItem cast in onCreate.
        currentItem = (Item) i.getSerializableExtra(AD_PRELOAD);

        if(currentItem == null){
            Log.d("displayAd", "preloadData - currentItem NULL, no hago preload");
        }else{
            Log.d("displayAd", "preloadData - currentItem: " + currentItem.getLongID());

            if(!i.hasExtra(IS_RALMETO_PRELOAD)){
                displayPost(currentItem);
            }else{
                displayItemData();
            }

        }
    }

    /**
     * Without a connection only a toast is shown. A null id sends nothing. On success the item is
     * parsed and fully drawn. On error only the dialog is cancelled, so a preloaded screen with
     * IS_RALMETO_PRELOAD keeps its text but never gets images or listeners from displayPost.
     */
    private void requestPost(String id, Intent i){

        if(!InternetConnectionManager.INSTANCE.isThereConnection()){
            Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        }else{
            if (id != null) {

                Log.e("POSTID", "id recibido: " + id);
                String url = RalmetoUrls.INSTANCE.getItemsUrl(id);

                // Stops taps outside the dialog from dismissing it while the request is pending.
                mConnectionProgressDialog.setCanceledOnTouchOutside(false);

                // With a preload the fields are already filled, so no blocking dialog is shown.
                if(!i.hasExtra(AD_PRELOAD))
                    mConnectionProgressDialog.show();

                RequestBuilder request = new RequestBuilder(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The item is drawn before the dialog is cancelled, so the spinner stays
                        // until the new views are set.
                        onPostRetrieved(response);
                        mConnectionProgressDialog.cancel();
                    }
                }, new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        mConnectionProgressDialog.cancel();
                    }
                });
                request.enqueue();

            }
        }
    }

    /**
     * Parses the Volley JSONObject into an RalmetoItem through Gson, then shows it fully.
     */
    private void onPostRetrieved(JSONObject post){

        // Converts org.json's JSONObject into a Gson tree by going through its string form, since
        // Volley hands back org.json types.
        JsonElement jelement = new JsonParser().parse(post.toString());
        Gson gson = new Gson();
        RalmetoItem item = gson.fromJson(jelement, RalmetoItem.class);

        displayPost(item);
    }

    /**
     * currentItem must be assigned first, because displayItemData, the gallery adapter and every
     * listener read it. This path also adds a second views request on top of the one preloadData
     * may already have sent.
     */
    private void displayPost(Item post){

        currentItem = post;

        displayItemData();

        TextView adId = (TextView) findViewById(R.id.ad_identifier);
        // Label is the resource string, one space, then the short id.
        adId.setText(getResources().getString(R.string.MKSRLI) + " " + String.valueOf(post.getShortID()));

        // The "?h=1024" query string is passed on to getImgixPhotos for each photo URL.
        List<String> imageUrls = post.getImgixPhotos("?h=1024");
        showPostImages(imageUrls);

        setListeners();

        //Si el item tiene NewItem en true y es de otro usuario, mostrar el banner y su leyenda
        if(post.isNewItem() && post.getUser() != null && post.getUser().getUserNumericID() != null && !post.getUser().getUserNumericID().equals(RalmetoLoginManager.INSTANCE.getUserNumericID()))
            findViewById(R.id.post_new_item_banner).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.post_new_item_banner).setVisibility(View.GONE);

    }

    private void showPostImages(List<String> imageUrls){

        // The adapter takes currentItem and this activity, so currentItem must be set before this
        // is called.
        ViewPager imageGallery = (ViewPager) findViewById(R.id.displayadv2_postimages);
        ViewPagerMyItemSwipeGalleryAdapter swipePagerAdapter = new ViewPagerMyItemSwipeGalleryAdapter(getSupportFragmentManager(), currentItem, this);

        // Any exception while wiring the pager and indicator is printed, and the rest of the setup
        // is skipped.
        try{

            imageGallery.setAdapter(swipePagerAdapter);
            // Keeps two pages on each side of the current page alive, so nearby pages need not be
            // rebuilt while swiping.
            imageGallery.setOffscreenPageLimit(2);

            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.displayadv2_images_indicator);

            // The indicator is bound at page 0, then the pager moves to page 1.
            indicator.setViewPager(imageGallery, 0);
            // This runs before the listener below is added, so the page-0 layout is not applied
            // when the gallery opens.
            imageGallery.setCurrentItem(1);

            imageGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                    // Page 0 gets a white title and clears the overlay: gradient up by twice its
                    // height, picture and indicator down by the footer height, footer down by
                    // twice its height, button right by the screen width. With a 200-pixel footer
                    // the picture and indicator move 200 and the footer 400.
                    if(i ==0){

                        String title = getString(R.string.MD7NIV);
                        SpannableString ss1=  new SpannableString(title);
                        // The span covers the whole title, from 0 to its length, so all of it is
                        // white.
                        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set color

                        getSupportActionBar().setTitle(ss1);

                        Point size = new Point();
                        getWindowManager().getDefaultDisplay().getSize(size);


                        findViewById(R.id.gradient_view).animate().translationY(- findViewById(R.id.gradient_view).getHeight()*2);
                        findViewById(R.id.displayadv2_user_picture).animate().translationY(findViewById(R.id.displaymyad_footer_container).getHeight());
                        findViewById(R.id.displayadv2_images_indicator).animate().translationY(findViewById(R.id.displaymyad_footer_container).getHeight());
                        findViewById(R.id.displaymyad_footer_container).animate().translationY(findViewById(R.id.displaymyad_footer_container).getHeight()*2);

                        findViewById(R.id.button_more_details).animate().translationX(size.x);

                    }else{

                        // Any other page clears the title and returns each moved view to 0,
                        // undoing the page-0 layout.
                        getSupportActionBar().setTitle("");

                        findViewById(R.id.displayadv2_user_picture).animate().translationY(0);
                        findViewById(R.id.gradient_view).animate().translationY(0);
                        findViewById(R.id.displayadv2_images_indicator).animate().translationY(0);
                        findViewById(R.id.displaymyad_footer_container).animate().translationY(0);

                        findViewById(R.id.button_more_details).animate().translationX(0);

                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void displayItemData(){
        // With no item nothing is filled and no views request is sent.
        if(currentItem != null){

            if (currentItem.getTitle() != null){
                TextView title = (TextView) findViewById(R.id.displayadv2_postdata_title);
                // Titles are parsed as HTML, so tags and entities in the stored text are rendered,
                // not shown raw.
                title.setText(Html.fromHtml(currentItem.getTitle()));
                ((TextView)findViewById(R.id.post_front_title)).setText(Html.fromHtml(currentItem.getTitle()));
            }

            ((TextView) findViewById(R.id.displayadv2_postdata_price)).setText(currentItem.getFormattedPrice());
            ((TextView) findViewById(R.id.post_front_price)).setText(currentItem.getFormattedPrice());

            // A null description leaves the field's existing text and visibility as they were.
            if (currentItem.getDescription() != null){
                TextView  description = (TextView) findViewById(R.id.displayadv2_postdata_description);
                description.setText(Html.fromHtml(currentItem.getDescription()));
                // Lets a long description scroll inside its own TextView.
                description.setMovementMethod(new ScrollingMovementMethod());
                //Se chequea que el campo de descripcion no este vacio.
                if (currentItem.getDescription().isEmpty())
                    description.setVisibility(View.GONE);
            }

            // A new helper is made each time the fields are filled, and it draws the static map
            // for currentItem into the image view.
            StaticGoogleMapImageUtils mapImageUtils = new StaticGoogleMapImageUtils(this);
            ImageView mapIV = (ImageView) findViewById(R.id.item_map_image);
            mapImageUtils.setStaticMap(currentItem, mapIV);

            // The picture shown belongs to the logged-in user, not to the item's user object.
            RalmetoLoginManager.INSTANCE.getUser().loadUserImage((ImageView) findViewById(R.id.post_user_picture));

            TextView date = (TextView) findViewById(R.id.displayadv2_postdata_lastupdated);
            // Shows getFormattedDate as returned, with no null check.
            date.setText(currentItem.getFormattedDate());

            //Modificar el cartel de views
            RequestBuilder tracker = new RequestBuilder(
                                                    Request.Method.GET,
                                                    RalmetoUrls.INSTANCE.getItemsUrl(postID),
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {

                                                            Log.d(TAG, "Llamada a la API para trackear la visita al post");

                                                            JsonElement jelement = new JsonParser().parse(response.toString());
                                                            Gson gson = new Gson();
                                                            RalmetoItem item = gson.fromJson(jelement, RalmetoItem.class);

                                                            TextView views = (TextView) findViewById(R.id.displayadv2_views);
                                                            // The parenthesized operand is a String, so '*' is
                                                            // joined as text rather than added as a char code.
                                                            views.setText('*' + (item.getViews() != null ? item.getViews().toString() : "0") + " Views*");
                                                        }
                                                    },

                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            VolleyLog.d(TAG, "Error: " + error.getMessage());

                                                            TextView views = (TextView) findViewById(R.id.displayadv2_views);
                                                            views.setText("*0 Views*");
                                                        }
                                                    }
                                            );

            // Each call to this method sends its own GET for postID. With IS_RALMETO_PRELOAD it runs
            // both from preloadData and again from displayPost after requestPost's reply.
            tracker.enqueue();

        }
    }

    private void setActionBarTransparent(){

        // The drawable is loaded again on each call, so its alpha is reset freshly every time.
        mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.displayad_actionbarbackground);
        mActionBarBackgroundDrawable.setAlpha(0); //pongo la transparencia a 0
        getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // 0 is ARGB 0x00000000, a fully transparent status bar.
            mWindow.setStatusBarColor(0);
        }else{
            mStatusBarBackgroundDrawable = getResources().getDrawable(R.drawable.displayad_statusbarbackground);
            mStatusBarBackgroundDrawable.setAlpha(0);
            tintManager.setStatusBarTintDrawable(mStatusBarBackgroundDrawable);
        }

        getSupportActionBar().setTitle("");
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue; 0xFF336699 with ratio 0.5 gives
     * alpha Math.round(127.5f) = 128, so 0x80336699.
     */
    private int colorWithAlpha(int color, float ratio) {

        int a = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a, r, g, b);
    }

    /**
     * Called only from displayPost, so each full redraw sets the listeners again;
     * setOnClickListener replaces any earlier one.
     */
    private void setListeners(){

        setGalleryListener();
        setShareListeners();

        //Content
        findViewById(R.id.displayadv2_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreContent();
            }
        });

        View markAsSold = findViewById(R.id.button_mark_as_sold);
        // The mark-as-sold button may be missing from the layout, so a null view is skipped.
        if(markAsSold != null) {
            markAsSold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markAsSoldDialog();
                }
            });
        }

        View postToGroups = findViewById(R.id.button_post_to_groups);
        // Defaults to "online" when currentItem is not an RalmetoItem. An RalmetoItem with a null
        // status keeps the button hidden.
        String itemStatus = "online";
        try{itemStatus =((RalmetoItem)currentItem).getStatus();} catch (ClassCastException e){};
        // The button appears only when the status is exactly "online" and the groupsEnabled
        // preference is true; otherwise its visibility is left as the layout sets it.
        if ((postToGroups != null) &&
                ("online".equals(itemStatus)) &&
                (PreferencesManager.INSTANCE.read().getBoolean("groupsEnabled", false))) {

            postToGroups.setVisibility(View.VISIBLE);
            postToGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DisplayMyAdActivity.this, ShareInGroupsActivity.class);
                    // Passes the whole currentItem as a Serializable extra.
                    intent.putExtra("itemToShare", currentItem);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Muestra el contenido principal y vuelve a mostrar el texto "Más info"
     */
    public void hideMoreContent(){

        (findViewById(R.id.displayadv2_content)).animate().translationY(-findViewById(R.id.displayadv2_content).getHeight());
        // Along with the panel sliding up by its own height, these undo the sideways moves made by
        // showMoreData.
        findViewById(R.id.displayadv2_user_picture).animate().translationX(0);
        findViewById(R.id.button_more_details).animate().translationX(0);
    }


    private void setGalleryListener(){

        View imageGallery = findViewById(R.id.displayadv2_postimages);

        imageGallery.setOnTouchListener(new View.OnTouchListener() {
            // These values persist across events for this listener; sens is a distance in pixels.
            float oldX = 0, newX = 0, sens = 5;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning false below lets the ViewPager still receive the down
                            // event and start a swipe.
                            oldX = event.getX();
                            break;

                        case MotionEvent.ACTION_UP:
                            newX = event.getX();

                            // A finger moving less than 5 pixels counts as a tap: down at 100 and
                            // up at 103 (3 pixels) calls performClick and consumes the event,
                            // while up at 140 (40 pixels) falls through and lets the swipe
                            // proceed.
                            if (Math.abs(oldX - newX) < sens) {
                                v.performClick();
                                return true;
                            }

                            // Reset only on the swipe path; the tap path returns first, but the
                            // next ACTION_DOWN overwrites oldX anyway.
                            oldX = 0;
                            newX = 0;

                            break;
                    }
                }catch (IllegalArgumentException illEx){
                    // The error is printed, and the listener then returns false so the pager still
                    // handles the event.
                    illEx.printStackTrace();
                }

                return false;

            }
        });

        //Listener Boton "Mas datos"
        findViewById(R.id.button_more_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreData();
            }
        });

    }

    /**
     * Muestra el contenido con datos adicionales y oculta el texto "Más info"
     */
    public void showMoreData(){

        // Opens the panel at translation 0, the value onBackPressed checks. It also moves the
        // picture left by 1.5 times its width (e.g. -180 for 120 pixels) and the button right by
        // the screen width.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        findViewById(R.id.displayadv2_content).animate().translationY(0);
        findViewById(R.id.displayadv2_user_picture).animate().translationX(-findViewById(R.id.displayadv2_user_picture).getWidth()*1.5f);
        findViewById(R.id.button_more_details).animate().translationX(screenSize.x);
    }

    /**
     * The layout must contain share_facebook_messenger, share_mail and share_whatsapp, because
     * their setters call the view without a null check; the Facebook and Twitter views may be
     * absent.
     */
    private void setShareListeners(){
        setFacebookMessengerShareListener();
        setFacebookShareListener();
        setEmailShareListener();
        setWhatsappShareListener();
        setTwitterShareListener();
    }

    private void setFacebookShareListener(){
        ImageView fbShare = (ImageView) findViewById(R.id.share_facebook);
        if (fbShare == null) Log.e(getLocalClassName(), "No se pudo setear el listener para compartir por Facebook");
        else fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareItemOnFacebook(DisplayMyAdActivity.this, currentItem);
            }
        });
    }

    private void setFacebookMessengerShareListener(){
        ImageView messengerShare = (ImageView) findViewById(R.id.share_facebook_messenger);
        messengerShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareItemOnMessenger(DisplayMyAdActivity.this, currentItem);
            }
        });
    }

    private void setEmailShareListener(){
        ImageView emailShare = (ImageView) findViewById(R.id.share_mail);
        emailShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareItemOnEmail(DisplayMyAdActivity.this, currentItem);
            }
        });
    }

    private void setWhatsappShareListener(){
        ImageView whatsappShare = (ImageView) findViewById(R.id.share_whatsapp);
        whatsappShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareItemOnWhatsapp(DisplayMyAdActivity.this, currentItem);
            }
        });
    }

    @Override
    public CallbackManager getFacebookCallbackManager() {
        // The same instance that onActivityResult feeds, so Facebook share results reach the
        // callbacks registered on it.
        return fbCallbackManager;
    }

    @Override
    public Activity getSharingActivity() {
        return this;
    }

    @Override
    public String getShareMessage() {
        // String.replace swaps every literal ":1" for the title and ":2" for the generic share
        // URL; currentItem and its title must be non-null, as replace throws on a null
        // replacement.
        String message = getResources().getString(R.string.MLV5HV);

        // Agrego nombre del item y su URL a compartir
        message = message.replace(":1", currentItem.getTitle())
                .replace(":2", ShareHelper.getSelioGenericItemShareUrl(currentItem));

        return message;
    }

    @Override
    public String getFacebookShareMessage(@Nullable String shareUrl) {
        String message = getResources().getString(R.string.MLV5HV);

        // Agrego nombre del item y el link de compartir
        message = message.replace(":1", currentItem.getTitle());
        // A null or empty shareUrl leaves the ":2" placeholder in the text as it is.
        if(!TextUtils.isEmpty(shareUrl)) {
            message = message.replace(":2", shareUrl);
        }

        return message;
    }

    @Override
    public String getMessengerShareMessage(@Nullable String shareUrl) {
        // Uses neither shareUrl nor the item, only the resource text.
        String message = getResources().getString(R.string.MP1GV5);

        return message;
    }

    @Override
    public String getEmailShareMessageSubject(@Nullable String shareUrl) {
        // The subject carries only the title, in place of ":1".
        String message = getResources().getString(R.string.MZ4U10);

        // Agrego nombre del item
        message = message.replace(":1", currentItem.getTitle());

        return message;
    }

    @Override
    public String getEmailShareMessageBody(@Nullable String shareUrl) {
        // Same substitution as the other messages, using this resource and the given shareUrl.
        String message = getResources().getString(R.string.MB3PD2);

        // Agrego nombre del item y su URL a compartir
        message = message.replace(":1", currentItem.getTitle());
        if(!TextUtils.isEmpty(shareUrl)) {
            message = message.replace(":2", shareUrl);
        }

        return message;
    }

    @Override
    public String getWhatsappShareMessage(@Nullable String shareUrl) {
        // Uses the same resource as getShareMessage, but with the URL passed in by the caller.
        String message = getResources().getString(R.string.MLV5HV);

        // Agrego nombre del item y su URL a compartir
        message = message.replace(":1", currentItem.getTitle());
        if(!TextUtils.isEmpty(shareUrl)) {
            message = message.replace(":2", shareUrl);
        }

        return message;
    }

    @Override
    public String getTwitterShareMessage(@Nullable String shareUrl) {
        String message = getTwitterShareMessageResource();

        // Agrego nombre del item (acortado si es necesario) y su URL a compartir
        String title = currentItem.getTitle();
        // Budget of 140 characters: the template minus its two 2-character placeholders (-4), 30
        // reserved for the URL, plus the title. With a 50-character template and an 80-character
        // title, 140 - (46 + 30 + 80) = -16, so the title is cut to 139 - 76 = 63 characters; a
        // 40-character title leaves 24 spare and is kept whole.
        int charactersLeft = 140 - (message.length() - 4 + 30 + title.length());
        if(charactersLeft >= 0) {
            message = message.replace(":1", title);
        } else {
            // The template must be at most 113 characters, or the substring end goes negative and
            // throws.
            message = message.replace(":1", title.substring(0, 139 - (message.length() - 4 + 30)));
        }
        if(!TextUtils.isEmpty(shareUrl)) {
            message = message.replace(":2", shareUrl);
        }

        return message;
    }

    private String getTwitterShareMessageResource() {
        return getResources().getString(R.string.MH93TM);
    }

    private void setTwitterShareListener(){
        ImageView twitterShare = (ImageView) findViewById(R.id.share_twitter);
        if (twitterShare != null) {
            twitterShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper.shareItemOnTwitter(DisplayMyAdActivity.this, currentItem);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Stored for later access; it is not read anywhere in this class.
        mMenu = menu;

        getMenuInflater().inflate(R.menu.display_myad, menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Enables the up arrow with a custom drawable in place of the default indicator.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_pseudo_up);

        return true;
    }

    @Override
    public void onBackPressed() {
        // An open detail panel (translation exactly 0) is closed first, so back never leaves the
        // screen while the panel shows.
        if(findViewById(R.id.displayadv2_content).getTranslationY() == 0){
            hideMoreContent();
        }else{
            // When this is the only activity in its task, back opens the private profile and
            // finishes, so it does not close the app.
            if(isTaskRoot()){
                Intent goToProfile = new Intent(this, PrivateProfileNewActivity.class);
                startActivity(goToProfile);
                finish();
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id){
            // Up is routed through onBackPressed, so it closes an open panel before leaving.
            case R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                editItem();
                break;
            case R.id.action_share:
                ShareHelper.shareItem(this, currentItem);
                break;
            case R.id.action_delete:
                deleteDialog();
                break;
            default:
                // Unknown items go to the superclass, and its return value is passed on.
                return super.onOptionsItemSelected(item);
        }

        return true;

    }


    /**
     * Muestra diálogo para confirmar que el artículo fue vendido
     */
    private void markAsSoldDialog(){

        // With no item the dialog is not shown at all.
        if(currentItem != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Set the dialog title
            builder.setTitle(R.string.M8T4XQ)

                    // Set the action buttons
                    .setMessage(R.string.M08NGR)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            markAsSoldItem();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder.show();
        }

    }


    /**
     * Muestra diálogo para confirmar el borrado del artículo
     */
    private void deleteDialog(){

        // Uses the same title and message resources as markAsSoldDialog; only the positive action
        // differs.
        if(currentItem != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Set the dialog title
            builder.setTitle(R.string.M8T4XQ)

                    // Set the action buttons
                    .setMessage(R.string.M08NGR)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteItem();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder.show();
        }

    }

    /**
     * Muestra el Dialogo de Promover mi aviso
     */
    @Deprecated
    private void promoteDialog(){

        // The item goes to the dialog under the "item" key; show throws IllegalStateException once
        // the activity state is saved, and the activity then finishes.
        if(currentItem != null) {

            FragmentManager fm = getSupportFragmentManager();
            BoostMyAdDialog editNameDialog = new BoostMyAdDialog();
            Bundle b = new Bundle();
            b.putSerializable("item", currentItem);
            editNameDialog.setArguments(b);

            try{
                editNameDialog.show(fm, "promoteMyAdDialog");
            }catch(IllegalStateException e){
                e.printStackTrace();
                finish();
            }

        }
    }

    /**
     * Without a connection only a toast is shown. Otherwise a local, non-dismissable dialog covers
     * the DELETE request; on success it tracks, confirms, refreshes the user, announces the
     * removal and finishes, and on error it only closes the dialog and stays.
     */
    private void deleteItem(){

        if(!InternetConnectionManager.INSTANCE.isThereConnection()){
            Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        }else{

            final ProgressDialog connectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
            connectionProgressDialog.setCanceledOnTouchOutside(false);
            connectionProgressDialog.show();

            RequestBuilder request = new RequestBuilder(
                    Request.Method.DELETE,
                    RalmetoUrls.INSTANCE.getItemsUrl(currentItem.getLongID()),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Tracking
                            TrackersManager.INSTANCE.trackEvent("Post Delete", null);

                            // Removo la barra de progreso
                            try {
                                // The catch keeps the callback from crashing when the dialog's
                                // window is already gone, since the response can arrive after the
                                // activity window has closed.
                                connectionProgressDialog.cancel();
                            } catch (IllegalStateException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            // Aviso de confirmación
                            Toast.makeText(DisplayMyAdActivity.this,
                                    R.string.MGBH4B,
                                    Toast.LENGTH_LONG)
                                    .show();
                            // Actualizo los datos del usuario
                            RalmetoLoginManager.INSTANCE.getUserAndSave();
                            //Comunico la eliminacion del aviso
                            EventBus.getDefault().post(new MyAdsUpdateEvent(currentItem.getLongID()));
                            finish();
                        }
                    }, new Response.ErrorListener()

            {
                @Override
                public void onErrorResponse (VolleyError error){
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    try {
                        connectionProgressDialog.cancel();
                    } catch (IllegalStateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            );
            request.enqueue();

        }

    }


    /**
     * Sends the same DELETE request and tracks the same "Post Delete" event as deleteItem; after
     * success it refreshes the user, announces the change, then picks the next screen from a
     * preference.
     */
    private void markAsSoldItem(){

        if(!InternetConnectionManager.INSTANCE.isThereConnection()){
            Toast.makeText(this, InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        }else{

            final ProgressDialog connectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
            connectionProgressDialog.setCanceledOnTouchOutside(false);
            connectionProgressDialog.show();

            RequestBuilder request = new RequestBuilder(
                    Request.Method.DELETE,
                    RalmetoUrls.INSTANCE.getItemsUrl(currentItem.getLongID()),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {


                            // Tracking
                            TrackersManager.INSTANCE.trackEvent("Post Delete", null);

                            // Removo la barra de progreso
                            try {
                                connectionProgressDialog.cancel();
                            } catch (IllegalStateException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            //Comunico la actualizacion de mis avisos
                            EventBus.getDefault().post(new MyAdsUpdateEvent(currentItem.getLongID()));

                            // Actualizo los datos del usuario
                            RalmetoLoginManager.INSTANCE.getUserAndSave();

                            // True opens the buyer screen, which finishes this activity itself; a
                            // false or missing flag opens the congratulations screen and finishes
                            // here.
                            if (PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false)){
                                //El flag de Escrow esta true
                                showWhoBoughtYourItemScreen();
                                Log.d(getClass().getName(), "El flag de Escrow esta en true, se abre la pantalla para indicar comprador.");
                            }else {
                                //El flag de Escrow no esta settiado o es false
                                showCongratulationsOnSoldItemScreen();
                                finish();
                                Log.d(getClass().getName(), "El flag de Escrow no esta setteado o es false, se abre la pantalla de feilcitaciones por item vendido.");
                            }
                        }
                    }, new Response.ErrorListener()

            {
                @Override
                public void onErrorResponse (VolleyError error){
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    try {
                        connectionProgressDialog.cancel();
                    } catch (IllegalStateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            );
            request.enqueue();

        }

    }

    private void showCongratulationsOnSoldItemScreen(){
        Intent intent = new Intent(this, AfterItemSellActivity.class);
        startActivity(intent);
    }

    private void showWhoBoughtYourItemScreen(){
        // The item goes to the next screen under the "soldItem" key.
        Intent intent = new Intent(this, WhoBoughtYourItemActivity.class);
        intent.putExtra("soldItem", currentItem);
        // finish only marks this activity to close, so the startActivity after it still opens the
        // buyer screen.
        finish();
        startActivity(intent);
    }

    private void editItem() {
        // Skips editing once the activity is closing, so no edit screen opens on top of a
        // finishing one.
        if (isFinishing()) return;
        if (currentItem != null) {
            Intent editItem = new Intent(this, EditPostActivity.class);
            // The result comes back to onActivityResult with EDIT_ITEM.
            editItem.putExtra("itemForEdition", currentItem);
            startActivityForResult(editItem, EDIT_ITEM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callbacks first, whatever its request code.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EDIT_ITEM:
                if (resultCode == RESULT_OK) {
                    // guardo el ultimo item editado y ajusto el display con los nuevos datos
                    LastEditedItem.setLastEditedItem(currentItem);
                    // A null result intent makes setupDisplay fall back to the launching intent.
                    setupDisplay(data);
                }
                break;
            case ShareHelper.WHATSAPP_SHARE_REQ_CODE:
                // Solo tracking sin importar el resultCode
                ShareHelper.trackItemShare(currentItem, "Whatsapp");
                break;
            case ShareHelper.TWITTER_SHARE_REQ_CODE:
                // Solo tracking si el share termina bien
                if(resultCode == RESULT_OK) {
                    ShareHelper.trackItemShare(currentItem, "Twitter");
                }
                break;
        }
    }

    @Override
    public void onPositiveZoom() {
        // Zooming in on a photo slides the overlay views off screen.
        hideViews();
    }

    @Override
    public void onNegativeZoom() {
        // Zooming out brings them back to their resting places.
        resetPositionViews();
    }

    /**
     * Oculta todas las vistas en pantalla
     */
    public void hideViews(){

        View title = findViewById(R.id.displaymyad_footer_container);
        View image = findViewById(R.id.displayadv2_user_picture);
        View moreInfo = findViewById(R.id.button_more_details);
        View imageIndicator = findViewById(R.id.displayadv2_images_indicator);

        // The footer moves down by its own height, and the indicator moves down by the same footer
        // height so the two leave together.
        title.animate().translationY(title.getHeight());
        imageIndicator.animate().translationY(title.getHeight());

        // Moves the picture left by its width plus its left margin, e.g. -136 for 120 pixels with
        // a 16-pixel margin; the layout params must be MarginLayoutParams or the cast throws.
        image.animate().translationX(-image.getWidth() - ((ViewGroup.MarginLayoutParams) image.getLayoutParams()).leftMargin);

        // Moves the button up by its height plus its top margin, which clears it fully off the top
        // edge.
        moreInfo.animate().translationY(-moreInfo.getHeight() - ((ViewGroup.MarginLayoutParams) moreInfo.getLayoutParams()).topMargin);
    }

    /**
     * Vuelve a poner en pantalla todas las vistas
     */
    public void resetPositionViews(){

        View title = findViewById(R.id.displaymyad_footer_container);
        View image = findViewById(R.id.displayadv2_user_picture);
        View moreInfo = findViewById(R.id.button_more_details);
        View imageIndicator = findViewById(R.id.displayadv2_images_indicator);

        // Every offset goes back to 0, which also clears the page-0 and showMoreData offsets on
        // these four views; the gradient and the detail panel are left untouched.
        title.animate().translationY(0);
        imageIndicator.animate().translationY(0);

        image.animate().translationX(0);

        moreInfo.animate().translationY(0);
    }


}
