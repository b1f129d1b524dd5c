/*
 * Displays a message and, if the caller supplies one, a button with its own text and click
 * callback. Callers configure it through setMessage and setButton before the view is created,
 * because onCreateView reads the fields only once.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class ShowMessageFragment extends Fragment {

    /**
     * Empty defaults let onCreateView run without null checks when nothing was set.
     */
    private String message = "";
    private String button = "";
    private ButtonCallback buttonCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view =  inflater.inflate(R.layout.fragment_show_message, container, false);

        ((TextView) view.findViewById(R.id.message)).setText(message);

        // The button appears only when both a non-empty label and a callback were given; otherwise
        // it is removed from the layout with GONE.
        if (!button.isEmpty() && buttonCallback != null) {
            ((Button) view.findViewById(R.id.button)).setText(button);
            view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonCallback.onCallBack();
                }
            });
        } else {
            view.findViewById(R.id.button).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Returns this, so the call can be chained with creating the fragment.
     */
    public ShowMessageFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Set a visible button with a custom text and listener
     * @param button button text
     * @param buttonCallback callback when button is pressed
     */
    public void setButton(String button, ButtonCallback buttonCallback) {
        this.button = button;
        this.buttonCallback = buttonCallback;
    }

    public interface ButtonCallback {
        void onCallBack();
    }

}
