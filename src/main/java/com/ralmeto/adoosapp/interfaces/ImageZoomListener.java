package com.ralmeto.adoosapp.interfaces;

/**
 * Interface for ImageView fragments
 */
public interface ImageZoomListener {

    /**
     * Zoom is reported by direction only; no zoom amount is passed.
     */
    void onNegativeZoom();

    void onPositiveZoom();
}
