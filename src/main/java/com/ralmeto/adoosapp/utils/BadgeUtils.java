/*
 * Holds a notification count in one static field for the whole process; it is not saved anywhere.
 */
package com.ralmeto.adoosapp.utils;

public class BadgeUtils {

    private static Long countNotifications=0L;

    public static int getCount() {
        return countNotifications.intValue();
    }

    /**
     * Passing null makes later getCount or increaseCountBy calls throw when the value is unboxed.
     */
    public static void setCount(Long count) {
        countNotifications = count;
    }

    public static void increaseCountBy(int increase) {
        countNotifications = countNotifications + increase;
        // Clamps at zero, so a count of 2 increased by -5 becomes 0.
        if (countNotifications < 0) {
            countNotifications = 0L;
        }
    }
}
