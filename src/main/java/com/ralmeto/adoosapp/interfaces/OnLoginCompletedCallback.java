/*
 * Runs with a Context once a login has completed.
 */
package com.ralmeto.adoosapp.interfaces;

import android.content.Context;

public interface OnLoginCompletedCallback {

    void call(Context context);

}
