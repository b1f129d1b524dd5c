/*
 * A test screen that lists every vertical attribute from TaxonomiesManager and opens the matching
 * selector when a row is tapped. The FILTER boolean extra picks filter or selector mode and is
 * passed to the adapter, whose openSelector chooses the screen from that mode and the attribute's
 * filter type or type. Selectors are started with plain startActivity, so the results they set are
 * not delivered back to this list.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.VerticalSelectorDialog;
import com.ralmeto.adoosapp.models.VerticalAttribute;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import java.util.List;

/**
 * Clase para testear el listado de la creación de atributos.
 */
public class VerticalTestListActivity extends TrackedActivity {

    public static final String SELECTOR = "selector";
    public static final String FILTER = "filter";
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verticals_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Verticals List");

        listView = (ListView) findViewById(R.id.verticals_listview);

        // The adapter keeps this list reference and reads it on each getCount and getView call.
        listView.setAdapter(new VerticalsTestAdapter(this, TaxonomiesManager.INSTANCE.getVerticalAttributes(), getSupportFragmentManager(), getIntent().getBooleanExtra(FILTER, false)));

    }

    /**
     * Clase que define el listado de atributos.
     */
    private static class VerticalsTestAdapter extends BaseAdapter {
        private final Context context;
        /**
         * True opens filter-style selectors, false opens value selectors.
         */
        private boolean filter = false;
        private final List<VerticalAttribute> list;
        private FragmentManager fragmentManager;

        public VerticalsTestAdapter(Context context, List<VerticalAttribute> list, FragmentManager fragmentManager, boolean filter) {
            this.context = context;
            this.list = list;
            this.fragmentManager = fragmentManager;
            this.filter = filter;

        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public VerticalAttribute getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Rows are recycled: a row is inflated only when none is passed in, and then its text
            // and listener are reset for the current position.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.text_row, null);
            }

            ((TextView) view.findViewById(R.id.row_textview)).setText(list.get(position).getLocale());

            // A fresh listener is set on every bind so that a recycled row opens the attribute at
            // its new position, not at the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSelector(getItem(position));
                }
            });

            return view;
        }

        /**
         * Dependiendo de si el listado es de tipo "selector" o "filter" se abre un tipo de selector u otro,
         * basandonos en el tipo del atributo.
         */
        private void openSelector(VerticalAttribute attribute) {
            if (filter) {
                // In filter mode a "range" filter type opens the two-picker range screen. Any
                // other filter type opens the selector dialog through the fragment manager, tagged
                // with the dialog's class name.
                if (attribute.getTypeFilter().equals("range")) {
                    Intent intent = new Intent(context, VerticalRangeSelectorActivity.class);
                    intent.putExtra(VerticalRangeSelectorActivity.VERTICAL_ATTRIBUTE, attribute);
                    context.startActivity(intent);
                } else {
                    VerticalSelectorDialog dialog = new VerticalSelectorDialog();
                    dialog.setAttribute(attribute);
                    dialog.show(fragmentManager, dialog.getClass().getName());
                }
            } else {
                // In selector mode the "numeric" and "free-text" types get the text input screen.
                // All other types get the value list, started without SELECTOR_FILTER, so it runs
                // in select mode.
                if (attribute.getType().equals("numeric") || attribute.getType().equals("free-text")) {
                    Intent intent = new Intent(context, VerticalSelectorInputActivity.class);
                    intent.putExtra(VerticalSelectorInputActivity.VERTICAL_ATTRIBUTE, attribute);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VerticalSelectorActivity.class);
                    intent.putExtra(VerticalSelectorActivity.VERTICAL_ATTRIBUTE, attribute);
                    context.startActivity(intent);
                }
            }
        }
    }

}
