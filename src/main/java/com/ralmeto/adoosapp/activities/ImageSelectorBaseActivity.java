package com.ralmeto.adoosapp.activities;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.ImageHolder;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;

import java.util.List;

/**
 * Base of the screens that pick the photos of the ad being posted (camera and gallery). It shows
 * the photos chosen so far (PhotosPostAdManager) as thumbnails in the layout's strip
 * (R.id.selected_images). Once set up, a tap on a thumbnail removes the photo and dragging a
 * thumbnail onto another swaps the two. The shutter (R.id.shutter_button, where the layout has one)
 * is hidden while hideShutter is set.
 */
public class ImageSelectorBaseActivity extends TrackedActivity {
    protected boolean hideShutter = false;
    private boolean deleteEnabled = false;
    private boolean dragEnabled = false;

    private final View.OnDragListener swapOnDrop = new View.OnDragListener() {
        @Override
        public boolean onDrag(View target, DragEvent event) {
            if (event.getAction() == DragEvent.ACTION_DROP) {
                int from = (Integer) event.getLocalState();
                int to = (Integer) target.getTag();
                if (from != to) {
                    PhotosPostAdManager.getInstance().swapImages(from, to);
                    loadImages();
                }
            }
            return true;
        }
    };

    public void loadImages() {
        LinearLayout strip = (LinearLayout) findViewById(R.id.selected_images);
        strip.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        List<ImageHolder> images = PhotosPostAdManager.getInstance().getImages();
        for (int i = 0; i < images.size(); i++) {
            ImageView thumbnail = new ImageView(this);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setTag(i);
            images.get(i).loadImageView(thumbnail);
            if (deleteEnabled) {
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageAt((Integer) v.getTag());
                    }
                });
            }
            if (dragEnabled) {
                thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), v.getTag(), 0);
                    }
                });
                thumbnail.setOnDragListener(swapOnDrop);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density));
            params.setMargins((int) (2 * density), 0, (int) (2 * density), 0);
            strip.addView(thumbnail, params);
        }
        View shutter = findViewById(R.id.shutter_button);
        if (shutter != null) {
            shutter.setVisibility(hideShutter ? View.GONE : View.VISIBLE);
        }
    }

    protected void setupDeleteListeners() {
        deleteEnabled = true;
        loadImages();
    }

    protected void setupDragAndDrop() {
        dragEnabled = true;
        loadImages();
    }

    protected void deleteImageAt(int index) {
        PhotosPostAdManager.getInstance().removeAtPosition(index);
        loadImages();
    }
}
