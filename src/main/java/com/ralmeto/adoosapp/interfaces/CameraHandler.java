package com.ralmeto.adoosapp.interfaces;

import android.support.v4.app.Fragment;

/**
 * Interface for the view fragments holding the camera view
 */
public interface CameraHandler {

    /**
     * Callback called when a new frame has been generated
     * @param filename name of the file on disk with image content
     */
    void onCaptureSuccess(String filename);

    /**
     * Callback called when a new frame was not able to be generated
     */
    void onCaptureFailed();

    /**
     * Callback called when a new precapture frame has been generated
     */
    void onPrecaptureSuccess();

    /**
     * Callback called when wants that the fragment shows a loading progress
     */
    void onShowLoadingProgress();

    /**
     * Callback to check which camera must be used when open the camera
     */
    String getCameraIdBundleString();

    /**
     * Callback to retake a picture
     */
    void retake(Fragment fragment);

    /**
     * Callback that sets which camera must be used when open the camera
     */
    void switchCamera(boolean isFront);

}
