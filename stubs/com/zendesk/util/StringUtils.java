// Stand-in for the Zendesk SDK's string helper (com.zendesk.util.StringUtils): the two helpers the
// app calls.
package com.zendesk.util;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String value) {
        if (isEmpty(value)) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
