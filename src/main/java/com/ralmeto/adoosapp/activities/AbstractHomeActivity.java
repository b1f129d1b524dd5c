/*
 * Declares what a home screen host must expose to home-state code: its views, toolbar and menu, a
 * stack of past search parameter maps, the current query and stored parameters, title text,
 * arguments and the items fragment, plus calls to start a search and to reset view translation.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.ralmeto.adoosapp.fragments.AlgoliaItemsFragment;
import com.ralmeto.adoosapp.homestates.HomeState;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public interface AbstractHomeActivity {
    Context getContext();

    View getPresearchLayout();

    /**
     * Because this is a Stack, the most recently pushed parameter map is the one that peek or pop
     * returns.
     */
    Stack<HashMap<String, String>> getSearchHistory();

    SearchView getSearchView();

    Toolbar getToolbar();

    View getFacetsLayout();

    Menu getMenu();

    HomeState getHomeState();

    void setListening(boolean isWidgetActive);

    String getQuery();

    void setQuery(String query);

    Map<String, String> getSearchParams();

    void storeSearchParams(HashMap<String, String> params);

    ActionBar getSupportActionBar();

    void setTitle(CharSequence title);

    void setSubtitle(CharSequence subtitle);

    Bundle getArguments();

    void setArguments(Bundle arguments);

    AlgoliaItemsFragment getItemsFragment();

    void setItemsFragment(AlgoliaItemsFragment item);

    void startSearch(Map<String, String> params, boolean preserveFacets, boolean preserveHitCount);

    void resetViewsTranslation();
}
