package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.VerticalAttribute;

/**
 * Esta clase es el Dialog que se utiliza para mostrar un atributo de la publicación
 * con el nombre del atributo como título.
 */
public class VerticalSelectorInputDialog extends DialogFragment {

    private VerticalAttribute attribute;
    private View rootview;

    public VerticalSelectorInputDialog() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setAttribute must be called before the dialog is created. The attribute's locale text
        // becomes the toolbar title.
        rootview = inflater.inflate(R.layout.activity_vertical_selector_input, null);
        ((TextView)rootview.findViewById(R.id.toolbar_title)).setText(attribute.getLocale());
        builder.setView(rootview);

        AlertDialog dialog = builder.create();
        // Tapping outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Método para setear el atributo que se desea mostrar..
     * @param attribute El contenido que se mostrará.
     */
    public void setAttribute(VerticalAttribute attribute){
        this.attribute = attribute;
    }
}
