/*
 * Posts three items to the test backend and then reads them in the two forms the app uses: as
 * search hits parsed into AlgoliaItem, and as a single backend item parsed into RalmetoItem. It
 * checks price formatting per currency, the zero-price text, vertical field tags, the relative
 * date and the item page link.
 */
package com.ralmeto.adoosapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Items as the lists (search hits) and the item page (backend item JSON) read them. */
@RunWith(RobolectricTestRunner.class)
public class ItemTest {

    @Test
    public void searchHitsAndItemPageShowPriceDateAndVerticalFields() throws Exception {
        AppTestSupport.BackendClient http = new AppTestSupport.BackendClient(AppTestSupport.startBackend().getBaseUrl());
        http.call("POST", "users/login", "{\"facebookID\":\"fb-seller\",\"facebookToken\":\"t\",\"name\":\"Sam\"}");
        // The id returned for the first posted item, the car with year and brand fields, is kept
        // so that its item page can be fetched below.
        String bikeId = new JsonParser().parse(http.call("POST", "items", "{\"title\":\"Red Car\",\"price\":\"12000\","
                + "\"currency\":\"EUR\",\"taxonomyID\":\"2\",\"fields\":{\"year\":2005,\"brand\":\"Ford\"}}"))
                .getAsJsonObject().get("id").getAsString();
        http.call("POST", "items", "{\"title\":\"Vase\",\"price\":\"19.5\",\"currency\":\"USD\",\"taxonomyID\":\"23\"}");
        http.call("POST", "items", "{\"title\":\"Old Sofa\",\"price\":\"0\",\"currency\":\"EUR\",\"taxonomyID\":\"23\","
                + "\"fields\":{\"field2\":\"blue\"}}");

        // The listing reads the hits as AlgoliaItemsFragment does.
        JsonObject result = new JsonParser().parse(http.call("GET", "1/indexes/ads?query=", null)).getAsJsonObject();
        // The hits come back newest first, so index 0 is the sofa posted last, index 1 the vase
        // and index 2 the car posted first.
        List<AlgoliaItem> hits = new Gson().fromJson(result.getAsJsonArray("hits"), new TypeToken<List<AlgoliaItem>>() {}.getType());
        AlgoliaItem sofa = hits.get(0);
        AlgoliaItem car = hits.get(2);
        // A price of "19.5" in USD is shown with its symbol and two decimals as "$19.50".
        assertEquals("$19.50", hits.get(1).getFormattedPrice());
        // A price of "0" is not shown as a number; it is replaced by the app's string resource.
        assertEquals(RalmetoApplication.getContext().getString(R.string.MILUEZ), sofa.getFormattedPrice());
        assertFalse(sofa.hasVerticalFields()); // its category has no vertical fields
        // A price of "12000" in EUR is shown with its symbol and a thousands separator as
        // "€12,000".
        assertEquals("€12,000", car.getFormattedPrice());
        assertTrue(car.hasVerticalFields());
        assertEquals(Arrays.asList("Year: 2005", "Brand: Ford"), car.getShowVerticalsFieldsTags());
        // The item was just created, so its date falls in the newest bucket, "moments ago".
        assertEquals("moments ago", car.getFormattedDate());

        // The item page reads the backend's item as DisplayAdActivity does.
        RalmetoItem page = new Gson().fromJson(new JsonParser().parse(http.call("GET", "items/" + bikeId, null)), RalmetoItem.class);
        assertEquals(Arrays.asList("Year: 2005", "Brand: Ford"), page.getShowVerticalsFieldsTags());
        assertEquals("moments ago", page.getFormattedDate());
        // The page link combines the short id from the search hit with a slug made from the title
        // "Red Car".
        assertEquals("https://www.shop.example/item/" + car.getShortID() + "/red-car", page.getPostUrl());
    }
}
