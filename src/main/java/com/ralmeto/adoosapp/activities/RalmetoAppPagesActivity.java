/*
 * Shows a developer menu as a ListView of text labels, with a main list of settings and a second
 * list of prototype screens, and runs the action tied to whichever label is tapped. onCreate reads
 * several boolean flags from PreferencesManager, builds both label lists from those flags and
 * binds the active list to the view. A tap is dispatched by comparing the tapped label with the
 * OPTION_ constants, so each label is also the key for its action. Toggle actions write the
 * flipped flag back to preferences, flip the matching field, and rebuild and rebind the lists so
 * the label suffix shows the new state. The remaining actions start activities, show dialogs or
 * send a network request.
 */
package com.ralmeto.adoosapp.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.fragments.InviteLGDialog;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TopUserCategoriesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.layer.sdk.LayerClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RalmetoAppPagesActivity extends TrackedActivity {

    /**
     * Each label is both the text shown in the list and the key openRalmetoAppPage matches
     * against, so editing a label's text changes which row triggers its action; if two labels had
     * the same text, both actions would run, because every check there is evaluated.
     */
    private static final String OPTION_SHOWLOCALEINFO = "Show Locale Info";
    private static final String OPTION_CHANGEAPI = "Change Api URL";
    private static final String OPTION_DEBUG_ABTESTS = "Change ABTests Vars";
    private static final String OPTION_VERTICAL_FILTER = "Verticals Filters Popup";
    private static final String OPTION_VERTICAL_SELECTOR = "Verticals Selector Fullscreen";
    private static final String OPTION_KEYFRAMES = "Adobe AfterEffect - Keyframes Test";
    private static final String OPTION_LAYER_SEND_LOGS = "Send Layer Logs";
    private static final String OPTION_CHECKOUT = "Checkout";
    private static final String OPTION_TOPCATEGORIES = "Ver Top 5 Categories";
    private static final String OPTION_NOTIFICATIONS_PAGES = "Notifications Pages HTML";
    private static final String OPTION_IDENTITY_VERIFICATION = "Identity Verification";
    private static final String OPTION_SUPERSELLER = "SuperSeller";
    private static final String OPTION_TOGGLE_TRACKERS = "Toggle trackers";
    private static final String OPTION_COLLECTION_TEST = "Collections Test request";
    private static final String OPTION_PREMIUM_ADS = "Premium Items & Fb Ads";
    private static final String OPTION_PERSONALIZED_WELCOME_1 = "Personalized Welcome  ShareApp";
    private static final String OPTION_PERSONALIZED_WELCOME_2 = "Personalized Welcome SharePost";
    private static final String OPTION_DEEPLINKS = "Deep Links";
    private static final String OPTION_NEWSFEED = "Newsfeed";
    private static final String OPTION_REFERRED_SIGNED_UP = "Referred Signed up Push page";
    private static final String OPTION_POSTADTEST = "PostAd Test";
    private static final String OPTION_ALT_LISTINGS = "Alternative listings & displayAd";
    private static final String OPTION_MYADSTABS = "My ads with Tabs";
    private static final String OPTION_PURCHASES= "My Purchases";
    private static final String OPTION_WHO_BOUGHT_YOUR_ITEM = "Who Bought Your Item";
    private static final String OPTION_WEBPUSH = "Webpush Test";
    private static final String OPTION_ONBOARD = "New Onboard";
    /**
     * Labels ending in ": " get "Enabled" or "Disabled" appended when the lists are built, so
     * their rows are matched with contains rather than equals; for example the row reads "3
     * Columns Test: Enabled" and still contains this prefix.
     */
    private static final String OPTION_3_COLUMNS = "3 Columns Test: ";
    private static final String OPTION_LIKE_PAGES = "Like Pages";
    private static final String OPTION_CAMERA = "Custom Camera";
    private static final String OPTION_GALLERY = "Custom Gallery";
    private static final String OPTION_COUNTEROFFER = "Counter Offer Test: ";
    private static final String OPTION_PROMOTE = "Promote your items";
    private static final String OPTION_DISPLAY_AD = "Display Ad (Wallapop-like buttons)";
    private static final String OPTION_STRIPE_VERIFICATION = "Stripe Verification";
    private static final String OPTION_STRIPE_SETUP_DEPOSIT_ACCOUNT = "Stripe Deposit Account";
    private static final String OPTION_TOS_ACCEPTANCE = "ToS Acceptance Page";
    private static final String OPTION_AFTER_SELL = "After Sell Page";
    private static final String OPTION_SELIO_TRUST = "Selio Trust Page";
    private static final String OPTION_INVITE_LG = "Simile Letgo Invite Page";
    private static final String OPTION_CAT_SCROLL_ENABLE = "Categories Horizontal Scroll: ";
    private static final String OPTION_FOLLOWING = "Following";
    private static final String OPTION_ESCROW_ENABLE = "Stripe options: ";
    private static final String OPTION_PROTOTYPE = "Prototypes";
    private static final String OPTION_RESET_VERIFICATION = "Reset Phone Verif. Dialog";
    /**
     * Preference key for the escrow row's flag, read in onCreate and written by
     * changeEscrowVisibility; it is public, so code outside this class can use the same key.
     */
    public static final String ESCROW_VISIBILITY = "EscrowVisibility";
    private static final String OPTION_MYLIKES = "My Likes ";
    /**
     * ralmetoPages holds the main menu and ralmetoPrototypes the prototype menu; initializeOptions
     * replaces both with new lists each time, so loadOptions must rebuild the adapter afterwards
     * for the change to appear.
     */
    private List<String> ralmetoPages, ralmetoPrototypes;
    /**
     * Static and not final because setCurrentApi rewrites it with the base URL; the list stores
     * the string value at build time, so setCurrentApi has to run before initializeOptions for the
     * first row to show the current URL.
     */
    private static String OPTION_CURRENT_API = "Current API: ";
    /**
     * Chooses which list loadOptions binds and which list openRalmetoAppPage reads positions from;
     * it starts false and the Prototypes row sets it true, and no code here sets it back, so the
     * prototype list stays until the activity finishes.
     */
    private boolean showingPrototypes = false;
    /**
     * Each flag mirrors a boolean preference so the labels can show its state without reading
     * preferences again; onCreate defaults them to false, except catScrollEnabled, which defaults
     * to true.
     */
    private boolean escrowEnabled = false, threeColumnsEnabled = false, counterOfferEnabled = false, catScrollEnabled = false;
    /**
     * Defaults to true when "trackers_enabled" has never been written.
     */
    private boolean trackersEnabled;
    /**
     * Recreated on every loadOptions call; the trackers toggle reads its count to scroll to the
     * last row.
     */
    private ArrayAdapter<String> adapter;
    private ListView optionsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adoosapppages);
        setTitle("App Pages - DevZone");
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        optionsContainer = (ListView) findViewById(R.id.RalmetoAppPagesList);
        // All flag reads must happen before initializeOptions, whose labels embed them.
        trackersEnabled = PreferencesManager.INSTANCE.read().getBoolean("trackers_enabled", true);
        escrowEnabled = PreferencesManager.INSTANCE.read().getBoolean(ESCROW_VISIBILITY, false);
        threeColumnsEnabled = PreferencesManager.INSTANCE.read().getBoolean("3c_test", false);
        counterOfferEnabled = PreferencesManager.INSTANCE.read().getBoolean("counterOfferActivity", false);
        catScrollEnabled = PreferencesManager.INSTANCE.read().getBoolean("enableHorizontalScroll", true);
        // Runs before initializeOptions so the first row is built with the current URL.
        setCurrentApi();
        initializeOptions();
        loadOptions();
    }

    /**
     * Rebuilds the first row's label from RalmetoUrls; it only changes the string, so the list
     * shows the new URL only after initializeOptions and loadOptions run again.
     */
    private void setCurrentApi() {
        OPTION_CURRENT_API= "Current API: " + RalmetoUrls.INSTANCE.getBaseAPIUrl();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.simple_menu, menu);

        // Enables the up arrow in the action bar; onOptionsItemSelected handles its
        // android.R.id.home press by finishing this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    /**
     * Only the up arrow is handled here; every other menu item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Binds a new ArrayAdapter over the list chosen by showingPrototypes and sets the click
     * listener again; the lists must already be built by initializeOptions, because the adapter
     * keeps a reference to the list it is given.
     */
    private void loadOptions(){
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, showingPrototypes ? ralmetoPrototypes : ralmetoPages );

        optionsContainer.setAdapter(adapter);

        // Only the row position is passed on; openRalmetoAppPage resolves it to a label using the
        // same showingPrototypes flag, so the flag and the bound list have to agree whenever a tap
        // arrives.
        optionsContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRalmetoAppPage(position);
            }
        });
    }

    /**
     * Rebuilds both lists from scratch from the current flag fields, so the order of the add calls
     * is the row order on screen and each toggled label picks up its new suffix.
     */
    private void initializeOptions() {
        ralmetoPages = new ArrayList<>();
        ralmetoPages.add(OPTION_CURRENT_API);
        // Spacer row: the empty string equals no label and contains no non-empty label, so tapping
        // it runs no action.
        ralmetoPages.add("");
        ralmetoPages.add(OPTION_CHANGEAPI);
        ralmetoPages.add(OPTION_SHOWLOCALEINFO);
        ralmetoPages.add(OPTION_DEBUG_ABTESTS);
        // The row reads "Toggle trackers: now ON" or "Toggle trackers: now OFF", which is why its
        // dispatch uses contains.
        ralmetoPages.add(OPTION_TOGGLE_TRACKERS + (trackersEnabled ? ": now ON" : ": now OFF"));
        ralmetoPages.add(OPTION_LAYER_SEND_LOGS);
        ralmetoPages.add(OPTION_TOPCATEGORIES);
        ralmetoPages.add(OPTION_ESCROW_ENABLE + (escrowEnabled ? "Enabled" : "Disabled"));
        ralmetoPages.add(OPTION_RESET_VERIFICATION);
        ralmetoPages.add(OPTION_PROTOTYPE);

        // Prototype rows appear in the order of the add calls below; the three rows with a state
        // suffix reflect catScrollEnabled, counterOfferEnabled and threeColumnsEnabled as they
        // were at build time.
        ralmetoPrototypes = new ArrayList<>();

        ralmetoPrototypes.add(OPTION_KEYFRAMES);
        ralmetoPrototypes.add(OPTION_GALLERY);
        ralmetoPrototypes.add(OPTION_CAMERA);
        ralmetoPrototypes.add(OPTION_DISPLAY_AD);
        ralmetoPrototypes.add(OPTION_VERTICAL_FILTER);
        ralmetoPrototypes.add(OPTION_VERTICAL_SELECTOR);
        ralmetoPrototypes.add(OPTION_FOLLOWING);
        ralmetoPrototypes.add(OPTION_CAT_SCROLL_ENABLE+ (catScrollEnabled ? "Enabled" : "Disabled"));
        ralmetoPrototypes.add(OPTION_INVITE_LG);
        ralmetoPrototypes.add(OPTION_SELIO_TRUST);
        ralmetoPrototypes.add(OPTION_AFTER_SELL);
        ralmetoPrototypes.add(OPTION_TOS_ACCEPTANCE);
        ralmetoPrototypes.add(OPTION_STRIPE_SETUP_DEPOSIT_ACCOUNT);
        ralmetoPrototypes.add(OPTION_STRIPE_VERIFICATION);
        ralmetoPrototypes.add(OPTION_ONBOARD);
        ralmetoPrototypes.add(OPTION_MYLIKES);
        ralmetoPrototypes.add(OPTION_COUNTEROFFER+ (counterOfferEnabled ? "Enabled" : "Disabled"));
        ralmetoPrototypes.add(OPTION_3_COLUMNS + (threeColumnsEnabled ? "Enabled" : "Disabled"));
        ralmetoPrototypes.add(OPTION_LIKE_PAGES);
        ralmetoPrototypes.add(OPTION_WEBPUSH);
        ralmetoPrototypes.add(OPTION_WHO_BOUGHT_YOUR_ITEM);
        ralmetoPrototypes.add(OPTION_MYADSTABS);
        ralmetoPrototypes.add(OPTION_POSTADTEST);
        ralmetoPrototypes.add(OPTION_ALT_LISTINGS);
        ralmetoPrototypes.add(OPTION_SUPERSELLER);
        ralmetoPrototypes.add(OPTION_NEWSFEED);
        ralmetoPrototypes.add(OPTION_DEEPLINKS);
        ralmetoPrototypes.add(OPTION_PERSONALIZED_WELCOME_2);
        ralmetoPrototypes.add(OPTION_PERSONALIZED_WELCOME_1);
        ralmetoPrototypes.add(OPTION_COLLECTION_TEST);
        ralmetoPrototypes.add(OPTION_REFERRED_SIGNED_UP);
        ralmetoPrototypes.add(OPTION_NOTIFICATIONS_PAGES);
        ralmetoPrototypes.add(OPTION_PREMIUM_ADS);
        ralmetoPrototypes.add(OPTION_IDENTITY_VERIFICATION);
        ralmetoPrototypes.add(OPTION_PROMOTE);
    }

    /**
     * Maps the tapped position to a label in the visible list and runs the action for it. The
     * checks are independent ifs, not an else chain, so all of them are evaluated and a label
     * matching more than one condition would run each matching action in turn; toggle rows whose
     * label carries a state suffix must use contains, while most rows use equals.
     */
    private void openRalmetoAppPage(int position){

        String option = showingPrototypes ? ralmetoPrototypes.get(position) : ralmetoPages.get(position);

        if (option.equals(OPTION_CHANGEAPI)) {
            showChangeApiDialog();
        }
        if (option.contains(OPTION_ESCROW_ENABLE)){
            changeEscrowVisibility();
        }
        // Switches to the prototype list by setting the flag and rebinding; the lists themselves
        // are not rebuilt.
        if (option.equals(OPTION_PROTOTYPE)){
            showingPrototypes = true;
            loadOptions();
        }
        if (option.equals(OPTION_TOPCATEGORIES)) {
            showTopCategories();
        }
        if (option.equals(OPTION_PROMOTE)) {
            startActivity(new Intent(this, PromoteYourItemActivity.class));
        }
        if (option.equals(OPTION_DEBUG_ABTESTS)) {
            Intent i = new Intent(this, DebugABTestsActivity.class);
            startActivity(i);
        }
        // Both vertical rows open the same activity and differ only in the boolean extra they set,
        // "filter" here and "selector" below.
        if (option.equals(OPTION_VERTICAL_FILTER)){
            Intent i = new Intent(this, VerticalTestListActivity.class);
            i.putExtra("filter", true);
            startActivity(i);
        }
        if (option.equals(OPTION_VERTICAL_SELECTOR)){
            Intent i = new Intent(this, VerticalTestListActivity.class);
            i.putExtra("selector", true);
            startActivity(i);
        }
        if (option.equals(OPTION_ONBOARD)){
            Intent i = new Intent(this, OnboardWelcomeActivity.class);
            startActivity(i);
        }

        if (option.equals(OPTION_KEYFRAMES)) {
            Intent i = new Intent(this, KeyframeTestActivity.class);
            startActivity(i);
        }

        if (option.equals(OPTION_MYADSTABS)) {
            Intent i = new Intent(this, MyAdsTabsActivity.class);
            startActivity(i);
        }

        // Opens the likes tab screen with the buyers tab chosen through the "tab_id" extra.
        if (option.equals(OPTION_MYLIKES)) {
            Intent i = new Intent(this, MessagesLikesTabActivity.class);
            i.putExtra("tab_id", MessagesLikesTabActivity.BUYERS_TAB_ID);
            startActivity(i);
        }

        if (option.equals(OPTION_SHOWLOCALEINFO)){
            Intent i = new Intent(this, ShowLocaleInfoActivity.class);
            startActivity(i);
        }

        if (option.equals(OPTION_CHECKOUT)){
            Intent i = new Intent(this, CheckoutActivity.class);
            startActivity(i);
        }

        // Does not start the activity directly: requestDataDialog asks for a value first and
        // passes it as the "page_id" String extra.
        if (option.equals(OPTION_NOTIFICATIONS_PAGES)){
            Intent i = new Intent(this, NotificationsWithHTMLActivity.class);
            requestDataDialog(i, "page_id", "Notification Pages");
        }

        if (option.equals(OPTION_LAYER_SEND_LOGS)){
            // The toast appears as soon as sendLogs returns, without waiting for any result from
            // it.
            LayerClient.sendLogs(LayerClientWrapper.INSTANCE.getLayerClient(), this);
            Toast.makeText(this, "Logs Sent!", Toast.LENGTH_LONG).show();
        }

        if (option.equals(OPTION_IDENTITY_VERIFICATION)){
            // Opens the same activity as the trust page row in the prototype list.
            Intent i = new Intent(this, SelioTrustActivity.class);
            startActivity(i);
        }

        if (option.equals(OPTION_SUPERSELLER)){
            Intent i = new Intent(this, SuperSellerActivity.class);
            startActivity(i);
        }

        // Calls TrackersManager with the opposite of the current field and then flips the field;
        // for example, with the field true it calls enable(false), shows "Trackers disabled", sets
        // the field false and the rebuilt label ends in ": now OFF".
        if (option.contains(OPTION_TOGGLE_TRACKERS)){
            if (trackersEnabled){
                TrackersManager.INSTANCE.enable(false);
                Toast.makeText(this, "Trackers disabled", Toast.LENGTH_LONG).show();
            } else {
                TrackersManager.INSTANCE.enable(true);
                Toast.makeText(this, "Trackers enabled", Toast.LENGTH_LONG).show();
            }
            trackersEnabled = !trackersEnabled;
            // Rebuilds the lists with the new label and scrolls to the last row; the main list has
            // 11 rows, so setSelection receives 10.
            initializeOptions();
            loadOptions();
            optionsContainer.setSelection(adapter.getCount()-1);
        }

        // Asks for a collection id before opening the collections screen and passes it as a String
        // under CollectionsLandingActivity.COLLECTION_ID.
        if (option.equals(OPTION_COLLECTION_TEST)){
            Intent i = new Intent(this, CollectionsLandingActivity.class);
            requestDataDialog(i, CollectionsLandingActivity.COLLECTION_ID, "Collections");
        }

        if (option.equals(OPTION_PREMIUM_ADS)){
            Intent i = new Intent(this, PremiumAdsTestActivity.class);
            startActivity(i);
        }
        // Both welcome rows open the same activity with an int "userNumericId" extra; the
        // share-post variant below also adds an int "itemShortId" extra.
        if (option.equals(OPTION_PERSONALIZED_WELCOME_1)){
            Intent i = new Intent(this, PersonalizedWelcomeActivity.class);
            i.putExtra("userNumericId", 596191);
            startActivity(i);
        }
        if (option.equals(OPTION_REFERRED_SIGNED_UP)){
            Intent i = new Intent(this, ReferredSignedUpActivity.class);
            i.putExtra("userNumericId", 596191);
            startActivity(i);
        }
        if (option.equals(OPTION_PERSONALIZED_WELCOME_2)){
            Intent i = new Intent(this, PersonalizedWelcomeActivity.class);
            i.putExtra("userNumericId", 596191);
            i.putExtra("itemShortId", 134079848);
            startActivity(i);
        }
        if (option.equals(OPTION_DEEPLINKS)){
            Intent i = new Intent(this, DeepLinksTestActivity.class);
            startActivity(i);
        }

        if (option.equals(OPTION_NEWSFEED)){
            Intent i = new Intent(this, NewsfeedActivity.class);
            startActivity(i);
        }

        if (option.equals(OPTION_ALT_LISTINGS)){
            showSelectAlternativeListingDialog();
        }

        if (option.equals(OPTION_POSTADTEST)){
            Intent i = new Intent(this, NewPostAdActivity.class);
            startActivity(i);
        }
        if (option.equals(OPTION_PURCHASES)){
            Intent i = new Intent(this, MyPurchasesActivity.class);
            startActivity(i);
        }
        if (option.equals(OPTION_WHO_BOUGHT_YOUR_ITEM)){
            Intent i = new Intent(this, WhoBoughtYourItemActivity.class);
            startActivity(i);
        }
        if (option.equals(OPTION_WEBPUSH)){
            // Fetches a token with a GET request through RequestBuilder; the browser screen is
            // opened only from the success callback, so a failed request opens nothing.
            new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getAutoLoginTokenUrl(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String token = null;
                    // getString throws when the response has no "token" field; that path shows an
                    // error toast and returns before any url is built.
                    try {
                        token = response.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RalmetoAppPagesActivity.this, "Error", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The url carries the token as autologinKey and the logged-in user's numeric
                    // id as userID.
                    String url = "https://www.marketplace.example/webviewOpenInBrowser?"+ "autologinKey=" + token+"&userID="+RalmetoLoginManager.INSTANCE.getUserNumericID();

                    //Open webview with url
                    Intent webview_intent = new Intent(RalmetoAppPagesActivity.this, BrowserActivity.class);
                    webview_intent.putExtra("title", "WebPush Test");
                    webview_intent.putExtra("url", url);
                    // If starting the intent throws ActivityNotFoundException, the package is
                    // cleared and the same intent is started once more.
                    try {
                        startActivity(webview_intent);
                    } catch (ActivityNotFoundException e) {
                        webview_intent.setPackage(null);
                        startActivity(webview_intent);
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error only shows a toast; no screen is opened.
                    Toast.makeText(RalmetoAppPagesActivity.this, "OnErrorResponse", Toast.LENGTH_LONG).show();
                }
            }).enqueue();
        }
        // These toggles use contains because their labels end with Enabled or Disabled.
        if (option.contains(OPTION_3_COLUMNS)){
            toggle3ColumnsTest();
        }
        if (option.contains(OPTION_LIKE_PAGES)){
            startActivity(new Intent(this, ReceivedLikesActivity.class));
        }
        if (option.contains(OPTION_CAMERA)){
            startActivity(new Intent(this, CameraTakePhotosActivity.class));
        }
        if (option.contains(OPTION_GALLERY)){
            startActivity(new Intent(this, MultiPhotoSelectActivity.class));
        }
        if (option.contains(OPTION_COUNTEROFFER)){
            toggleCounterOfferTest();
        }
        if (option.equals(OPTION_STRIPE_VERIFICATION)){
            startActivity(new Intent(this, StripeVerificationActivity.class));
        }
        if (option.equals(OPTION_STRIPE_SETUP_DEPOSIT_ACCOUNT)){
            startActivity(new Intent(this, SetupDepositAccountActivity.class));
        }
        if (option.equals(OPTION_TOS_ACCEPTANCE)){
            startActivity(new Intent(this, ToSAcceptanceActivity.class));
        }
        if (option.equals(OPTION_AFTER_SELL)){
            startActivity(new Intent(this, AfterItemSellActivity.class));
        }
        if (option.equals(OPTION_SELIO_TRUST)){
            startActivity(new Intent(this, SelioTrustActivity.class));
        }
        if (option.equals(OPTION_INVITE_LG)){
            // Shown as a dialog fragment through the support FragmentManager under the tag
            // "inviteLGFragment".
            FragmentManager fm = getSupportFragmentManager();
            InviteLGDialog dialog = new InviteLGDialog();
            dialog.show(fm, "inviteLGFragment");
        }

        if (option.contains(OPTION_CAT_SCROLL_ENABLE)){
            toggleCatHorizontalScroll();
        }

        if (option.equals(OPTION_FOLLOWING)){
            startActivity(new Intent(this, SocialSearchActivity.class));
        }

        if (option.equals(OPTION_RESET_VERIFICATION)){
            // apply writes the flag asynchronously; only the flag is set here, and this screen
            // does not show the dialog itself.
            PreferencesManager.INSTANCE.edit().putBoolean("forceShowNextTime", true).apply();
            Toast.makeText(this, "El diálogo se va a mostrar después del próximo item publicado o mensaje", Toast.LENGTH_LONG).show();
        }

        if (option.equals(OPTION_DISPLAY_AD)){
            // Reads a boolean preference, writes back its negation and reports the new value in a
            // toast; no field or label here tracks it, so the row text never changes.
            boolean aux = PreferencesManager.INSTANCE.read().getBoolean("useWallapopButtonsPrototype", false);
            PreferencesManager.INSTANCE.edit().putBoolean("useWallapopButtonsPrototype", !aux).apply();
            Toast.makeText(this, "Usando botones estilo Wallapop: " + !aux, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the negated flag with commit before flipping the field, so the preference and the
     * field agree when initializeOptions rebuilds the labels; for example, false becomes true and
     * the row label then ends in "Enabled". The three toggle methods below follow the same steps
     * with their own key and field.
     */
    private void changeEscrowVisibility() {
        PreferencesManager.INSTANCE.edit().putBoolean(ESCROW_VISIBILITY, !escrowEnabled).commit();
        escrowEnabled = !escrowEnabled;
        initializeOptions();
        loadOptions();
    }

    /**
     * Same steps as changeEscrowVisibility for the "enableHorizontalScroll" key, which onCreate
     * defaults to true.
     */
    private void toggleCatHorizontalScroll() {
        PreferencesManager.INSTANCE.edit().putBoolean("enableHorizontalScroll", !catScrollEnabled).commit();
        catScrollEnabled = !catScrollEnabled;
        initializeOptions();
        loadOptions();
    }

    /**
     * Same steps for the "3c_test" key, which onCreate defaults to false.
     */
    private void toggle3ColumnsTest() {
        PreferencesManager.INSTANCE.edit().putBoolean("3c_test", !threeColumnsEnabled).commit();
        threeColumnsEnabled = !threeColumnsEnabled;
        initializeOptions();
        loadOptions();
    }

    /**
     * Same steps for the "counterOfferActivity" key, which onCreate defaults to false.
     */
    private void toggleCounterOfferTest() {
        PreferencesManager.INSTANCE.edit().putBoolean("counterOfferActivity", !counterOfferEnabled).commit();
        counterOfferEnabled = !counterOfferEnabled;
        initializeOptions();
        loadOptions();
    }

    /**
     * Uses the string from TopUserCategoriesManager as the dialog message; the OK listener is
     * empty because an AlertDialog button already closes the dialog when tapped.
     */
    private void showTopCategories() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RalmetoAppPagesActivity.this);
        builder.setTitle("Top 5 Categories");
        builder.setMessage(TopUserCategoriesManager.getInstance().getPrettyStringTop5());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Prompts for one free-text value and, on OK, puts it into the given intent under dataName as
     * a String extra and starts that intent; an empty entry closes the dialog without starting
     * anything, and the text gets no other check.
     */
    private void requestDataDialog(final Intent intent, final String dataName, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        final EditText input = new EditText(this);
        input.setHint("Data");
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!input.getText().toString().isEmpty()) {
                    intent.putExtra(dataName, input.getText().toString());
                    startActivity(intent);
                }
            }
        });
        builder.create().show();
    }

    private void showChangeApiDialog() {
        String[] apiOptions = new String[] { "Prod: https://api.marketplace.example/v1/", "Dev: http://api.dev3.marketplace.example/v1/" };

        AlertDialog.Builder builder = new AlertDialog.Builder(RalmetoAppPagesActivity.this);
        builder.setTitle("Select API");
        // Preselects row 1 when "apiProd" is stored as false and row 0 otherwise, including when
        // the key is missing, since its default is true.
        builder.setSingleChoiceItems(apiOptions, !PreferencesManager.INSTANCE.read().getBoolean("apiProd", true) ? 1 : 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any tap, even on the row already selected, writes the preference, refreshes the
                // first label, rebuilds both lists and closes the dialog; a position other than 0
                // or 1 leaves the preference unchanged.
                switch(which) {
                    case 0:
                        PreferencesManager.INSTANCE.edit().putBoolean("apiProd", true).commit();
                        break;
                    case 1:
                        PreferencesManager.INSTANCE.edit().putBoolean("apiProd", false).commit();
                        break;
                }

                // setCurrentApi must run before initializeOptions so the rebuilt first row shows
                // the URL RalmetoUrls now reports.
                setCurrentApi();

                initializeOptions();
                loadOptions();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Row 0 is preselected; a tap opens the listing test screen with an int "cellStyle" extra and
     * then dismisses the dialog.
     */
    private void showSelectAlternativeListingDialog() {
        String[] listingStyles = new String[] { "Letgo", "Wallapop", "Carousell", "Wish" };

        AlertDialog.Builder builder = new AlertDialog.Builder(RalmetoAppPagesActivity.this);
        builder.setTitle("Select listing style");
        builder.setSingleChoiceItems(listingStyles, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RalmetoAppPagesActivity.this, AlternativeListingsTestActivity.class);
                // The cell style value does not follow the list order: Letgo is 1, Wallapop is 0
                switch(which) {
                    case 0:
                        intent.putExtra("cellStyle", 1);
                        break;
                    case 1:
                        intent.putExtra("cellStyle", 0);
                        break;
                    // The last two rows use their own position as the style value; a position
                    // outside 0 to 3 starts the screen with no cellStyle extra.
                    case 2:
                        intent.putExtra("cellStyle", 2);
                        break;
                    case 3:
                        intent.putExtra("cellStyle", 3);
                        break;
                    default:
                        break;
                }
                startActivity(intent);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
