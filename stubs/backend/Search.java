package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the backend stand-in: runs an Algolia search (its parameter string, as the Algolia
 * client builds it) over the search records of the stand-in's items, and answers in Algolia's
 * response shape. Understands query, restrictSearchableAttributes, filters (AND / OR / NOT,
 * parentheses, "attr op number", "attr:value", "attr:low TO high", dotted attributes),
 * numericFilters, facetFilters, aroundLatLng + aroundRadius, facets, page / hitsPerPage, and the
 * sort of the index names used by the app (..._price_asc, ..._price_desc, else newest first).
 */
public final class Search {

    private Search() {
    }

    static Map<String, String> parseParams(String params) {
        Map<String, String> map = new LinkedHashMap<>();
        if (params == null) return map;
        for (String pair : params.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject run(String indexName, String paramString, List<JsonObject> records) {
        Map<String, String> p = parseParams(paramString);
        String text = p.containsKey("query") ? p.get("query") : "";
        List<String> searchable = list(p.get("restrictSearchableAttributes"));
        if (searchable.isEmpty()) searchable = java.util.Arrays.asList("Title", "Description");
        double[] around = null;
        if (p.get("aroundLatLng") != null && !p.get("aroundLatLng").isEmpty()) {
            String[] ll = p.get("aroundLatLng").split(",");
            around = new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        }
        Double radius = p.get("aroundRadius") == null || "all".equals(p.get("aroundRadius"))
                ? null : Double.valueOf(p.get("aroundRadius"));
        Expr filter = p.get("filters") == null || p.get("filters").trim().isEmpty() ? null : new Parser(p.get("filters")).parse();
        List<Expr> extra = new ArrayList<>();
        for (String key : new String[]{"numericFilters", "facetFilters", "tagFilters"}) {
            for (String clause : list(p.get(key))) extra.add(new Parser(clause).parse());
        }

        final List<JsonObject> hits = new ArrayList<>();
        final Map<JsonObject, Double> distance = new HashMap<>();
        for (JsonObject record : records) {
            if (!matchesText(record, text, searchable)) continue;
            if (filter != null && !filter.test(record)) continue;
            boolean ok = true;
            for (Expr e : extra) ok &= e.test(record);
            if (!ok) continue;
            if (around != null) {
                JsonObject geo = record.getAsJsonObject("_geoloc");
                if (geo == null) continue;
                double d = meters(around[0], around[1], geo.get("lat").getAsDouble(), geo.get("lng").getAsDouble());
                if (radius != null && d > radius) continue;
                distance.put(record, d);
            }
            hits.add(record);
        }

        final String index = indexName == null ? "" : indexName;
        Comparator<JsonObject> order;
        if (index.endsWith("_price_asc")) {
            order = Comparator.comparingDouble(r -> r.get("PriceValue").getAsDouble());
        } else if (index.endsWith("_price_desc")) {
            order = Comparator.comparingDouble(r -> -r.get("PriceValue").getAsDouble());
        } else {
            order = Comparator.comparingLong((JsonObject r) -> -r.get("DateCreate").getAsLong())
                    .thenComparingLong(r -> -r.get("PostID").getAsLong());
        }
        Collections.sort(hits, order);

        JsonObject facets = new JsonObject();
        for (String facet : list(p.get("facets"))) {
            Map<String, Integer> counts = new TreeMap<>();
            for (JsonObject hit : hits) {
                for (JsonElement value : values(hit, facet)) {
                    if (value.isJsonPrimitive()) counts.merge(plain(value), 1, Integer::sum);
                }
            }
            JsonObject c = new JsonObject();
            for (Map.Entry<String, Integer> e : counts.entrySet()) c.addProperty(e.getKey(), e.getValue());
            facets.add(facet, c);
        }

        int perPage = p.get("hitsPerPage") == null ? 20 : Integer.parseInt(p.get("hitsPerPage"));
        int page = p.get("page") == null ? 0 : Math.max(0, Integer.parseInt(p.get("page")));
        JsonArray pageHits = new JsonArray();
        for (int i = page * perPage; i < Math.min(hits.size(), (page + 1) * perPage); i++) {
            JsonObject hit = hits.get(i).deepCopy();
            if (distance.containsKey(hits.get(i))) {
                JsonObject ranking = new JsonObject();
                ranking.addProperty("geoDistance", Math.round(distance.get(hits.get(i))));
                hit.add("_rankingInfo", ranking);
            }
            pageHits.add(hit);
        }
        JsonObject answer = new JsonObject();
        answer.add("hits", pageHits);
        answer.addProperty("nbHits", hits.size());
        answer.addProperty("page", page);
        answer.addProperty("nbPages", perPage == 0 ? 0 : (hits.size() + perPage - 1) / perPage);
        answer.addProperty("hitsPerPage", perPage);
        answer.add("facets", facets);
        answer.addProperty("query", text);
        answer.addProperty("params", paramString == null ? "" : paramString);
        answer.addProperty("index", index);
        return answer;
    }

    /** Every word of the text must start a word of one of the searchable attributes. */
    private static boolean matchesText(JsonObject record, String text, List<String> attributes) {
        StringBuilder haystack = new StringBuilder();
        for (String attribute : attributes) {
            for (JsonElement value : values(record, attribute)) {
                if (value.isJsonPrimitive()) haystack.append(' ').append(value.getAsString());
            }
        }
        String words = " " + haystack.toString().toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ");
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty() && !words.contains(" " + word)) return false;
        }
        return true;
    }

    public static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A list parameter: a JSON-like array ["a","b"] or a comma separated string. */
    private static List<String> list(String value) {
        List<String> list = new ArrayList<>();
        if (value == null || value.trim().isEmpty()) return list;
        String v = value.trim();
        if (v.startsWith("[")) v = v.substring(1, v.length() - 1);
        for (String part : v.split(",")) {
            String s = part.trim();
            if (s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2) s = s.substring(1, s.length() - 1);
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    /** The values of a (dotted) attribute; an array gives each of its elements. */
    private static List<JsonElement> values(JsonObject record, String attribute) {
        List<JsonElement> out = new ArrayList<>();
        JsonElement current = record;
        for (String part : attribute.split("\\.")) {
            if (current == null || !current.isJsonObject()) return out;
            current = current.getAsJsonObject().get(part);
        }
        if (current == null || current.isJsonNull()) return out;
        if (current.isJsonArray()) {
            for (JsonElement e : current.getAsJsonArray()) out.add(e);
        } else {
            out.add(current);
        }
        return out;
    }

    private static String plain(JsonElement value) {
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) return String.valueOf(p.getAsLong());
        return p.getAsString();
    }

    private interface Expr {
        boolean test(JsonObject record);
    }

    /** Recursive descent over Algolia's filter syntax. */
    private static final class Parser {
        private final List<String> tokens = new ArrayList<>();
        private int pos;

        Parser(String source) {
            int i = 0;
            while (i < source.length()) {
                char c = source.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(' || c == ')' || c == ':') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if ("<>=!".indexOf(c) >= 0) {
                    int j = i + 1;
                    if (j < source.length() && source.charAt(j) == '=') j++;
                    tokens.add(source.substring(i, j));
                    i = j;
                } else if (c == '"' || c == '\'') {
                    int j = source.indexOf(c, i + 1);
                    if (j < 0) j = source.length();
                    tokens.add("\u0000" + source.substring(i + 1, j));
                    i = j + 1;
                } else {
                    int j = i;
                    while (j < source.length() && !Character.isWhitespace(source.charAt(j))
                            && "()<>=!:\"'".indexOf(source.charAt(j)) < 0) j++;
                    tokens.add(source.substring(i, j));
                    i = j;
                }
            }
        }

        Expr parse() {
            Expr e = or();
            if (pos != tokens.size()) throw new IllegalArgumentException("filters: unexpected " + tokens.get(pos));
            return e;
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private String next() {
            if (pos >= tokens.size()) throw new IllegalArgumentException("filters: unexpected end");
            return tokens.get(pos++);
        }

        private Expr or() {
            Expr left = and();
            while ("OR".equals(peek())) {
                next();
                final Expr l = left, r = and();
                left = rec -> l.test(rec) || r.test(rec);
            }
            return left;
        }

        private Expr and() {
            Expr left = unary();
            while ("AND".equals(peek())) {
                next();
                final Expr l = left, r = unary();
                left = rec -> l.test(rec) && r.test(rec);
            }
            return left;
        }

        private Expr unary() {
            if ("NOT".equals(peek())) {
                next();
                final Expr e = unary();
                return rec -> !e.test(rec);
            }
            if ("(".equals(peek())) {
                next();
                Expr e = or();
                if (!")".equals(next())) throw new IllegalArgumentException("filters: ) expected");
                return e;
            }
            String attribute = next();
            boolean negate = attribute.startsWith("-");
            if (negate) attribute = attribute.substring(1);
            final String attr = attribute;
            String op = next();
            Expr e;
            if (":".equals(op)) {
                final String value = word(next());
                if ("TO".equals(peek())) {
                    next();
                    final double low = Double.parseDouble(value), high = Double.parseDouble(word(next()));
                    e = rec -> anyNumber(rec, attr, d -> d >= low && d <= high);
                } else {
                    e = rec -> {
                        for (JsonElement v : values(rec, attr)) {
                            if (v.isJsonPrimitive() && (plain(v).equalsIgnoreCase(value) || v.getAsString().equalsIgnoreCase(value))) return true;
                        }
                        return false;
                    };
                }
            } else {
                final double number = Double.parseDouble(word(next()));
                switch (op) {
                    case "=": e = rec -> anyNumber(rec, attr, d -> d == number); break;
                    case "!=": e = rec -> !anyNumber(rec, attr, d -> d == number); break;
                    case "<": e = rec -> anyNumber(rec, attr, d -> d < number); break;
                    case "<=": e = rec -> anyNumber(rec, attr, d -> d <= number); break;
                    case ">": e = rec -> anyNumber(rec, attr, d -> d > number); break;
                    case ">=": e = rec -> anyNumber(rec, attr, d -> d >= number); break;
                    default: throw new IllegalArgumentException("filters: operator " + op);
                }
            }
            final Expr plainExpr = e;
            return negate ? rec -> !plainExpr.test(rec) : plainExpr;
        }

        private static String word(String token) {
            return token.startsWith("\u0000") ? token.substring(1) : token;
        }

        private interface DoubleTest {
            boolean test(double d);
        }

        private static boolean anyNumber(JsonObject rec, String attr, DoubleTest test) {
            for (JsonElement v : values(rec, attr)) {
                if (!v.isJsonPrimitive()) continue;
                try {
                    if (test.test(Double.parseDouble(v.getAsString()))) return true;
                } catch (NumberFormatException ignored) {
                }
            }
            return false;
        }
    }
}
