/*
 * Gives a ViewPager one page per image URL; each page is inflated from a layout and filled by
 * Glide in the background, with a grey placeholder. The image view of the page built for position
 * 0 is remembered and returned by getPreviewImageView, which is null until that page has been
 * created.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.helpers.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class CategoryItemImagesPagerAdapter extends PagerAdapter {
	
	private List<String> images;
	private Context context;
	private ImageView previewImageView;
	
	public CategoryItemImagesPagerAdapter(Context context, final List<String> images){
		this.context = context;
		// The list itself is held and getCount reads it directly, so changes to it need
		// notifyDataSetChanged, as PagerAdapter requires.
		this.images = images;
	}
	
	@Override
	public int getCount() {
		return images.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.catlist_image_pager_item, container, false);
		
		// Set only once, so if page 0 is destroyed and created again the field still refers to the
		// first view.
		if (position == 0 && previewImageView == null){
			previewImageView = (ImageView)view.findViewById(R.id.imageView);
		}
		 // dontTransform skips Glide's resizing transforms, dontAnimate skips the fade-in, and
		 // DiskCacheStrategy.ALL keeps both the source and the decoded image on disk.
		 GlideApp.with(context)
				 .load(images.get(position))
				 .dontTransform()
				 .dontAnimate()
				 .diskCacheStrategy(DiskCacheStrategy.ALL)
				 .placeholder(R.drawable.placeholder_light_gray)
				 .into((ImageView)view.findViewById(R.id.imageView));
		
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the root of catlist_image_pager_item to be a LinearLayout.
		container.removeView((LinearLayout) object);
	}

	public ImageView getPreviewImageView() {
		return previewImageView;
	}
	
}
