/*
 * Copies the registered tests once, in onCreate, into a list whose positions match the adapter
 * rows, so a tap on row n edits tests.get(n). refresh rebuilds every row's text from the tests.
 * Picking an alternative in the dialog writes it into the test and then refreshes.
 */
package com.ralmeto.adoosapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.ABTestingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen: lists the running A/B tests with their chosen alternative; a tap on a test lets
 * the developer pick another alternative for it (for this run of the app).
 */
public class DebugABTestsActivity extends TrackedActivity {
    /**
     * A snapshot taken in onCreate, in the map's iteration order; tests registered later do not
     * appear.
     */
    private final List<ABTestingManager.ABTest> tests = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Before ABTestingManager is initialized there are no tests to list.
        if (ABTestingManager.getTests() != null) {
            tests.addAll(ABTestingManager.getTests().values());
        }
        // The adapter is backed by its own ArrayList, because clear() and add() throw on an
        // adapter built from a fixed-size array.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.simple_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseAlternative(tests.get(position));
            }
        });
        refresh();
    }

    private void refresh() {
        adapter.clear();
        for (ABTestingManager.ABTest test : tests) {
            // A row reads, for example, "Admob: top_ad", or "Admob: -" when no alternative is
            // selected.
            adapter.add(test.getName() + ": " + (test.getSelectedAlternative() != null ? test.getSelectedAlternative().getName() : "-"));
        }
    }

    private void chooseAlternative(final ABTestingManager.ABTest test) {
        final List<ABTestingManager.ABAlternative> alternatives = test.getAlternatives();
        // The names keep the order of the alternatives, so the dialog's "which" indexes both.
        String[] names = new String[alternatives.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = alternatives.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(test.getName())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is written into the shared test object; refresh then redraws
                        // the rows so the new name shows.
                        test.setSelectedAlternative(alternatives.get(which));
                        refresh();
                    }
                })
                .show();
    }
}
