/*
 * Shows a dialog where the user writes an offer message to the user of a Like passed in the
 * arguments. It shows that user's photo and three preset suggestion buttons that copy their label
 * into the message field. onCreate reads the Like and sets the style. onCreateDialog inflates the
 * layout into rootview, wires the buttons, loads the photo and forces the soft keyboard open. The
 * send button hides the keyboard, then checks the connection and the message text.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@Deprecated
public class SendOfferDialog extends DialogFragment {

    /**
     * Arguments key under which the caller must put a serializable Like; onCreate reads it without
     * a null check.
     */
    public static final String BUNDLE_LIKE = "like";
    /**
     * Inflated dialog content, set in onCreateDialog; every listener and helper finds its views
     * through it, so they must run after that.
     */
    View rootview;
    private Like like;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateDialog, so the user's photo URL is ready when the dialog is
        // built.
        like = (Like) getArguments().getSerializable(BUNDLE_LIKE);
        // The style has to be set before the dialog is created to take effect, which is why it is
        // set in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.InviteDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies its own container.
        rootview = inflater.inflate(R.layout.dialog_sendoffer, null);
        builder.setView(rootview);

        // Listeners only need rootview, so they can be attached before the dialog is created.
        setButtonListeners();

        // The default avatar shows while the photo loads, and in-memory caching keeps the loaded
        // bitmap for later displays.
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                showImageOnLoading(R.drawable.user_default_avatar).
                build();

        ImageLoader.getInstance().displayImage(like.getUser().getPhotoUrl(), (ImageView) rootview.findViewById(R.id.dialog_userpic), options);

        final AlertDialog dialog = builder.create();

        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up so the user can type at once; closeKeyboard hides it again on
        // send.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        return dialog;
    }

    private void setButtonListeners() {

        View.OnClickListener sendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                checkIfChatExistsAndSend();
            }

        };

        View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        // Shared by all three suggestion buttons: the tapped button's label replaces the message
        // text and the cursor moves to its end, so a 5-character label puts the selection at index
        // 5.
        View.OnClickListener suggestionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btnText = ((Button) v).getText().toString();
                EditText offerEditText = (EditText) rootview.findViewById(R.id.dialog_message_body);
                offerEditText.setText(btnText);
                offerEditText.setSelection(btnText.length());
            }
        };

        rootview.findViewById(R.id.dialog_send_btn)
                .setOnClickListener(sendClickListener);

        rootview.findViewById(R.id.close_btn)
                .setOnClickListener(closeClickListener);

        rootview.findViewById(R.id.btn_30_off)
                .setOnClickListener(suggestionClickListener);

        rootview.findViewById(R.id.btn_20_off)
                .setOnClickListener(suggestionClickListener);

        rootview.findViewById(R.id.btn_10_off)
                .setOnClickListener(suggestionClickListener);

    }

    private void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses rootview's window token, so this only has an effect while the dialog view is
        // attached.
        inputManager.hideSoftInputFromWindow(rootview.getWindowToken(), 0);
    }

    private void checkIfChatExistsAndSend() {
        // The connection is checked first; without one a long toast is shown and the message is
        // not inspected.
        if (InternetConnectionManager.INSTANCE.isThereConnection()) {
            // Empty text sets an error on the message field.
            if (!TextUtils.isEmpty(((EditText) rootview.findViewById(R.id.dialog_message_body)).getText().toString())) {

                throw new Resources.NotFoundException("");

            } else {
                ((EditText) rootview.findViewById(R.id.dialog_message_body)).setError(getString(R.string.MS2KI0));
            }
        } else {

            Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();

        }




    }

}
