/*
 * Shows a bank form with the routing and account numbers each entered twice, plus an options menu.
 * Save checks, in order, that all four fields are filled, that the routing number matches its
 * confirmation, and that the account number matches its confirmation. The first check that fails
 * shows a snackbar, and a toast appears only when all three pass.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;

public class AddBankInfoUSRoWFragment extends Fragment {

    View rootView;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the menu appears.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_add_bank_info, container, false);
        setListeners();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.simple_menu, menu);
    }

    private void setListeners(){

        rootView.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String routingNumber = ((EditText) rootView.findViewById(R.id.routing_number)).getText().toString();
                String routingNumberConfirmation = ((EditText) rootView.findViewById(R.id.routing_number_confirmation)).getText().toString();
                String accountNumber = ((EditText) rootView.findViewById(R.id.account_number)).getText().toString();
                String accountNumberConfirmation = ((EditText) rootView.findViewById(R.id.account_number_confirmation)).getText().toString();

                // All four fields are tested before either comparison. So, if the numbers match
                // but one confirmation is blank, the user is told the form is incomplete.
                if(routingNumber.isEmpty() || routingNumberConfirmation.isEmpty() || accountNumber.isEmpty() || accountNumberConfirmation.isEmpty()) {
                    Snackbar.make(rootView, "*You must complete all the fields!*", Snackbar.LENGTH_LONG).show();
                }
                else{
                    // The comparison is exact, with no trimming or normalising. For example,
                    // "0123" and "123" are different, as are "123" and "123 ".
                    if(!routingNumber.equals(routingNumberConfirmation)) {
                        Snackbar.make(rootView, "*Wrong routing number!*", Snackbar.LENGTH_LONG).show();
                    }
                    else{
                        // Reached only when the routing numbers match, so an account mismatch is
                        // reported only after the routing number is correct.
                        if(!accountNumber.equals(accountNumberConfirmation)) {
                            Snackbar.make(rootView, "*Wrong account number!*", Snackbar.LENGTH_LONG).show();
                        }
                        else{
                            // On success only a toast is shown, and the host activity stays open.
                            Toast.makeText(getActivity(), "*OK*", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
}
