/*
 * Reuses the add-card layout as a debit card form. After inflating it, this code replaces the card
 * number field's hint and hides the layout's own toolbar view with GONE, so that view takes no
 * space. No listeners are attached.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralmeto.adoosapp.R;

public class AddDebitCardFragment extends Fragment {

    View rootView;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.activity_add_card, container, false);

        ((EditText) rootView.findViewById(R.id.addcard_cardnumber_edittext)).setHint("*Debit card*");
        rootView.findViewById(R.id.add_card_toolbar_view).setVisibility(View.GONE);

        return rootView;
    }
}
