package com.ralmeto.adoosapp.utils;

import android.view.MotionEvent;

/**
 * Tells horizontal swipes from the start and current events of a gesture.
 */
public class GestureUtils {

    private static final int SWIPE_MIN_DISTANCE = 120;

    public static boolean isRightSwipe(MotionEvent e1, MotionEvent e2) {
        return isHorizontal(e1, e2) && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE;
    }

    public static boolean isLeftSwipe(MotionEvent e1, MotionEvent e2) {
        return isHorizontal(e1, e2) && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE;
    }

    private static boolean isHorizontal(MotionEvent e1, MotionEvent e2) {
        return e1 != null && e2 != null
                && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY());
    }
}
