/*
 * Answers Android Geocoder lookups in Robolectric tests from a JSON array of places, each with a
 * description, lat, lng and country, read from stubs/backend/places.json. A name lookup returns
 * the places whose description contains the query. A point lookup returns the one place nearest
 * the point. Both build their results through address(). The file is parsed on the first lookup
 * and kept in a static field, and its path is resolved against the test run's working directory.
 */
package com.ralmeto.adoosapp;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Search;

/**
 * The host's device geocoder (robolectric.properties), which Robolectric leaves empty: it answers from the
 * backend stand-in's place data (stubs/backend/places.json, "City[, Area], Country").
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    /**
     * Parsed places: null until the first places() call fills it, and shared by every shadowed
     * Geocoder.
     */
    private static List<JsonObject> places;

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        for (JsonObject place : places()) {
            // The match is a case-insensitive substring test under Locale.ROOT, so a query of
            // "mad" matches "Madrid, Spain". An empty query matches every place. Places found
            // after maxResults is reached are skipped, so a maxResults of 0 gives an empty list.
            if (found.size() < maxResults && place.get("description").getAsString().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(address(place, place.get("lat").getAsDouble(), place.get("lng").getAsDouble()));
            }
        }
        return found;
    }

    /** The address of the nearest place (as the backend stand-in's geocoding service finds it), at the given point. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Collections.min throws on an empty list, hence the guard; any maxResults of 1 or more
        // still yields a single address.
        if (places().isEmpty() || maxResults < 1) return Collections.<Address>emptyList();
        JsonObject nearest = Collections.min(places(), Comparator.comparingDouble(
                (JsonObject place) -> Search.meters(latitude, longitude, place.get("lat").getAsDouble(), place.get("lng").getAsDouble())));
        // The returned address names the nearest place but carries the queried coordinates, not
        // the place's own.
        return Collections.singletonList(address(nearest, latitude, longitude));
    }

    /** The place data, read once. */
    private static synchronized List<JsonObject> places() throws IOException {
        if (places == null) {
            places = new ArrayList<>();
            for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend/places.json")), StandardCharsets.UTF_8)).getAsJsonArray()) {
                places.add(e.getAsJsonObject());
            }
        }
        return places;
    }

    private static Address address(JsonObject place, double latitude, double longitude) {
        // Splits "City, Area, Country" on ", ". With three parts the middle one becomes the admin
        // area, and with two parts the admin area stays unset. The last part is always the country
        // name, and the first is both feature name and locality.
        String[] parts = place.get("description").getAsString().split(", ");
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(parts[0]);
        address.setLocality(parts[0]);
        if (parts.length > 2) address.setAdminArea(parts[1]);
        address.setCountryName(parts[parts.length - 1]);
        address.setCountryCode(place.get("country").getAsString());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
