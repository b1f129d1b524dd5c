/*
 * Shows local image paths in a RecyclerView, each with a checkbox, and records the checked state
 * by position in a SparseBooleanArray. All checkboxes share one listener that reads the position
 * from the checkbox tag and writes it into that array. Tapping an image adds the path to the
 * PhotosPostAdManager singleton or removes it, asks MultiPhotoSelectActivity to reload, and flips
 * the checkbox so the array follows. getCheckedItems and delete read and clear this state by path.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.MultiPhotoSelectActivity;
import com.ralmeto.adoosapp.models.ImageHolder;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MultiPhotoImageAdapter extends RecyclerView.Adapter<MultiPhotoImageAdapter.MyViewHolder>{
	/**
	 * Keyed by adapter position; a position never written reads as false.
	 */
	private SparseBooleanArray mSparseBooleanArray;
	private ArrayList<String> mImagesList;
	private Context mContext;

	public MultiPhotoImageAdapter(Context context,ArrayList<String> imagesList){
		mContext = context;
		mSparseBooleanArray = new SparseBooleanArray();
		this.mImagesList = new ArrayList<>();
		// The caller's list is kept by reference, so later changes to it show up here.
		this.mImagesList = imagesList;
	}

	/**
	 * Walks positions in list order and returns the path of each one marked true, so the result
	 * keeps the list's order.
	 */
	public ArrayList<String> getCheckedItems() {
		ArrayList<String> mTempArry = new ArrayList<>();

		for(int i=0;i<mImagesList.size();i++) {
			if(mSparseBooleanArray.get(i)) {
				mTempArry.add(mImagesList.get(i));
			}
		}

		return mTempArry;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_multiphoto_item, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		final String item = mImagesList.get(position);
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).showImageOnLoading(R.drawable.placeholder_light).build();
		ImageLoader.getInstance().displayImage("file://"+ item, holder.imageView, displayImageOptions);

		// The tag must be updated before setChecked on a recycled holder, or the shared listener
		// would write the new state under the old position.
		holder.checkBox.setTag(position);
		holder.checkBox.setOnCheckedChangeListener(mCheckedChangeListener);

		// The listener is already attached, so this call also writes into the array; e.g. a path
		// the manager already holds but the array lacks becomes true in the array here.
		holder.checkBox.setChecked(mSparseBooleanArray.get(position) || PhotosPostAdManager.getInstance().hasImage(item));
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The array's value at click time decides between adding and removing.
				if(!mSparseBooleanArray.get(position)) {
					// When the manager refuses another image, the tap does nothing: no add, no
					// reload and no checkbox change.
					if(PhotosPostAdManager.getInstance().canAddImage()) {
						PhotosPostAdManager.getInstance().add(new ImageHolder.File(item));
						((MultiPhotoSelectActivity)mContext).loadImages();
						// Flipping the checkbox fires mCheckedChangeListener, which stores the new
						// state for this position.
						holder.checkBox.setChecked(!mSparseBooleanArray.get(position));

					}
				} else {
					PhotosPostAdManager.getInstance().remove(item);
					((MultiPhotoSelectActivity)mContext).loadImages();
					holder.checkBox.setChecked(!mSparseBooleanArray.get(position));

				}

			}
		});
	}

	@Override
	public int getItemCount() {
		return mImagesList.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public CheckBox checkBox;
		public ImageView imageView;
		public MyViewHolder(View view) {
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			imageView = (ImageView) view.findViewById(R.id.imageView1);
		}
	}
	
	CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is the Integer position stored in onBindViewHolder.
			mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
		}
	};

	/**
	 * indexOf gives -1 for an unknown path, which is skipped; the full refresh runs anyway, and on
	 * rebind a row is checked again if PhotosPostAdManager still holds its path.
	 */
	public void delete(String imgPath) {
		int index = mImagesList.indexOf(imgPath);
		if (index >= 0  && index < mImagesList.size()) {
			mSparseBooleanArray.put(index,false);
		}
		notifyDataSetChanged();
	}
}
