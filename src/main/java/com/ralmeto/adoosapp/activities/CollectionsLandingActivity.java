/*
 * Shows one collection's landing screen. The collection ID arrives as a string extra. A GET
 * request built from it, plus the device location when one is known, fetches the collection JSON,
 * and Gson parses the response into currentCollection. A progress dialog blocks the screen until
 * the request succeeds or fails. On success the title, description, listing count and banner are
 * filled in, and up to three featured item images are bound, each of which opens the ad screen.
 */
package com.ralmeto.adoosapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.models.Collection;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectionsLandingActivity extends TrackedActivity {

    /**
     * Intent extra key; onCreate reads it with getStringExtra, so callers must pass the ID as a
     * numeric string.
     */
    public static String COLLECTION_ID = "collectionID";

    /**
     * Featured items of the loaded collection; null until the first successful response arrives.
     */
    private List<RalmetoItem> listItems;
    private Collection currentCollection;
    private int collectionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections_landing);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // parseInt throws NumberFormatException if the extra is absent or not an integer, and that
        // happens before any request is sent.
        collectionId = Integer.parseInt(getIntent().getStringExtra(COLLECTION_ID));
        getCollection();
    }

    private void getCollection(){
        String url_request = getPostListRequestUrl();
        Log.e("Post request Url", url_request);
        // The dialog is final so both anonymous listeners can cancel it; touches outside do not
        // dismiss it, so the screen stays blocked until a response or an error arrives.
        final ProgressDialog mConnectionProgressDialog = new ProgressDialog(CollectionsLandingActivity.this, R.style.Theme_MyDialog);
        mConnectionProgressDialog.setMessage("");
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);
        mConnectionProgressDialog.show();

        RequestBuilder request = new RequestBuilder(Request.Method.GET,
                url_request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers an org.json JSONObject, which is turned back into text
                        // and reparsed as a Gson tree so Gson can map it onto Collection.
                        JsonElement jelement = new JsonParser().parse(response.toString());
                        Gson gson = new Gson();
                        currentCollection = gson.fromJson(jelement, Collection.class);
                        // listItems must be set before loadFeaturedItems runs, because that method
                        // indexes into it.
                        listItems = currentCollection.getItemsFeatured();
                        loadCollectionData();
                        loadFeaturedItems();
                        // The dialog is cancelled only after the views have been filled.
                        mConnectionProgressDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog goes away; the views keep their layout defaults.
                mConnectionProgressDialog.cancel();
            }
        });
        request.enqueue();
    }

    private void loadFeaturedItems(){
        // Cases fall through so that up to three featured items are shown
        switch (listItems.size()){
            // Any size other than 0, 1 or 2 lands here, which means three or more items. For
            // example, with 5 items this binds indexes 2, 1 and 0, and items 3 and 4 are not
            // shown.
            default:
                setFeatureItem((ImageView) findViewById(R.id.collections_landing_featured3), listItems.get(2));
            // With exactly 2 items execution starts here, so featured3 is left untouched.
            case 2:
                setFeatureItem((ImageView) findViewById(R.id.collections_landing_featured2), listItems.get(1));
            case 1:
                setFeatureItem((ImageView) findViewById(R.id.collections_landing_featured1), listItems.get(0));
            case 0:
        }
    }

    /**
     * Loads the photo through the shared ImageLoader and makes the image open DisplayAdActivity,
     * passing the item's ID under the postId extra.
     */
    private void setFeatureItem(ImageView image, final RalmetoItem item){
        ImageLoader.getInstance().displayImage(item.getPhotoUrl(), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CollectionsLandingActivity.this, DisplayAdActivity.class);
                intent.putExtra("postId", item.getLongID());
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the header from currentCollection. The button counts getItems(), not the featured
     * list, so 12 items gives "12 Listings* ". The button and the whole landing layout share one
     * listener that opens CollectionsActivity with the numeric collectionId.
     */
    private void loadCollectionData(){
        ((TextView) findViewById(R.id.collections_landing_title)).setText(currentCollection.getName());
        setTitle(currentCollection.getName());
        ((TextView) findViewById(R.id.collections_landing_subtitle)).setText(currentCollection.getDescription());
        Button collectionsLandingButton = (Button) findViewById(R.id.collections_landing_button);
        collectionsLandingButton.setText(currentCollection.getItems().size() + " Listings* ");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CollectionsLandingActivity.this, CollectionsActivity.class);
                intent.putExtra(CollectionsActivity.COLLECTION_ID, collectionId);
                startActivity(intent);
            }
        };
        collectionsLandingButton.setOnClickListener(listener);
        findViewById(R.id.collections_landing_layout).setOnClickListener(listener);
        // The banner is loaded only for a non-empty URL; an empty value leaves the layout's
        // default image.
        if(!currentCollection.getPhotoBannerMobile().equals("")) {
            ImageView collectionBackground = (ImageView) findViewById(R.id.collections_landing_image);
            ImageLoader.getInstance().displayImage(currentCollection.getPhotoBannerMobile(), collectionBackground);
        }
    }

    /**
     * Starts from an empty parameter map and adds latitude and longitude only when
     * GeolocationManager has a current location; otherwise the collection URL is built with no
     * parameters.
     */
    protected String getPostListRequestUrl(){
        Map<String, String> params = new HashMap<>();
        if(GeolocationManager.INSTANCE.getActualLocation() != null) {
            params.put("latitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLatitude()));
            params.put("longitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLongitude()));
        }
        return RalmetoUrls.INSTANCE.loadParams(RalmetoUrls.INSTANCE.getCollectionsUrl(collectionId), params);
    }

    @Override
    public void onBackPressed() {
        // When this screen is the only one in its task, it just finishes instead of running the
        // default back handling.
        if(isTaskRoot()){
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        // Shows the up arrow, which onOptionsItemSelected routes to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
