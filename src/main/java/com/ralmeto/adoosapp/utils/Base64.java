package com.ralmeto.adoosapp.utils;

/**
 * Base64 encoding for image uploads; the flags are android.util.Base64's.
 */
public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
