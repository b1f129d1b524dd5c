/*
 * Manages the picture slots of a post being created: up to MAX_PHOTOS image paths plus a
 * placeholder entry that shows a camera tile and opens the picture options when tapped. New paths
 * go to the front, ahead of the placeholder; once four photos are held the placeholder is dropped,
 * and deleting a photo brings it back. The context must implement SelectPicture, which shows the
 * upload options and is told of removed paths.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.interfaces.SelectPicture;
import com.ralmeto.adoosapp.utils.ImageTransitionHolder;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PostThumbnailsAdapter extends BaseAdapter {

    public static final String TAG = "PostThumbnailsAdapter";
    public static final String PREFIX_PATH_STORAGE = "file://";
    public static final int MAX_PHOTOS = 4;
    private final List<String> thumbnails;
    private final Context context;

    public PostThumbnailsAdapter(Context context, List<String> thumbnails) {
        this.context = context;
        // The caller's list is kept and changed in place, so the placeholder added next also
        // appears in it.
        this.thumbnails = thumbnails;
        // Empty entry is the "add picture" placeholder
        this.thumbnails.add("");
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return thumbnails.size();
    }

    @Override
    public Object getItem(int i) {
        return thumbnails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_thumbnail, parent, false);
        }

        final SelectableRoundedImageView thumbnailView = (SelectableRoundedImageView) convertView.findViewById(R.id.thumbnail);
        // Sizing runs on every bind and also resets the image to the camera icon, so a recycled
        // tile starts from the placeholder look.
        setThumbnailDimensions(thumbnailView, position);
        final ImageView deleteView = (ImageView) convertView.findViewById(R.id.delete_thumbnail);
        final String currentPathToThumbnail = thumbnails.get(position);
        // A null or empty path is treated as the placeholder tile.
        if (currentPathToThumbnail !=  null && !currentPathToThumbnail.equals("")) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(ImageTransitionHolder.getImage())
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .resetViewBeforeLoading(true)
                    .build();

            ImageLoader.getInstance().displayImage(Uri.parse(currentPathToThumbnail).toString(), thumbnailView, options);
            deleteView.setVisibility(View.VISIBLE);
            // Photo tiles drop any click listener left from an earlier placeholder bind; only the
            // delete badge reacts.
            thumbnailView.setOnClickListener(null);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteThumbnail(currentPathToThumbnail);
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SelectPicture)context).showPictureUploadOptions();
                }
            });
        }
        return convertView;
    }

    public void addThumbnail(String path) {
        thumbnails.add(0, path);
        // Example: three photos plus the placeholder make 4 entries; a fourth photo makes 5, which
        // exceeds MAX_PHOTOS, so the placeholder is removed and four photos remain.
        if (thumbnails.size() > MAX_PHOTOS) {
            thumbnails.remove("");
        }
        notifyDataSetChanged();
    }


    public void deleteThumbnail(String path) {
        if (path != null) {
            // Example: with four photos and no placeholder, the placeholder is appended first,
            // then the path is removed, leaving three photos with the placeholder last. Removal is
            // by value and drops only the first matching path.
            if (thumbnails.size() >= MAX_PHOTOS && !thumbnails.contains("")) {
                thumbnails.add(thumbnails.size(), "");
            }
            thumbnails.remove(path);
            ((SelectPicture)context).removeThumbnailPath(path);
            notifyDataSetChanged();
        }
    }

    private void setThumbnailDimensions(SelectableRoundedImageView imageView, int position) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        final float scale = context.getResources().getDisplayMetrics().density;
        int margin = (int) (4 * scale + 0.5f);
        int padding = (int) (0 * scale + 0.5f);
        // Example: on a 1080-pixel-wide screen at density 2.0 the margin is 8 px and each tile is
        // (1080 - 96) / 4 = 246 px square.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((width - (margin*12) - padding*2) / 4,
                (width - (margin*12) - padding*2) / 4);

        // The first tile has no left margin and the fourth no right margin, so the outer edges of
        // the four-tile row carry no margin.
        if (position == 0) {
           layoutParams.setMargins(0, margin, margin, margin);
        } else {
            if (position == 3) {
                layoutParams.setMargins(margin, margin, 0, margin);
            } else {
                layoutParams.setMargins(margin, margin, margin, margin);
            }
        }

        imageView.setLayoutParams(layoutParams);
        imageView.setBackgroundResource(R.drawable.upload_thumbnail_back);
        imageView.setImageResource(R.drawable.thumbnail_camera_red);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

    }

}
