package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shows each photo of a list of URLs at full width, one under another.
 */
public class SimplePhotoAdapter extends BaseAdapter {
    private final List<String> photoUrls;
    private final Activity activity;

    public SimplePhotoAdapter(List<String> photoUrls, Activity activity) {
        this.photoUrls = photoUrls;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return photoUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ImageLoader.getInstance().displayImage(photoUrls.get(position), imageView);
        return imageView;
    }
}
