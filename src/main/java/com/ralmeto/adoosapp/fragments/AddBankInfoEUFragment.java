/*
 * Shows an IBAN entry form with an options menu. The save button checks only that the IBAN field
 * is not empty. If it is empty, a snackbar is shown; otherwise a toast appears and the host
 * activity finishes.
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

public class AddBankInfoEUFragment extends Fragment {

    View rootView;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_add_bank_info_iban, container, false);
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
                String ibanEditText = ((EditText) rootView.findViewById(R.id.iban_number)).getText().toString();
                // Only emptiness is checked. The text is not trimmed, so an entry of spaces counts
                // as filled.
                if(ibanEditText.isEmpty()) {
                    Snackbar.make(rootView, "*You must complete all the fields!*", Snackbar.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getActivity(), "*OK*", Toast.LENGTH_SHORT).show();

                    // Finishes the whole host activity, not just this fragment, so the form closes
                    // after a successful save.
                    getActivity().finish();
                }
            }
        });
    }
}
