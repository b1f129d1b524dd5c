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
    private static final String STATE_TITLE = "toolbar_title";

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
        TextView title = (TextView)rootview.findViewById(R.id.toolbar_title);
        if (attribute != null) {
            title.setText(attribute.getLocale());
        } else if (savedInstanceState != null) {
            title.setText(savedInstanceState.getCharSequence(STATE_TITLE));
        }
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (rootview != null) {
            outState.putCharSequence(STATE_TITLE,
                    ((TextView)rootview.findViewById(R.id.toolbar_title)).getText());
        }
    }
}
