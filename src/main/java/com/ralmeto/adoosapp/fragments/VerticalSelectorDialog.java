package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.VerticalsAdapter;
import com.ralmeto.adoosapp.models.VerticalAttribute;

/**
 * Esta clase es el Dialog que se utiliza para mostrar la lista de valores de un atributo
 * de la publicación.
 */
public class VerticalSelectorDialog extends DialogFragment {

    private static final String ARGS_ATTRIBUTE = "attribute";
    private ListView listView;
    private VerticalAttribute attribute;
    private View rootview;

    public VerticalSelectorDialog() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null parent works here because the AlertDialog supplies the container once setView is
        // called.
        rootview = inflater.inflate(R.layout.dialog_vertical_selector, null);
        // setAttribute must be called before the dialog is created. The attribute is read back from
        // the arguments, which the system keeps when it recreates the dialog.
        attribute = (VerticalAttribute) getArguments().getSerializable(ARGS_ATTRIBUTE);
        setList();
        builder.setView(rootview);

        AlertDialog dialog = builder.create();
        // Tapping outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Crea un {@link VerticalsAdapter} para mostrar la lista de atributos.
     */
    private void setList() {
        listView = (ListView) rootview.findViewById(R.id.verticals_listview);
        listView.setAdapter(new VerticalsAdapter(getActivity(),attribute.getValuesHolder()));
    }

    /**
     * Método para setear el atributo que se desea mostrar..
     * @param attribute El contenido que se mostrará.
     */
    public void setAttribute(VerticalAttribute attribute){
        this.attribute = attribute;
        Bundle args = new Bundle();
        args.putSerializable(ARGS_ATTRIBUTE, attribute);
        setArguments(args);
    }

}
