/*
 * Counts calendar months between two dates in the default time zone, then drops a last month that
 * is not complete.
 */
package com.ralmeto.adoosapp.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Whole calendar months from one date to the other (negative when "to" is earlier).
     */
    public static int getMonthDifference(Date from, Date to) {
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        // Jan 31 to Mar 1 gives 2, then 1, since day 1 falls before day 31; reversed, -2 becomes
        // -1.
        if (months > 0 && end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH)) {
            months--;
        } else if (months < 0 && end.get(Calendar.DAY_OF_MONTH) > start.get(Calendar.DAY_OF_MONTH)) {
            months++;
        }
        return months;
    }
}
