/*
 * Shows a dialog built from the boost-my-ad layout, with a close button and two buy buttons. Both
 * buy buttons open BillingTestActivity, and the dialog stays open behind it. The dialog also
 * creates a Facebook CallbackManager, which subclasses can reach.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.BillingTestActivity;
import com.facebook.CallbackManager;

public class PromoteMyAdTestDialog extends DialogFragment {


    private View dialogView;
    protected CallbackManager fbCallbackManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // The layout is inflated with no parent, because the AlertDialog supplies the container
        // once setView is called.
        dialogView = inflater.inflate(R.layout.dialog_boost_my_ad, null);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();

        fbCallbackManager = CallbackManager.Factory.create();

        // Must run after inflation, because it finds the buttons through dialogView.
        setListeners();

        return dialog;
    }

    private void setListeners() {
        dialogView.findViewById(R.id.header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialogView.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Both buy buttons start the same activity with no extras, and the dialog is not
                // dismissed.
                Intent testBillingIntent = new Intent(getActivity(), BillingTestActivity.class);
                startActivity(testBillingIntent);
            }
        });

        dialogView.findViewById(R.id.btn_buy2).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent testBillingIntent = new Intent(getActivity(), BillingTestActivity.class);
                startActivity(testBillingIntent);
            }
        });
    }
}
