/*
 * Shows an untitled dialog warning about adult content, with a close control and a button that
 * opens a URL passed in the arguments.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;

public class WarningAdultFragmentDialog extends DialogFragment {

    public static final String BUNDLE_WARNING_URL = "warningUrl";

    private View rootview;
    private String url;

    /**
     * Adds the dialog to the caller's transaction and commits it, returning the commit identifier.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        return transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.InviteDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must carry BUNDLE_WARNING_URL, since getArguments is used without a null
        // check.
        url = getArguments().getString(BUNDLE_WARNING_URL);
        rootview = inflater.inflate(R.layout.fragment_warning_adult_content, container, false);

        rootview.findViewById(R.id.warning_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootview.findViewById(R.id.warning_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is opened with ACTION_VIEW, so the system picks the app that handles it;
                // the dialog then closes.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                dismiss();
            }
        });

        return rootview;
    }
}
