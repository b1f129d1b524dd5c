/*
 * Deprecated activity that adds no behaviour to TrackedActivity; it holds only the bundle keys
 * performSearch uses when launching it.
 */
package com.ralmeto.adoosapp.activities;

@Deprecated
public class SavedSearchActivity extends TrackedActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "SavedSearchActivity";

    public static final String SEARCH_PARAMS = "searchParams";
    public static final String FLAG_SEARCH_IS_SAVED = "searchIsSaved";
    public static final String SAVED_SEARCHES = "savedSearches";
    public static final String SEARCH_ID = "searchId";
}
