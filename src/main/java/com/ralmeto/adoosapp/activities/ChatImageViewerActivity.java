/*
 * Shows one image from a Layer chat message full screen, with the message id passed as the
 * MESSAGE_ID intent extra. onCreate makes the action bar background transparent and then loads the
 * image. The message is fetched through the shared LayerClientWrapper client. If its first part is
 * declared as image/jpeg and a second part exists, the second part's bytes are read and decoded on
 * a background thread with 1600 by 1600 as the requested size, and the bitmap is posted to the
 * image view on the UI thread. The zoom listener callbacks do nothing.
 */
package com.ralmeto.adoosapp.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.interfaces.ImageZoomListener;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;

public class ChatImageViewerActivity extends TrackedActivity implements ImageZoomListener {
    public static final String MESSAGE_ID = "messageId";

    private static final String TAG = "ChatImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_viewer);
        String messageId = getIntent().getStringExtra(MESSAGE_ID);
        if (messageId != null)
            Log.d(TAG, messageId);
        setActionBarTransparent();
        loadImage(messageId);
    }


    /**
     * The background drawable's alpha is set to 0 before it is installed, so the action bar is
     * drawn with no visible background over the image.
     */
    protected void setActionBarTransparent() {
        Drawable background = getResources().getDrawable(R.drawable.displayad_actionbarbackground);
        background.setAlpha(0);
        getSupportActionBar().setBackgroundDrawable(background);
    }


    private void loadImage(String messageId) {
        final ImageView imageView = (ImageView) findViewById(R.id.image_viewer_zoom);
        Message  message = LayerClientWrapper.INSTANCE.getLayerClient().getMessage(Uri.parse(messageId));
        // The first part's MIME type is checked, but the bytes come from the second part. When
        // either condition fails, only an error is logged and the image view stays empty.
        if (message.getMessageParts().get(0).getMimeType().equals("image/jpeg") && message.getMessageParts().size() > 1) {
            final MessagePart photoMessage = message.getMessageParts().get(1);
            // Reading the part data and decoding it happen off the main thread. The result is
            // handed back through runOnUiThread because the ImageView may only be changed on the
            // UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] data = photoMessage.getData();
                        final Bitmap finalImage = BitmapLoader.INSTANCE.decodeSampledBitmapFromArrayBytes(data, 1600, 1600);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(finalImage);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while reading or decoding is only printed, and the viewer
                        // stays blank.
                        e.printStackTrace();
                    }
                }
            }).start();
        } else{
            Log.e(TAG,"error");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button behaves the same as Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPositiveZoom() {

    }

    @Override
    public void onNegativeZoom() {

    }
}
