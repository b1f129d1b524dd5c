/*
 * Shows a verification form step where tapping the day, month or year selector opens the same date
 * picker. The chosen date is written back into three separate text views. setListeners wires the
 * selectors after the layout is inflated into rootView, which the picker callback also uses.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class Stage1StripeVerificationFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_stage1_verification, container, false);

        setListeners();
        
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setListeners() {
        rootView.findViewById(R.id.month_selector) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        rootView.findViewById(R.id.day_selector). setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        rootView.findViewById(R.id.year_selector). setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    /**
     * The picker opens on today's date, read from a new Calendar on every call.
     */
    private void showDatePicker () {
        Calendar c = Calendar.getInstance();

        // The picker's zero-based month indexes getShortMonths directly in the default locale, so
        // monthOfYear 0 gives the first short month name; day and year are shown as plain numbers.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ((TextView) rootView.findViewById(R.id.day_textview)).setText(String.valueOf(dayOfMonth));
                ((TextView) rootView.findViewById(R.id.month_textview)).setText(new DateFormatSymbols().getShortMonths()[monthOfYear]);
                ((TextView) rootView.findViewById(R.id.year_textview)).setText(String.valueOf(year));
            }
        };


        new DatePickerDialog(getActivity(), date,c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }



}
