// Stand-in for PeekAndPop (com.peekandpop.shalskar.peekandpop.PeekAndPop), working: a long press on a
// registered view shows the peek layout over the activity (on a dimmed background; no blur) and
// reports onPeek; lifting the finger reports a fling first if the finger moved far up (direction
// FLING_UPWARDS) or down (FLING_DOWNWARDS) and that type is on, then hides the peek and reports onPop.
// While peeking, the given parent view group may not take the touch events. No fling animation.
package com.peekandpop.shalskar.peekandpop;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PeekAndPop {

    public static final int FLING_UPWARDS = 0;
    public static final int FLING_DOWNWARDS = 1;

    public interface OnGeneralActionListener {
        void onPeek(View longClickView, int position);

        void onPop(View longClickView, int position);
    }

    public interface OnFlingToActionListener {
        void onFlingToAction(View longClickView, int position, int direction);
    }

    private final Activity activity;
    private final FrameLayout overlay;
    private final View peekView;
    private final ViewGroup parentViewGroup;
    private final float flingDistance;
    private OnGeneralActionListener onGeneralActionListener;
    private OnFlingToActionListener onFlingToActionListener;
    private boolean flingUpwards = true;
    private boolean flingDownwards = true;
    private View peekedView;
    private int peekedPosition;
    private float downY;

    private PeekAndPop(Builder builder) {
        activity = builder.activity;
        parentViewGroup = builder.parentViewGroup;
        flingDistance = 80 * activity.getResources().getDisplayMetrics().density;
        overlay = new FrameLayout(activity);
        // Here blurBackground only chooses a darker see-through black behind the peek; the library
        // blurs the activity's content behind the peek view instead.
        overlay.setBackgroundColor(builder.blurBackground ? Color.argb(200, 0, 0, 0) : Color.argb(120, 0, 0, 0));
        peekView = LayoutInflater.from(activity).inflate(builder.peekLayoutId, overlay, false);
        overlay.addView(peekView);
    }

    public View getPeekView() {
        return peekView;
    }

    public void setOnGeneralActionListener(OnGeneralActionListener listener) {
        onGeneralActionListener = listener;
    }

    public void setOnFlingToActionListener(OnFlingToActionListener listener) {
        onFlingToActionListener = listener;
    }

    public void setAnimateFling(boolean animateFling) {
        // The peek is never animated, so there is nothing to switch.
    }

    public void setFlingTypes(boolean flingUpwards, boolean flingDownwards) {
        this.flingUpwards = flingUpwards;
        this.flingDownwards = flingDownwards;
    }

    public void addLongClickView(View view, final int position) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                peek(v, position);
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    downY = event.getRawY();
                } else if (v == peekedView && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    pop(event.getRawY() - downY);
                    return true;
                }
                return v == peekedView;
            }
        });
    }

    private void peek(View view, int position) {
        peekedView = view;
        peekedPosition = position;
        if (parentViewGroup != null) {
            parentViewGroup.requestDisallowInterceptTouchEvent(true);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onGeneralActionListener != null) {
            onGeneralActionListener.onPeek(view, position);
        }
    }

    private void pop(float movedY) {
        View view = peekedView;
        peekedView = null;
        if (onFlingToActionListener != null) {
            if (flingUpwards && -movedY > flingDistance) {
                onFlingToActionListener.onFlingToAction(view, peekedPosition, FLING_UPWARDS);
            } else if (flingDownwards && movedY > flingDistance) {
                onFlingToActionListener.onFlingToAction(view, peekedPosition, FLING_DOWNWARDS);
            }
        }
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (onGeneralActionListener != null) {
            onGeneralActionListener.onPop(view, peekedPosition);
        }
    }

    public static class Builder {
        private final Activity activity;
        private boolean blurBackground;
        private int peekLayoutId;
        private ViewGroup parentViewGroup;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder blurBackground(boolean blurBackground) {
            this.blurBackground = blurBackground;
            return this;
        }

        public Builder peekLayout(int peekLayoutId) {
            this.peekLayoutId = peekLayoutId;
            return this;
        }

        public Builder parentViewGroupToDisallowTouchEvents(ViewGroup parentViewGroup) {
            this.parentViewGroup = parentViewGroup;
            return this;
        }

        public PeekAndPop build() {
            return new PeekAndPop(this);
        }
    }
}
