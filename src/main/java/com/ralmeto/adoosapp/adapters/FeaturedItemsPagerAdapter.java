/*
 * Shows featured items as ViewPager pages, each a photo with the item's title and formatted price.
 * Tapping a page asks the hosting ItemListQueryFragment to open that item. Pages are inflated and
 * added in instantiateItem and removed in destroyItem. getPageWidth sizes each page so several fit
 * across the screen. Because getItemPosition always answers POSITION_NONE, every page is rebuilt
 * when the data set changes.
 */
package com.ralmeto.adoosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.ItemListQueryFragment;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FeaturedItemsPagerAdapter extends PagerAdapter {

    private Context mContext;
    private Fragment currentFragment;

    private List<RalmetoItem> items = new ArrayList<>();

    /**
     * pagerHeight is 100 dp in pixels and acts as both the minimum page width and the amount taken
     * off the screen width. 80% of pagerMargin is subtracted from each page width.
     */
    private final int pagerHeight, pagerMargin;
    /**
     * Assigned on each getPageWidth call, so it is still 0 when the constructor logs it.
     */
    private int pagerWidth;

    public FeaturedItemsPagerAdapter(Context mContext, Fragment currentFragment, List<RalmetoItem> items, int pagerMargin) {
        this.mContext = mContext;
        this.currentFragment = currentFragment;
        this.items = items;
        float dpToPx = this.currentFragment.getActivity().getResources().getDisplayMetrics().density;
        this.pagerHeight = (int) (100 * dpToPx);
        this.pagerMargin = pagerMargin;

        Log.d("Adapter", "Height " + this.pagerHeight + " Width " + pagerWidth + " Margin " + this.pagerMargin);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        View v = LayoutInflater.from(mContext).inflate(R.layout.featured_item_layout, null);
        setView(v, position);
        container.addView(v);

        return v;
    }

    private void setView(View v, final int position){


        // The fragment given to the constructor must be an ItemListQueryFragment, or this cast
        // fails on click.
        v.findViewById(R.id.featured_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ItemListQueryFragment) currentFragment).openPost(items.get(position));
            }
        });

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(position % 2 == 0 ? R.drawable.placeholder_light : R.drawable.placeholder_dark)
                .build();

        ImageLoader.getInstance().displayImage(items.get(position).getPhotoUrl(), ((ImageView) v.findViewById(R.id.featured_item)), options);

        ((TextView) v.findViewById(R.id.featured_text_title)).setText(items.get(position).getTitle());
        ((TextView) v.findViewById(R.id.featured_text)).setText(items.get(position).getFormattedPrice());
    }



    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("destroyItem", "Pos " + position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        // Requires mContext to be an Activity.
        pagerWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - pagerHeight;
        // Pick the largest page count whose page width stays between pagerHeight and 1.5 * pagerHeight
        for (int i = 15; i > 0; i--) {
            // pagerWidth / i is integer division. With density 3 (pagerHeight 300), a 1080-pixel
            // screen (pagerWidth 780) and pagerMargin 10, i = 3 gives 260 - 8 = 252, which is too
            // small. i = 2 gives 390 - 8 = 382, so the page is 382 / 780, about 0.49 of the pager.
            float viewWidth = (pagerWidth / i) - (0.80f * pagerMargin);
            Log.d("getPAgeWidth", "Pos " + position + " i " + i + " width " + viewWidth);
            if (viewWidth < pagerHeight || viewWidth > (pagerHeight * 1.5f)) {
                continue;
            } else {
                return viewWidth / pagerWidth;
            }
        }
        // Returned when no count from 15 down to 1 gives a width in range.
        return 0.2355f;
    }

}
