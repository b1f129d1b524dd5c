/*
 * Shows a login prompt whose button opens FacebookLoginActivity for a result, then opens
 * MainActivity when that activity returns result code 100. Text set through addMessage or
 * setMessage before the view is created replaces the layout's message.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.FacebookLoginActivity;
import com.ralmeto.adoosapp.activities.MainActivity;

public class NeedLoginFragment extends Fragment {

    private View rootView;
    private String message = null;
    /**
     * Prefix used by addMessage; addMessage("to buy") produces "*You need to be logged to buy*".
     */
    private static final String DEFAULT_MESSAGE = "*You need to be logged ";

    public NeedLoginFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_need_login, container, false);

        rootView.findViewById(R.id.welcome_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), FacebookLoginActivity.class);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });
        // The message is applied only when the view is created, so later addMessage or setMessage
        // calls do not change a view that is already shown.
        if(message != null) ((TextView)rootView.findViewById(R.id.need_login_message)).setText(message);


        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code is ignored, so the prompt stays on screen.
        if(requestCode == 1 && resultCode == 100){
            //Se loggeó desde la activity de login, se abre la main con el usuario loggeado.
            Toast.makeText(getActivity(), "Loggeo", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
    }

    public void addMessage(String message){
        this.message = DEFAULT_MESSAGE + message + "*";
    }

    public void setMessage(String message){
        // Unlike addMessage, this uses the given text alone, wrapped in asterisks, with no prefix.
        this.message = "*" + message + "*";
    }
}
