/*
 * Runs a back-camera preview on a TextureView built in code. The camera's life follows two
 * conditions: the fragment is resumed and the texture's surface exists. Whichever of onResume and
 * onSurfaceTextureAvailable comes second starts the preview. A pause or a destroyed surface stops
 * the preview and releases the camera.
 */
package com.ralmeto.adoosapp.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * A live preview of the back camera, shown in a list row while the fragment is resumed. Without
 * the camera permission, or without a camera, it shows nothing.
 */
public class CameraSimpleFragment extends Fragment implements TextureView.SurfaceTextureListener {
    private TextureView preview;
    /**
     * The open camera, or null; the null check in startPreview stops both start paths from opening
     * it twice.
     */
    private Camera camera;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        preview = new TextureView(getActivity());
        preview.setSurfaceTextureListener(this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the surface is not ready yet, onSurfaceTextureAvailable starts the preview once it
        // is.
        if (preview.isAvailable()) {
            startPreview(preview.getSurfaceTexture());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause lets other screens and apps open the camera.
        stopPreview();
    }

    private void startPreview(SurfaceTexture surface) {
        // Without the permission the row simply stays blank.
        if (camera != null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        camera = Camera.open();
        // Camera.open() gives null when the device has no back-facing camera.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed texture hookup releases the camera at once rather than holding it with no
            // preview.
            stopPreview();
        }
    }

    private void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets a later startPreview open the camera again.
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface can appear before the fragment is resumed; onResume covers that order.
        if (isResumed()) {
            startPreview(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPreview();
        // Returning true lets the TextureView release the SurfaceTexture; the camera no longer
        // draws to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
