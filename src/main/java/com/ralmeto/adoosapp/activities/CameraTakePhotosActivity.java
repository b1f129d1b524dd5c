/*
 * Runs the camera preview on a TextureView and opens the camera only once two things hold: the
 * CAMERA permission is granted and the texture is available. Whichever of onResume, the permission
 * result or onSurfaceTextureAvailable first sees both opens it, and openCamera ignores repeat
 * calls. onPause and texture destruction release it. Shots go through takePicture one at a time,
 * and each one redraws the thumbnail strip inherited from ImageSelectorBaseActivity.
 */
package com.ralmeto.adoosapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;
import android.view.View;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.ImageHolder;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;

import java.io.IOException;

/**
 * Takes the photos of the ad being posted with the back camera, each shot added to
 * PhotosPostAdManager while there is room. Unless the "has_other_photos" extra is set, it starts
 * from an empty selection. "Done" lets the posting go on when there are photos; the gallery
 * button goes on choosing in MultiPhotoSelectActivity, keeping the photos.
 */
public class CameraTakePhotosActivity extends ImageSelectorBaseActivity implements TextureView.SurfaceTextureListener {
    /**
     * Matched in onRequestPermissionsResult to tell this request's answer apart.
     */
    private static final int REQUEST_FOR_CAMERA_PERMISSION = 124;
    private TextureView preview;
    private Camera camera;
    /**
     * Limits the permission dialog to one request per activity instance. The dialog pauses and
     * resumes the activity, so without this flag a denial would make onResume ask again and again.
     */
    private boolean cameraPermissionAsked;
    /**
     * Stops a second shot before the first callback arrives. releaseCamera clears it too, so a
     * shot still pending at release cannot block the reopened camera.
     */
    private boolean takingPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_take_photos);

        // Only a launch that sets this extra keeps the photos already in PhotosPostAdManager; any
        // other launch starts empty.
        if (!getIntent().getBooleanExtra(MultiPhotoSelectActivity.HAS_OTHER_PHOTOS, false)) {
            PhotosPostAdManager.getInstance().reset();
        }
        preview = (TextureView) findViewById(R.id.camera_preview);
        // This activity receives the texture callbacks that open and release the camera.
        preview.setSurfaceTextureListener(this);

        findViewById(R.id.shutter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraTakePhotosActivity.this, MultiPhotoSelectActivity.class);
                intent.putExtra(MultiPhotoSelectActivity.HAS_OTHER_PHOTOS, true);
                startActivity(intent);
                // Finishing also runs onPause, which releases the camera for the next screen.
                finish();
            }
        });
        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whether any photo exists: with zero photos it passes false, with one or
                // more true.
                PhotosPostAdManager.getInstance().setShouldGoNext(PhotosPostAdManager.getInstance().hasImages());
                finish();
            }
        });

        // Each setup call reloads the strip; after both, every thumbnail has both the delete and
        // the drag listeners.
        setupDeleteListeners();
        setupDragAndDrop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, since the permission can be revoked while the screen is away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!cameraPermissionAsked) {
                cameraPermissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_FOR_CAMERA_PERMISSION);
            }
        } else if (preview.isAvailable()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted, hence the length check before
        // reading index 0.
        if (requestCode == REQUEST_FOR_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && preview.isAvailable()) {
            openCamera();
        }
    }

    private void openCamera() {
        // Makes repeat calls from the three opening paths harmless.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera, or null when there is none; it
            // throws RuntimeException when the camera is in use or cannot be reached.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
            return;
        }
        if (camera == null) {
            return;
        }
        try {
            // The preview target must be set before startPreview; on failure the camera is
            // released so a later call can try again.
            camera.setPreviewTexture(preview.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and the field is nulled so openCamera can
            // reopen.
            camera.stopPreview();
            camera.release();
            camera = null;
            takingPicture = false;
        }
    }

    private void takePicture() {
        // Ignores taps with no camera, a shot in progress, or no room left for another photo.
        if (camera == null || takingPicture || !PhotosPostAdManager.getInstance().canAddImage()) {
            return;
        }
        takingPicture = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                takingPicture = false;
                // With the first two callbacks null, data holds the JPEG bytes of the shot.
                PhotosPostAdManager.getInstance().add(new ImageHolder.Data(data));
                loadImages();
                // The camera stops the preview after a picture, so it is restarted for the next
                // shot.
                cam.startPreview();
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The texture may be ready before the permission is; in that case the permission result
        // opens the camera instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        // Returning true lets TextureView release the SurfaceTexture itself once the camera is let
        // go.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
