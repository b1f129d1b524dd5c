/*
 * Keeps a persistent score for each category returned by getRootTaxonomy, fed by tracking calls
 * that may name any category in the tree. Each call adds points to that root's score and
 * increments a call counter. It then writes both to preferences, as JSON and an int, and on some
 * calls pushes the current top five categories to Leanplum as user attributes. The map and counter
 * are restored from preferences when an instance is built, and getInstance creates one lazily and
 * returns it afterwards.
 */
package com.ralmeto.adoosapp.utils;

import android.util.Log;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leanplum.Leanplum;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TopUserCategoriesManager {
    /**
     * Preferences key for the call counter; the ranking JSON is stored under TAG instead.
     */
    public static final String CONTADOR_TRACKINGS = "ContadorTrackings";
    private static TopUserCategoriesManager _instance;

    public static TopUserCategoriesManager getInstance() {
        if (_instance == null) {
            _instance = new TopUserCategoriesManager();
        }
        return _instance;
    }

    /**
     * Keys are root category ids and values are summed points.
     */
    private Map<Integer, Integer> categoriesRanking = new ConcurrentHashMap<>();

    private static final String TAG = "TopUserCategories";
    private int contTracks;

    public TopUserCategoriesManager() {
        categoriesRanking = loadMapFromPreferences();
        contTracks = loadTracksFromPreferences();
        logMap();
    }

    private int loadTracksFromPreferences() {
        // Gives 0 when the counter has never been saved.
        return PreferencesManager.INSTANCE.read().getInt(CONTADOR_TRACKINGS, 0);
    }

    public void trackCategory(Taxonomy taxonomy) {
        trackCategory(taxonomy, 1);
    }

    public void trackCategory(Taxonomy taxonomy, int points) {
        if (taxonomy == null) {
            return;
        }
        // Counts calls, not points, and only for non-null categories: a call worth 3 points still
        // adds 1 here.
        contTracks++;
        Log.d(TAG, "trackCategory " + taxonomy.getID() + " points: " + points);
        // Points go to the node returned by getRootTaxonomy: if that is id 7 with score 3,
        // tracking any descendant with 2 points makes entry 7 equal 5.
        Taxonomy rootTaxonomy = taxonomy.getRootTaxonomy();
        int rootTaxonomyId = rootTaxonomy.getID();
        // A missing key counts as 0, so the first track of a root stores exactly its points.
        int previousCount = categoriesRanking.containsKey(rootTaxonomyId) ? categoriesRanking.get(rootTaxonomyId) : 0;
        categoriesRanking.put(rootTaxonomyId, previousCount + points);
        // Preferences are written on every call, and saveToLeanplum then decides from the
        // already-incremented counter whether to push.
        saveToPreferences();
        saveToLeanplum();
        logMap();
    }

    public void trackCategory(int taxonomyId) {
        trackCategory(taxonomyId, 1);
    }

    public void trackCategory(int taxonomyId, int points) {
        // findTaxonomy gives null for an unknown id, and the other overload then returns without
        // counting anything.
        Taxonomy category = TaxonomiesManager.INSTANCE.findTaxonomy(taxonomyId);
        trackCategory(category, points);
    }

    private void saveToPreferences() {
        // Gson writes the Integer keys as JSON strings, e.g. {"7":5}, and loading reads them back
        // as Integer keys.
        String stringMapifiedCategoryMap = new Gson().toJson(categoriesRanking);
        PreferencesManager.INSTANCE.edit()
                .putString(TAG, stringMapifiedCategoryMap)
                .putInt(CONTADOR_TRACKINGS, contTracks)
                .apply();
    }

    private Map<Integer, Integer> loadMapFromPreferences() {
        // The empty-object default yields an empty map when nothing has been stored yet.
        String jsonPreferencesStoredData = PreferencesManager.INSTANCE.read().getString(TAG, "{}");
        Type typeOfSrc = new TypeToken<HashMap<Integer, Integer>>() {
        }.getType();
        return new Gson().fromJson(jsonPreferencesStoredData, typeOfSrc);
    }

    private void logMap() {
        Map sortedMap = MapUtil.sortByValue(categoriesRanking);
        Log.d(TAG, Arrays.toString(sortedMap.entrySet().toArray()));
    }

    public String getPrettyStringTop5() {
        StringBuilder result = new StringBuilder();
        List<Map.Entry<Integer, Integer>> top5 = getTop5();
        for (Map.Entry<Integer, Integer> entry : top5) {
            // getName() is passed to getString, so it holds a string resource id; each line reads
            // like "name: score".
            result.append(RalmetoApplication.getContext().getString(TaxonomiesManager.INSTANCE.findTaxonomy(entry.getKey())
                    .getName()));
            result.append(": ");
            result.append(entry.getValue());
            result.append('\n');
        }
        return result.toString();
    }

    public List<Map.Entry<Integer, Integer>> getTop5() {
        Map<Integer, Integer> sortedMap = MapUtil.sortByValue(categoriesRanking);
        // Copying the entries into a list allows slicing; the result holds at most five entries,
        // and fewer when fewer roots have scores.
        List<Map.Entry<Integer, Integer>> sortedMapEntrySet = new ArrayList(sortedMap.entrySet());
        return sortedMapEntrySet.subList(0, Math.min(sortedMapEntrySet.size(), 5));
    }

    private void saveToLeanplum() {
        if (shouldSaveToLeanplum()) {
            Map<String, Object> leanplumAttributes = new HashMap<>();
            int topCategory = 0;
            List<Map.Entry<Integer, Integer>> top5 = getTop5();
            // Attributes are numbered from 1 in sorted order: TopCategory1Id and TopCategory1Name,
            // then TopCategory2Id and TopCategory2Name, up to 5.
            for (Map.Entry<Integer, Integer> entry : top5) {
                topCategory++;
                leanplumAttributes.put("TopCategory" + topCategory + "Id", entry.getKey());
                leanplumAttributes.put("TopCategory" + topCategory + "Name",
                        RalmetoApplication.getContext().getString(TaxonomiesManager.INSTANCE.findTaxonomy(
                                entry.getKey()).getName()));
            }
            Leanplum.setUserAttributes(leanplumAttributes);
            Log.d(TAG, "Leanplum attributes: " + leanplumAttributes.toString());
        }
    }

    private boolean shouldSaveToLeanplum() {
        Log.d(TAG, "Tracking amount: " + contTracks);
        // True for counter values 1 to 4, then for every multiple of 4: calls 1, 2, 3, 4, 8 and 12
        // push, while call 6 does not, since 6 % 4 is 2.
        if (contTracks < 5 || contTracks % 4 == 0) {
            Log.d(TAG, "Should save to Leanplum");
            return true;
        }
        Log.d(TAG, "Should not save to Leanplum");
        return false;
    }

    /**
     * Sums the scores of all roots; for {7:5, 3:2} the total is 7.
     */
    private int getTotalPoints() {
        int total = 0;
        for (Map.Entry<Integer, Integer> entry : categoriesRanking.entrySet()) {
            total += entry.getValue();
        }
        Log.d(TAG, "Total Points: " + total);
        return total;
    }
}
