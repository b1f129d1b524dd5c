/*
 * Shows two number pickers over the attribute's range labels and returns the chosen bounds as one
 * range value. onCreate reads the attribute from the intent extra and fills both pickers with the
 * same labels, with "from" on the first label and "to" on the last. Tapping the OK menu item runs
 * setFilterResult, which parses the two selected labels into a range and finishes with it as the
 * result.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.VerticalAttribute;
import com.ralmeto.adoosapp.models.VerticalValue;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Clase que muestra el selector de un atributo con tipo de filtro range.
 */
public class VerticalRangeSelectorActivity extends TrackedActivity {

    /**
     * Intent extra key under which the caller must put the serializable attribute; it must be
     * present, since onCreate calls methods on it at once.
     */
    public static final String VERTICAL_ATTRIBUTE = "vertical_attribute";

    private NumberPicker picker1;
    private NumberPicker picker2;

    private VerticalAttribute verticalAttribute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verticals_range);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Obtenemos del extra el objeto attributo
        verticalAttribute = (VerticalAttribute) getIntent().getSerializableExtra(VERTICAL_ATTRIBUTE);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(verticalAttribute.getLocale());

        // Picker indices run from 0 to length-1, so each index maps to one label. With labels
        // {"0","100","500"} the from picker starts on "0" (index 0) and the to picker on "500"
        // (index 2). Wrapping is off, so scrolling stops at both ends.
        String[] spinnerValues = verticalAttribute.getRangeValuesString();
        picker1 = (NumberPicker) findViewById(R.id.picker_from);
        picker1.setMinValue(0);
        picker1.setMaxValue(spinnerValues.length-1);
        picker1.setValue(0);
        picker1.setWrapSelectorWheel(false);
        picker1.setDisplayedValues(spinnerValues);

        picker2 = (NumberPicker) findViewById(R.id.picker_to);
        picker2.setMinValue(0);
        picker2.setMaxValue(spinnerValues.length-1);
        picker2.setValue(spinnerValues.length-1);
        picker2.setWrapSelectorWheel(false);
        picker2.setDisplayedValues(spinnerValues);

    }

    /**
     * Devuelve como resultado el rango formado por los valores seleccionados en los dos NumberPicker.
     */
    private void setFilterResult() {
        Intent intent = new Intent();
        // Each selected index is mapped back to its label and parsed as an int, so every label
        // must be an integer string; with from on "100" and to on "500" this builds Range(100,
        // 500).
        VerticalValue.Range range = new VerticalValue.Range(Integer.parseInt(picker1.getDisplayedValues()[picker1.getValue()]), Integer.parseInt(picker2.getDisplayedValues()[picker2.getValue()]));
        // The range goes into a one-element list under the list selector's multi-value key, so the
        // caller reads it the same way as a set of checked values.
        intent.putExtra(VerticalSelectorActivity.VERTICAL_VALUES_RESULT, new ArrayList<>(Arrays.asList(range)));
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vertical_filters_menu, menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean seleccion = true;
        switch (item.getItemId()) {
            // The up arrow acts like back and sets no result.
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
