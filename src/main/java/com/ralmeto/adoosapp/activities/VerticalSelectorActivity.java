/*
 * Lists an attribute's values and returns what the user picks, in one of two modes chosen by the
 * SELECTOR_FILTER boolean extra. In select mode a tap returns that single value at once under
 * VERTICAL_VALUE_RESULT. In filter mode taps toggle a selected flag on each row holder, and the OK
 * menu item collects every checked value into a list under VERTICAL_VALUES_RESULT. The mode also
 * decides which menu onCreateOptionsMenu inflates.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.VerticalsAdapter;
import com.ralmeto.adoosapp.models.VerticalAttribute;
import com.ralmeto.adoosapp.models.VerticalValue;

import java.util.ArrayList;

/**
 * Actividad que muestra el listado de valores de un atributo.
 * Se usa de dos modos diferentes:
 * <ul>
 * <li>Primero en modo "select" de vertical (extra selector_filter = false)</li>
 * <li>Segundo como "filtro" de vertical (extra selector_filter = true)</li>
 * </ul>
 */
public class VerticalSelectorActivity extends TrackedActivity {

    /**
     * This key's text differs from the keys used by the range and input activities, so callers
     * must use this class's constant when starting it.
     */
    public static final String VERTICAL_ATTRIBUTE = "vertical attribute";
    public static final String SELECTOR_FILTER = "selector_filter";
    /**
     * Key for a single VerticalValue returned in select mode; the text input activity returns
     * under the same key.
     */
    public static final String VERTICAL_VALUE_RESULT = "vertical_value_result";
    /**
     * Key for an ArrayList of values returned in filter mode; the range activity returns its
     * one-range list under the same key.
     */
    public static final String VERTICAL_VALUES_RESULT = "vertical_values_result";

    public static final String SELECTOR = "selector";
    public static final String FILTER = "filter";

    private VerticalsAdapter adapter;
    private ListView listView;
    private VerticalAttribute verticalAttribute;

    /**
     * Stays in select mode when the extra is absent.
     */
    private boolean isFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verticals_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Obtenemos del extra el objeto attributo
        verticalAttribute = (VerticalAttribute) getIntent().getSerializableExtra(VERTICAL_ATTRIBUTE);
        isFilter = getIntent().getBooleanExtra(SELECTOR_FILTER, false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(verticalAttribute.getLocale());

        //Obtenemos la lista y el adaptador
        listView = (ListView) findViewById(R.id.verticals_listview);
        // The adapter wraps the attribute's value holders, and those same holder objects carry the
        // selected flags that setFilterResult later reads.
        adapter = new VerticalsAdapter(this, verticalAttribute.getValuesHolder());
        listView.setAdapter(adapter);

        //Seleccionamos el valor de la lista y lo devolvemos a la actividad que nos llamó
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The holder's flag is flipped in place, and notifyDataSetChanged redraws the rows
                // so the new checked state shows.
                if (isFilter) { //Si es un filtro tenemos que seleccionar/desseleccionar
                    ((VerticalValue.Holder) listView.getItemAtPosition(position)).setSelected(!((VerticalValue.Holder) listView.getItemAtPosition(position)).isSelected());
                    adapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(VERTICAL_VALUE_RESULT, ((VerticalValue.Holder) listView.getItemAtPosition(position)).getValue());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    /**
     * Devuelve como resultado la lista de valores actualmente seleccionados en el listado.
     */
    private void setFilterResult() {
        // Keeps the adapter's order; if nothing is checked, an empty list is still returned with
        // RESULT_OK.
        ArrayList<VerticalValue> values = new ArrayList<>();
        for (VerticalValue.Holder selected : adapter.getValues()) {
            if (selected.isSelected())
                values.add(selected.getValue());
        }

        Intent intent = new Intent();
        intent.putExtra(VERTICAL_VALUES_RESULT, values);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Filter mode gets the filters menu, whose OK item is routed to setFilterResult in
        // onOptionsItemSelected.
        if (!isFilter) {
            getMenuInflater().inflate(R.menu.simple_menu, menu);
        } else
            getMenuInflater().inflate(R.menu.vertical_filters_menu, menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean seleccion = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_ok:
                setFilterResult();
                break;
            default:
                seleccion = super.onOptionsItemSelected(item);
                break;
        }
        return seleccion;
    }
}
