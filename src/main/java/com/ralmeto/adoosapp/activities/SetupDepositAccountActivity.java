/*
 * Screen for setting up a deposit account, offering two choices. A tap swaps the matching form
 * fragment into the container and pushes that change on the back stack, so back returns to the
 * choices.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.AddBankInfoEUFragment;
import com.ralmeto.adoosapp.fragments.AddDebitCardFragment;

public class SetupDepositAccountActivity extends TrackedActivity {

    Toolbar toolbar;
    /**
     * Pantalla donde show opciona para cargar cuenta para deposito.
     * 1) Datos de Tarjeta de debito.
     * 2) Datos de cuenta bancaria EU
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_deposit_account);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setListeners();
    }

    /**
     * Each tap creates a new fragment and replaces whatever is in the container. The back-stack
     * entry is named after the fragment class, so repeated taps add repeated entries.
     */
    private void setListeners(){
        //Tarjeta de Debito.
        findViewById(R.id.option_debit_card).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.account_setup_frame_container, new AddDebitCardFragment() )
                        .addToBackStack(AddDebitCardFragment.class.getSimpleName())
                        .commit();
            }
        });

        //Datos de Cuenta Bancaria EU.
        findViewById(R.id.option_bank).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.account_setup_frame_container, new AddBankInfoEUFragment() )
                        .addToBackStack(AddBankInfoEUFragment.class.getSimpleName())
                        .commit();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the simple menu and turns on the up arrow. getSupportActionBar is non-null
        // because onCreate installed the toolbar first.
        getMenuInflater().inflate( R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        return true;
    }

}
