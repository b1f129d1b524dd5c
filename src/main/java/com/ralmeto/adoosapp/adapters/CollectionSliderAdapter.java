/*
 * Pages a ViewPager through collections. Each page is a freshly inflated thumbnail with a title, a
 * description and a banner image that Universal Image Loader loads from a URL. A tap on a page
 * reports its position to the listener passed in. The page's root view is also the key object the
 * pager tracks, so isViewFromObject compares by identity and destroyItem removes that same view
 * from the container.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Collection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectionSliderAdapter extends PagerAdapter {

    private List<Collection> collectionList;
    private OnCollectionSelectedListener mListener;
    /**
     * Use currentContext to access the parent activities' resources
     */
    protected Context currentContext;

    public CollectionSliderAdapter(Context context, List<Collection> collectionList, OnCollectionSelectedListener listener) {

        this.collectionList = collectionList;
        this.currentContext = context;
        this.mListener = listener;
    }

    @Override
    public int getCount() {

        // A null list is caught and counted as zero pages, so the pager can exist before any
        // collections are set.
        int count = 0;
        try {
            count = collectionList.size();
        } catch (NullPointerException e) {
            // No collections loaded yet
        }
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // The pager passes in the page views returned by instantiateItem. When one of them is not
        // found in the list, POSITION_NONE makes the pager destroy and rebuild that page after
        // notifyDataSetChanged.
        int position = collectionList.indexOf(object);
        return position == -1? POSITION_NONE : position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {

        // A new page is inflated for every instantiation; pages are never recycled.
        View rowView = inflateView(container);

        //Get the collection shown on this page
        final Collection newCollection = collectionList.get(position);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the page position, not the collection, and it must be non-null
                // or the tap throws.
                mListener.onCollectionSelected(position);
            }
        });

        loadCollectionImage(rowView, newCollection, position);

        //Load the titles and description for the collections
        TextView title = (TextView) rowView.findViewById(R.id.collection_thumbnail_title);
        title.setText(newCollection.getName());

        TextView description = (TextView) rowView.findViewById(R.id.collection_thumbnail_description);
        description.setText(newCollection.getDescription());

        // PagerAdapter requires the adapter itself to add the page to the container before
        // returning its key object.
        container.addView(rowView);
        return  rowView;
    }

    public View inflateView(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.collection_thumbnail, parent, false);

        return rowView;
    }

    private void loadCollectionImage(View view, Collection collection, int position) {


        ImageView collectionImageView = (ImageView) view.findViewById(R.id.collection_thumbnail_image);
        String imageUrl = collection.getPhotoBannerMobile();

        // An empty URL skips loading and leaves the layout's own image; a null URL would throw
        // here. A failed load shows ic_report, and cacheInMemory keeps the decoded bitmap for
        // reuse when the page is rebuilt.
        if(!imageUrl.equals("")) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.ic_report)
                    .build();
            ImageLoader.getInstance().displayImage(imageUrl, collectionImageView, options);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public interface OnCollectionSelectedListener {

        void onCollectionSelected(int selectedPosition);
    }
}
