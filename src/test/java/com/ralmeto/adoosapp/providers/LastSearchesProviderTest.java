/*
 * Seeds the stored search history in preferences, queries LastSearchesProvider through its content
 * URI and collects the text column of each row. The test fixes how raw history entries become
 * search suggestions.
 */
package com.ralmeto.adoosapp.providers;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.ralmeto.adoosapp.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastSearchesProviderTest {

    /** Rule: suggestions are the five newest distinct keywords; category-only searches give none. */
    @Test
    public void suggestsFiveNewestDistinctKeywords() {
        // Walking back from the end: the empty query and the category-only entry are skipped,
        // which leaves f, e, d, c and then the newer "a" at index 2. That makes five, so "b" and
        // the older "a" are left out.
        PreferencesManager.INSTANCE.edit().putString("lastSearches", "[{\"query\":\"a\"},{\"query\":\"b\"},"
                + "{\"query\":\"a\"},{\"query\":\"c\"},{\"taxonomyID\":\"13\"},{\"query\":\"d\"},{\"query\":\"e\"},"
                + "{\"query\":\"f\"},{\"query\":\"\"}]").commit();
        List<String> shown = new ArrayList<>();
        try (Cursor c = Robolectric.setupContentProvider(LastSearchesProvider.class)
                .query(Uri.parse("content://suggestions/search_suggest_query"), null, null, null, null)) {
            while (c.moveToNext()) shown.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        // The expected list is newest first and holds no duplicates.
        assertEquals(Arrays.asList("f", "e", "d", "c", "a"), shown);
    }
}
