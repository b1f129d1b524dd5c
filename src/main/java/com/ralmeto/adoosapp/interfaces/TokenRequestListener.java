package com.ralmeto.adoosapp.interfaces;

import com.android.volley.VolleyError;

/**
 * Callback to attach to a Volley request
 */
public interface TokenRequestListener {

    /**
     * Success and failure come through separate callbacks; only failure carries the VolleyError.
     */
    void onRequestCompleted();

    void onRequestEndedWithError(VolleyError error);
}
