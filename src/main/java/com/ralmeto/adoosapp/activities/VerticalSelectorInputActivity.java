/*
 * Lets the user type a value for a free-text or numeric attribute and returns it to the caller.
 * The attribute extra only sets the toolbar title. The done button wraps whatever was typed in a
 * new VerticalValue and finishes with RESULT_OK.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.VerticalAttribute;
import com.ralmeto.adoosapp.models.VerticalValue;

/**
 * Clase que se muestra cuando el atributo es de tipo free-text o numeric y el usuario tiene que introducir
 * el texto.
 */
public class VerticalSelectorInputActivity extends TrackedActivity {
    public static final String VERTICAL_ATTRIBUTE = "attribute";
    public static final String SELECTOR_FILTER = "selector_filter";

    private VerticalAttribute verticalAttribute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_selector_input);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The extra must be present under this class's own key "attribute", because getLocale is
        // called on it at once.
        verticalAttribute = (VerticalAttribute) getIntent().getSerializableExtra(VERTICAL_ATTRIBUTE);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(verticalAttribute.getLocale());
        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                String inputText = ((EditText) findViewById(R.id.user_input)).getText().toString();
                // Built with the fixed "custom", empty string and 0 arguments around the typed
                // text. The text is used as it is, with no check against the attribute type, and
                // an empty field gives an empty-string value rather than a cancel.
                VerticalValue verticalValue = new VerticalValue("custom", "", inputText, 0);
                Intent intent = new Intent();
                // Uses the list selector's single-value key, so the caller handles typed values
                // and picked values alike.
                intent.putExtra(VerticalSelectorActivity.VERTICAL_VALUE_RESULT, verticalValue);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean an=true;
        switch (item.getItemId()) {
            // Up goes back without setting a result.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                an = super.onOptionsItemSelected(item);
        }
        return an;
    }

}
