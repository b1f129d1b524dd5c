/*
 * Turns touch input on a view into four directional swipe callbacks that subclasses override. A
 * GestureDetector using the inner listener classifies each fling by its dominant axis. The class
 * declares no onTouch, so a subclass must implement it and feed events to gestureDetector.
 */
package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detector de toques y gestos en la vista
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    protected final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event; otherwise the detector would not follow the
            // gesture through to onFling.
            return true;
        }

        /**
         * Gestos de desplazamiento (swipes) y sus correspondientes acciones (métodos)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                //Below code is left side, right side, top and bottom swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both the distance and the speed on the dominant axis must exceed 100; a
                    // short or slow fling is ignored even if the other axis passes.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
                // True whenever no exception occurs, even when the fling was too small to trigger
                // a callback.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Empty defaults, so subclasses override only the directions they need.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
