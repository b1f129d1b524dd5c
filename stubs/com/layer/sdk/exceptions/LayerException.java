// Stand-in for the Layer SDK's com.layer.sdk.exceptions.LayerException: an error reported to Layer listeners.
package com.layer.sdk.exceptions;

public class LayerException extends Exception {
    public LayerException(String message) {
        super(message);
    }
}
