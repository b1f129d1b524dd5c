// Stand-in for Google Play services (com.google.android.gms.common.api.CommonStatusCodes).
package com.google.android.gms.common.api;

/**
 * This stub holds only four of the Play services status codes.
 */
public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int CANCELED = 16;
}
