package com.ralmeto.adoosapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

/**
 * A small spinning-wheel dialog. Its text (login_progress_title) shows the message, and callers may
 * change it once the dialog is shown. Dark shows it light on a dark background.
 */
public class LoadingProgressDialog extends Dialog {
    private final CharSequence message;
    private final boolean dark;

    protected LoadingProgressDialog(Context context, CharSequence message, boolean dark) {
        super(context);
        this.message = message;
        this.dark = dark;
    }

    /**
     * Shows a new dialog. The indeterminate flag is kept for ProgressDialog's signature: the wheel
     * always spins.
     */
    public static LoadingProgressDialog show(Context context, CharSequence title, CharSequence message,
                                             boolean indeterminate, boolean cancelable) {
        return showNew(context, title, message, cancelable, false);
    }

    private static LoadingProgressDialog showNew(Context context, CharSequence title, CharSequence message,
                                                 boolean cancelable, boolean dark) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(context, message, dark);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(dark ? 0xCC000000 : Color.WHITE));
        TextView text = (TextView) findViewById(R.id.login_progress_title);
        text.setTextColor(dark ? Color.WHITE : Color.DKGRAY);
        text.setText(message);
    }

    /**
     * The same dialog, light on a dark background.
     */
    public static class Dark {
        public static LoadingProgressDialog show(Context context, CharSequence title, CharSequence message,
                                                 boolean indeterminate, boolean cancelable) {
            return LoadingProgressDialog.showNew(context, title, message, cancelable, true);
        }
    }
}
