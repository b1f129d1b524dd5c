package com.ralmeto.adoosapp.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a moment as a time relative to now ("5 minutes ago").
 */
public class RelativeTimeTextView extends TextView {

    public RelativeTimeTextView(Context context) {
        super(context);
    }

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param referenceTime the moment, in milliseconds since the epoch
     */
    public void setReferenceTime(long referenceTime) {
        setText(DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS));
    }
}
