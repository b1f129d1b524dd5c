/*
 * Fills grid cells with a post's title, price and default photo, reading the fields from each Post
 * by key and reusing a recycled cell when one is offered.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Post;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MainV2PostGridAdapter extends BaseAdapter {
    private Activity currentActivity;
    private List<Post> postList;

    private LayoutInflater inflater;

    public MainV2PostGridAdapter(Activity currentActivity, List<Post> postList) {
        this.currentActivity = currentActivity;
        this.postList = postList;
        // The inflater is fetched once from the activity and reused for every cell.
        inflater = (LayoutInflater) this.currentActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public Object getItem(int i) {
        return postList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.post_gridview_mainv2, null);
        }
        Post post = postList.get(i);
        // Titles of 16 or more characters are cut to their first 16 plus "..."; a 20-character
        // title is shortened this way, and a title of exactly 16 characters also gets the
        // ellipsis.
        String title = post.get("Title").length() >= 16 ? post.get(
                "Title").substring(0, 16) + "..." : post.get("Title");
        ((TextView)view.findViewById(R.id.mainv2_postdata_title)).setText(title);

        String price =  post.get("Price");
        // A missing or empty price is shown as 0 after the euro sign.
        if(price  == null || price.length() == 0) price = "0";

        ((TextView)view.findViewById(R.id.mainv2_postdata_price)).setText("\u20ac" + price);

        ImageView image = (ImageView) view.findViewById(R.id.mainv2_postimage);
        // The placeholder shows while the photo loads, and loaded images are cached in memory.
        DisplayImageOptions displayImageConfig = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.picture_not_available)
                .build();
        ImageLoader.getInstance().displayImage(
                post.getDefaultPhotoUrl(), image, displayImageConfig);

        return view;
    }
}
