/*
 * Fills a ListView with posts, each row showing a network thumbnail loaded through the ImageLoader
 * held by HTTPRequester.INSTANCE, the title, a dollar-prefixed price and a shortened description.
 * Missing text fields fall back to an empty string through getWithDefaultValue.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Post;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class PostListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Post> postList;

    public PostListAdapter(Activity activity, List<Post> postList) {
        this.activity = activity;
        this.postList = postList;
        // The inflater is looked up once here and reused for every new row.
        inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public Object getItem(int location) {
        return postList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused, so only a row's first use inflates the layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.post_list_row, null);
        }

        // NetworkImageView needs this shared Volley loader to fetch and cache the thumbnail for
        // the URL set below.
        ImageLoader imageLoader = HTTPRequester.INSTANCE.getImageLoader();

        // post image
        NetworkImageView postImageView = (NetworkImageView) convertView.findViewById(R.id.post_image);

        TextView title = (TextView) convertView.findViewById(R.id.post_title);
        TextView price = (TextView) convertView.findViewById(R.id.post_price);
        TextView description = (TextView) convertView.findViewById(R.id.post_description);

        // getting post data for the row
        Post p = postList.get(position);

        // thumbnail image
        postImageView.setImageUrl(p.getDefaultPhotoUrl(), imageLoader);

        // title
        title.setText(p.getWithDefaultValue("Title",""));

        // price
        price.setText("$" + p.getWithDefaultValue("Price",""));

        // description, truncated to 80 characters
        String desc = p.getWithDefaultValue("Description","");
        // Descriptions over 80 characters keep their first 80 plus "...": a 100-character text
        // becomes 83 characters, while one of exactly 80 is shown whole.
        if(desc.length() > 80) desc = desc.substring(0, 80) + "...";
        description.setText(desc);

        return convertView;
    }

}
