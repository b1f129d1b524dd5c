/*
 * Drives a capture screen in two phases. The preview phase has shutter and switch buttons, and the
 * review phase shows the taken JPEG with retake and accept buttons. The camera is opened only
 * while the surface exists and no picture is held, and taking a picture releases it, so review
 * runs without a camera. Outcomes go to the CameraHandler host: onPrecaptureSuccess after a shot,
 * onShowLoadingProgress then onCaptureSuccess or onCaptureFailed on accept, and onCaptureFailed
 * when the camera cannot be opened. Retake and switch are handed to the host.
 */
package com.ralmeto.adoosapp.fragments;

import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.interfaces.CameraHandler;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen for posting, on the legacy camera API. The shutter takes a picture and shows
 * it; the user then retakes it or accepts it, and the accepted JPEG is written to the file given in
 * the MediaStore.EXTRA_OUTPUT argument and handed to the host (a CameraHandler). The switch button
 * asks the host for the other camera; the host's getCameraIdBundleString() argument tells whether
 * the front one is wanted.
 */
public class CustomCamLegacyFragment extends Fragment implements TextureView.SurfaceTextureListener {
    private CameraHandler handler;
    private TextureView preview;
    private ImageView picture;
    private View shootingControls;
    private View reviewControls;
    private Camera camera;
    private boolean front;
    /**
     * The taken picture; non-null means the screen is in review and no camera should be opened.
     */
    private byte[] jpeg;
    /**
     * Blocks a second shutter tap while a capture is running; releaseCamera clears it.
     */
    private boolean takingPicture;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity must implement CameraHandler, or this cast throws ClassCastException.
        handler = (CameraHandler) getActivity();
        // A newly created view always starts in the preview phase.
        jpeg = null;
        // Missing arguments or a missing key select the back camera.
        front = getArguments() != null && getArguments().getBoolean(handler.getCameraIdBundleString(), false);
        View rootView = inflater.inflate(R.layout.fragment_custom_cam_legacy, container, false);
        preview = (TextureView) rootView.findViewById(R.id.camera_preview);
        preview.setSurfaceTextureListener(this);
        picture = (ImageView) rootView.findViewById(R.id.camera_picture);
        shootingControls = rootView.findViewById(R.id.camera_shooting_controls);
        reviewControls = rootView.findViewById(R.id.camera_review_controls);
        rootView.findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        rootView.findViewById(R.id.camera_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment only reports which facing it wants next; the host does the switch.
                handler.switchCamera(!front);
            }
        });
        rootView.findViewById(R.id.camera_retake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.retake(CustomCamLegacyFragment.this);
            }
        });
        rootView.findViewById(R.id.camera_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three checks keep a held picture or an already open camera from triggering another
        // open.
        if (preview.isAvailable() && jpeg == null && camera == null) {
            openCamera(preview.getSurfaceTexture());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void openCamera(SurfaceTexture surface) {
        // The loop stops at the first camera with the wanted facing. If none matches, for example
        // the front one on a back-only device, Camera.open() falls back to the default back
        // camera.
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    camera = Camera.open(i);
                }
            }
            if (camera == null) {
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            handler.onCaptureFailed();
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            // The camera is released before the failure is reported, so the host gets no half-open
            // camera.
            releaseCamera();
            handler.onCaptureFailed();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            // Reset here so a freshly opened camera accepts the shutter again.
            takingPicture = false;
        }
    }

    private void takePicture() {
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // Storing the bytes before releasing keeps onResume and onSurfaceTextureAvailable
                // from reopening the camera during review.
                jpeg = data;
                releaseCamera();
                // The whole JPEG is decoded to show it; the file later gets the raw bytes, not
                // this bitmap.
                picture.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                picture.setVisibility(View.VISIBLE);
                shootingControls.setVisibility(View.GONE);
                reviewControls.setVisibility(View.VISIBLE);
                handler.onPrecaptureSuccess();
            }
        });
    }

    private void savePicture() {
        handler.onShowLoadingProgress();
        // Only the path part of the EXTRA_OUTPUT URI is used, opened as a local file.
        String path = Uri.parse(getArguments().getString(MediaStore.EXTRA_OUTPUT)).getPath();
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(jpeg);
            } finally {
                // Closing in finally shuts the file even when write fails; that IOException still
                // reaches the catch below.
                out.close();
            }
            handler.onCaptureSuccess(path);
        } catch (IOException e) {
            e.printStackTrace();
            handler.onCaptureFailed();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface may appear after onResume, so the same guards apply here.
        if (jpeg == null && camera == null) {
            openCamera(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Without a surface the preview has nowhere to draw, so the camera is freed.
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
