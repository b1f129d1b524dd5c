/*
 * Turns the stored search history into search suggestions. query reads the JSON list of maps saved
 * under "lastSearches" in the shared preferences and walks it from the last element to the first.
 * It keeps up to five distinct, non-empty "query" values in a three-column cursor for
 * SearchManager. onCreate always succeeds, and the write, delete and type methods do nothing,
 * returning null or 0.
 */
package com.ralmeto.adoosapp.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LastSearchesProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        final MatrixCursor c = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA });

        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds maps of strings rather than
        // raw objects; an empty preference falls back to "[]" and gives an empty list.
        Type type = new TypeToken<List<Map<String, String>>>(){}.getType();
        List<Map<String,String>> lastSearches = gson.fromJson(
                PreferencesManager.INSTANCE.read().getString("lastSearches", "[]"),
                type);

        int id = 0;
        HashSet<String> usedKeywords = new HashSet<>();
        // Walking backwards lists the last-stored searches first. For example, queries [a, b, a,
        // c] give the rows c, a, b, and the earlier duplicate "a" is skipped.
        for (int i = lastSearches.size()-1; i >= 0; --i) {
            String keyword = lastSearches.get(i).get("query");
            if (!TextUtils.isEmpty(keyword) && usedKeywords.contains(keyword) == false) {
                // The keyword fills both the shown text and the intent data. The id only rises
                // when a row is added, so ids stay 0..n-1 with no gaps.
                c.addRow(new Object[] { id++, keyword, keyword });
                usedKeywords.add(keyword);
            }
            // This is checked after each element, so the loop stops as soon as five distinct
            // keywords are in the cursor.
            if (usedKeywords.size() == 5) {
                break;
            }
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
