// Stand-in for the Algolia client's com.algolia.search.saas.AbstractQuery: keeps the search
// parameters and builds Algolia's URL-encoded parameter string (arrays as JSON arrays).
package com.algolia.search.saas;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractQuery {
    public static class LatLng {
        public final double lat;
        public final double lng;

        public LatLng(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    private final Map<String, String> parameters = new LinkedHashMap<>();

    /** Sets a parameter; null removes it. */
    protected AbstractQuery set(String name, Object value) {
        if (value == null) parameters.remove(name);
        else parameters.put(name, value.toString());
        return this;
    }

    protected String get(String name) {
        return parameters.get(name);
    }

    protected static String array(String... values) {
        return values == null ? null : new JSONArray(Arrays.asList(values)).toString();
    }

    /** The parameters as "name=value&..." with names and values URL-encoded. */
    public String build() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
