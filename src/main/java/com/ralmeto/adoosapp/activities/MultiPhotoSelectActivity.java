/*
 * Full-screen picker that lists gallery images in a three-column grid and keeps the chosen set in
 * the shared PhotosPostAdManager singleton. Opening without the has_other_photos extra clears that
 * set; with it, loadImages shows the images already held. Done records via setShouldGoNext whether
 * any image is held, cancel clears the set, and both close the screen. The camera button swaps to
 * CameraTakePhotosActivity with the flag set, so its photos are kept. On Android M and above the
 * grid fills only once read-storage permission is granted.
 */
package com.ralmeto.adoosapp.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.MultiPhotoImageAdapter;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.models.ImageHolder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiPhotoSelectActivity extends ImageSelectorBaseActivity {
	public static final String HAS_OTHER_PHOTOS = "has_other_photos";
	/**
	 * Request code matched in onRequestPermissionsResult; the snackbar retry reuses it so its
	 * answer lands in the same branch.
	 */
	private static final int REQUEST_FOR_STORAGE_PERMISSION = 123;
	private MultiPhotoImageAdapter imageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features are requested before setContentView, which the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_multi_photo_select); // layout for page

		boolean hasOtherPhotos = getIntent().getBooleanExtra(HAS_OTHER_PHOTOS, false);

		if (!hasOtherPhotos) {
			PhotosPostAdManager.getInstance().reset();
		} else {
			loadImages();
		}

		findViewById(R.id.camera_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MultiPhotoSelectActivity.this, CameraTakePhotosActivity.class);
				i.putExtra(HAS_OTHER_PHOTOS, true);
				startActivity(i);
				finish();
			}
		});

		findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
					Map<String, String> eventValues = new HashMap<String, String>();

					// Guests get a funnel event, tagged nopic when no image is held.
					if (!PhotosPostAdManager.getInstance().hasImages()) {
						eventValues.put("type", "nopic");
					}

					TrackersManager.INSTANCE.trackEvent("postFunnel2PhotoTake", eventValues);
				}

				// The next step is flagged only when at least one image is held; with none the
				// flag is false and the screen just closes.
				PhotosPostAdManager.getInstance().setShouldGoNext(PhotosPostAdManager.getInstance().hasImages());
				close();
			}
		});

		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotosPostAdManager.getInstance().reset();
				close();
			}
		});

		setupDeleteListeners();
		populateImagesFromGallery();

		// hideShutter is a base-class field and is set before setupDragAndDrop runs.
		hideShutter = true;
		setupDragAndDrop();
	}

	/**
	 * Keeps the grid in step with the shared list. For a gallery file, its uri is passed to the
	 * adapter's delete before the base class drops the entry. An index at or past the image count
	 * is ignored.
	 */
	@Override
	protected void deleteImageAt(int index) {
		if (PhotosPostAdManager.getInstance().getImagesCount() > index) {
			ImageHolder toBeDeleted = PhotosPostAdManager.getInstance().getImages().get(index);

			if (toBeDeleted instanceof ImageHolder.File) {
				String uri = ((ImageHolder.File) toBeDeleted).getUri();
				imageAdapter.delete(uri);
			}

			super.deleteImageAt(index);
		}
	}

	public void close() {
		this.finish();
	}

	private void populateImagesFromGallery() {
		if (mayRequestGalleryImages()) {
			initializeRecyclerView(loadPhotosFromNativeGallery());
		}
	}

	/**
	 * Returns true when the gallery can be read now: always below Android M, otherwise only if
	 * READ_EXTERNAL_STORAGE is already granted. Otherwise it starts the request and returns false,
	 * and the grid is filled later from onRequestPermissionsResult.
	 */
	private boolean mayRequestGalleryImages() {
		boolean result = true;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					REQUEST_FOR_STORAGE_PERMISSION);

			result = false;
		}

		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_FOR_STORAGE_PERMISSION:
				// An empty result array leaves the screen unchanged.
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						populateImagesFromGallery();
					} else {

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.READ_EXTERNAL_STORAGE)) {

							// Show an explanation to the user *asynchronously* --
							// don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission.
							showPermissionRationaleSnackBar();

						} else {

							// Never ask again and handle your app without permission.
							Toast.makeText(this, "Go to settings and enable permission",
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Queries MediaStore for external images, newest DATE_TAKEN first, and returns their file
	 * paths from the DATA column. managedQuery ties the cursor to this activity's lifecycle, so it
	 * is not closed here.
	 */
	private ArrayList<String> loadPhotosFromNativeGallery() {
		final String[] columns = {MediaStore.Images.Media.DATA, // Path of the file
				MediaStore.Images.Media._ID}; // You can get an _ID.
		Cursor imagecursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

		ArrayList<String> result = new ArrayList<String>();

		for (int i = 0; i < imagecursor.getCount(); i++) {
			imagecursor.moveToPosition(i);

			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

			result.add(imagecursor.getString(dataColumnIndex));

			// result.get(i) is the path just added, because exactly one path is added per row.
			System.out.println("=====> Array path => " + result.get(i));
		}

		return result;
	}

	private void initializeRecyclerView(ArrayList<String> images) {
		imageAdapter = new MultiPhotoImageAdapter(this, images);
		// Three equal columns.
		GridLayoutManager staggeredGridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Pads each cell by the item_offset dimension on all four sides.
		ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.item_offset);
		recyclerView.addItemDecoration(itemDecoration);

		recyclerView.setAdapter(imageAdapter);
	}

	/**
	 * Indefinite snackbar whose OK action repeats the permission request; the answer returns
	 * through onRequestPermissionsResult.
	 */
	private void showPermissionRationaleSnackBar() {
		Snackbar mySnackbar = Snackbar.make(findViewById(R.id.camera_button),
				"Brightmart need media permission*", Snackbar.LENGTH_INDEFINITE);
		mySnackbar.setAction("OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCompat.requestPermissions(
						MultiPhotoSelectActivity.this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						REQUEST_FOR_STORAGE_PERMISSION);
			}
		});
		mySnackbar.show();
	}

	/**
	 * Adds the same pixel offset on every side of each item, so neighbouring cells sit two offsets
	 * apart. Example: an offset of 4 px gives 8 px between cells and 4 px at the grid edges.
	 */
	public static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

		private int mItemOffset;

		public ItemOffsetDecoration(int itemOffset) {
			mItemOffset = itemOffset;
		}

		/**
		 * Resolves the dimension resource to whole pixels for the current display density.
		 */
		public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
			this(context.getResources().getDimensionPixelSize(itemOffsetId));
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
		}
	}
}
