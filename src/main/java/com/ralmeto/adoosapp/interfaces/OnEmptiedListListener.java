package com.ralmeto.adoosapp.interfaces;

/**
 * Callback to notify a list has become empty
 */
public interface OnEmptiedListListener {
    /**
     * Fired when a list has no items left; it passes no data.
     */
    void onEmptiedList();
}
