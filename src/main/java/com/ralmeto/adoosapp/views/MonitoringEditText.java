/*
 * Lets a registered listener learn of cut, copy and paste chosen from the text field's context
 * menu. The platform action always runs first and the listener is called after it, once per
 * action.
 */
package com.ralmeto.adoosapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells its listener when the user cuts, copies or pastes text.
 */
public class MonitoringEditText extends EditText {

    public interface MonitoringEditTextListener {
        void onCut();

        void onCopy();

        void onPaste();
    }

    /**
     * Null until setListener is called; while null, menu actions run with no callback.
     */
    private MonitoringEditTextListener listener;

    public MonitoringEditText(Context context) {
        super(context);
    }

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(MonitoringEditTextListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass performs the action first, so when onCut or onPaste runs the text already
        // shows the change. Its result is returned unchanged whatever the listener does.
        boolean consumed = super.onTextContextMenuItem(id);
        if (listener != null) {
            // Other menu ids, such as select all, fall through with no callback.
            switch (id) {
                case android.R.id.cut:
                    listener.onCut();
                    break;
                case android.R.id.copy:
                    listener.onCopy();
                    break;
                case android.R.id.paste:
                    listener.onPaste();
                    break;
            }
        }
        return consumed;
    }
}
