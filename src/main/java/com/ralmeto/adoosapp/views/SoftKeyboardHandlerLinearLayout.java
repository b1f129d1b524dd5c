package com.ralmeto.adoosapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root LinearLayout that tells its listener when the soft keyboard appears or goes away, seen
 * as the layout shrinking or growing by more than a quarter of its height.
 */
public class SoftKeyboardHandlerLinearLayout extends LinearLayout {

    public interface SoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }

    private SoftKeyboardVisibilityChangeListener listener;

    public SoftKeyboardHandlerLinearLayout(Context context) {
        super(context);
    }

    public SoftKeyboardHandlerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (oldh - h > oldh / 4) {
            listener.onSoftKeyboardShow();
        } else if (h - oldh > h / 4) {
            listener.onSoftKeyboardHide();
        }
    }
}
