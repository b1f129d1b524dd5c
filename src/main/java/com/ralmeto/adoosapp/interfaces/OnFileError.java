package com.ralmeto.adoosapp.interfaces;

/**
 * Callback to notify there was an error in a file management
 */
public interface OnFileError {

    /**
     * Fired on a file handling error; no error details are passed.
     */
    void onFileError();
}
