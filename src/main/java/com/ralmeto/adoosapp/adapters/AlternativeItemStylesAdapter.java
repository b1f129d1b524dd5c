/*
 * Lets one listing grid draw regular item cells in one of four layouts chosen at construction,
 * while every other view type falls through to the parent adapter. onCreateViewHolder inflates the
 * layout for the chosen style, forces the picture to a fixed pixel height and wires clicks to the
 * hosting fragment. onBindViewHolder then routes each regular cell to a style-specific binder that
 * fills picture, title and price, and the CAROUSELL binder also fills the seller's avatar and
 * name. Clicks cast the fragment to AlternativeListingFragment, so it must be one.
 */
package com.ralmeto.adoosapp.adapters;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.AlternativeListingFragment;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.viewholders.AltPostViewHolder;
import com.ralmeto.adoosapp.viewholders.PostViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlternativeItemStylesAdapter extends AlgoliaItemsAdapter{

			
	/**
	 * Style codes are checked in both onCreateViewHolder and onBindViewHolder; any other value
	 * sends both methods to the parent adapter, so the holder created and the binder used stay
	 * matched.
	 */
	public static final int CELL_STYLE_WALLAPOP = 0;
	public static final int CELL_STYLE_LETGO = 1;
	public static final int CELL_STYLE_CAROUSELL = 2;
	public static final int CELL_STYLE_WISH = 3;
			
	protected int cellStyle = CELL_STYLE_WALLAPOP;
	/**
	 * Height of every cell's picture in pixels, set once in the constructor from the dp argument.
	 */
	protected int cellHeightInPixels = 0;
	
	public AlternativeItemStylesAdapter(Fragment fragment, List<AlgoliaItem> postList, RecyclerView postListContainer, @Nullable List<View> headers, int cellStyle, int cellHeightInDp) {
		super(fragment, postList, postListContainer, headers);
		// Converts dp to px with the fragment's display density, for example 150 dp at density 2.0
		// gives 300 px; the int cast drops any fraction.
		cellHeightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellHeightInDp, fragment.getResources().getDisplayMetrics());
		this.cellStyle = cellStyle;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View v = null;

	    // -1 is the view type of a regular item cell
	    if (viewType == -1) {
	    	
	    	if (cellStyle == CELL_STYLE_WALLAPOP) {
	    		Log.d(getClass().getName(), "Listado estilo wallapop");
	    		v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_wallapop_gridview, parent, false);
	    	}
	    	else if (cellStyle == CELL_STYLE_LETGO) {
	    		Log.d(getClass().getName(), "Listado estilo letgo");
	    		v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_letgo_gridview, parent, false);
	    	}
	    	else if (cellStyle == CELL_STYLE_CAROUSELL) {
	    		Log.d(getClass().getName(), "Listado estilo carousell");
	    		v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_carousell_gridview, parent, false);
	    	}
	    	else if (cellStyle == CELL_STYLE_WISH) {
	    		Log.d(getClass().getName(), "Listado estilo wish");
	    		v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_wish_gridview, parent, false);
	    	}
	    	else {
	    		// Unknown style: the parent creates its own holder, and onBindViewHolder also
	    		// delegates for this style.
	    		return super.onCreateViewHolder(parent, viewType);
	    	}

	    	// Every style layout must contain R.id.post_image; otherwise findViewById returns null
	    	// and the next line throws a NullPointerException.
	    	View postImage = v.findViewById(R.id.post_image);
	    	ViewGroup.LayoutParams lp = postImage.getLayoutParams();
	    	// The params object is changed in place before the cell is first laid out, so every
	    	// picture in the grid gets the same height.
	    	lp.height = cellHeightInPixels;
	    	v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Holders are recycled across positions, so the position is looked up when
						// the click happens rather than fixed when the holder is made.
						int itemPosition = postListContainer.getChildLayoutPosition(v);
	
						// The empty-list check avoids a lookup in an empty list; any other
						// out-of-range position throws IndexOutOfBoundsException, which the catch
						// logs instead of crashing.
						if (!postList.isEmpty())
							((AlternativeListingFragment)currentFragment).openPost(postList.get(itemPosition));
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			});
	    	
	        return new AltPostViewHolder(v);
	    }
	    
	    return super.onCreateViewHolder(parent, viewType);
	}
	
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	// Only view type -1, the regular item cell, gets a styled binding; headers and other types
    	// go to the parent.
    	if (getItemViewType(position) == -1) {
    		if (cellStyle == CELL_STYLE_WALLAPOP) {

    			Log.d(getClass().getName(), "Listado estilo wallapop");
    			onBindWallapopView(holder, position);
    		}
        	else if (cellStyle == CELL_STYLE_LETGO) {
        		Log.d(getClass().getName(), "Listado estilo letgo");
        		onBindLetgoView(holder, position);
        	}
	    	else if (cellStyle == CELL_STYLE_CAROUSELL) {
	    		Log.d(getClass().getName(), "Listado estilo carousell");
	    		onBindCarousellView(holder, position);
	    	}
	    	else if (cellStyle == CELL_STYLE_WISH) {
	    		Log.d(getClass().getName(), "Listado estilo wish");
	    		// CELL_STYLE_WISH cells are filled by the same binder as CELL_STYLE_LETGO; only
	    		// their inflated layout differs.
	    		onBindLetgoView(holder, position);
	    	}
        	else {
        		super.onBindViewHolder(holder, position);
        	}
        }
    	else {
    		super.onBindViewHolder(holder, position);
    	}
    }
	
	/**
	 * Fills picture, title and price for the letgo and wish layouts; the holder must be the
	 * AltPostViewHolder created above.
	 */
	private void onBindLetgoView(RecyclerView.ViewHolder holder, int position) {
		AlgoliaItem item = postList.get(position);		

		// The picture is hidden when the URL is null, empty or ends in nophoto.jpg; matches must
		// cover the whole string, so .* allows any prefix. For example .../img/nophoto.jpg is
		// hidden, but .../nophoto.jpg?x=1 is not.
		if(item.getPhotoUrl() != null && !item.getPhotoUrl().isEmpty() && !item.getPhotoUrl().matches(".*nophoto\\.jpg")) {
        	((AltPostViewHolder) holder).getPicture().setVisibility(View.VISIBLE);
        	// Visibility is set back to VISIBLE on purpose, because a recycled holder may have
        	// been hidden for an earlier item.
        	ImageLoader.getInstance().displayImage(item.getPhotoUrl(), ((AltPostViewHolder) holder).getPicture());
        }
        else {
        	((AltPostViewHolder) holder).getPicture().setVisibility(View.GONE);
        }
		String title = item.getTitle();
        // The title is hidden when null or empty and shown otherwise; both branches set visibility
        // because holders are reused.
        if(title != null && title.length() != 0) {
        	((AltPostViewHolder) holder).getTitle().setVisibility(View.VISIBLE);
        	((AltPostViewHolder) holder).getTitle().setText(title);
        }
        else
        	((AltPostViewHolder) holder).getTitle().setVisibility(View.GONE);
		
        String currency = item.getCurrency();
        if(currency == null || currency.length() == 0)
			currency = RalmetoLoginManager.INSTANCE.getUserCurrency();
        
		String price = item.getPrice();
		if(price != null && price.length() == 0){
		}
        ((AltPostViewHolder) holder).getPrice().setText(item.getFormattedPrice());	
	}
	
	/**
	 * Fills the same picture, title and price fields as onBindLetgoView, for CELL_STYLE_WALLAPOP
	 * cells.
	 */
	private void onBindWallapopView(RecyclerView.ViewHolder holder, int position) {
		AlgoliaItem item = postList.get(position);
        

		if(item.getPhotoUrl() != null && !item.getPhotoUrl().isEmpty() && !item.getPhotoUrl().matches(".*nophoto\\.jpg")) {
        	((AltPostViewHolder) holder).getPicture().setVisibility(View.VISIBLE);
        	ImageLoader.getInstance().displayImage(item.getPhotoUrl(), ((AltPostViewHolder) holder).getPicture());
        }
        else {
        	((AltPostViewHolder) holder).getPicture().setVisibility(View.GONE);
        }
		 String title = item.getTitle();
        if(title != null && title.length() != 0) {
        	((AltPostViewHolder) holder).getTitle().setVisibility(View.VISIBLE);
        	((AltPostViewHolder) holder).getTitle().setText(title);
        }
        else
        	((AltPostViewHolder) holder).getTitle().setVisibility(View.GONE);
		
        String currency = item.getCurrency();
        if(currency == null || currency.length() == 0)
			currency = RalmetoLoginManager.INSTANCE.getUserCurrency();
        
		String price = item.getPrice();
		if(price != null && price.length() == 0){
		}
        ((AltPostViewHolder) holder).getPrice().setText(item.getFormattedPrice());
	}
	
	/**
	 * Fills the CAROUSELL cell: the shared picture, title and price fields plus the seller's
	 * avatar and name.
	 */
	private void onBindCarousellView(RecyclerView.ViewHolder holder, int position) {
		AlgoliaItem item = postList.get(position);
        

		if(item.getPhotoUrl() != null && !item.getPhotoUrl().isEmpty() && !item.getPhotoUrl().matches(".*nophoto\\.jpg")) {
        	((AltPostViewHolder) holder).getPicture().setVisibility(View.VISIBLE);
        	ImageLoader.getInstance().displayImage(item.getPhotoUrl(), ((AltPostViewHolder) holder).getPicture());
        }
        else {
        	((AltPostViewHolder) holder).getPicture().setVisibility(View.GONE);
        }
		
		 String title = item.getTitle();
        if(title != null && title.length() != 0) {
        	((AltPostViewHolder) holder).getTitle().setVisibility(View.VISIBLE);
        	((AltPostViewHolder) holder).getTitle().setText(title);
        }
        else
        	((AltPostViewHolder) holder).getTitle().setVisibility(View.GONE);
		
        String currency = item.getCurrency();
        if(currency == null || currency.length() == 0)
			currency = RalmetoLoginManager.INSTANCE.getUserCurrency();
        
		String price = item.getPrice();
		if(price != null && price.length() == 0){
		}
        
		((AltPostViewHolder) holder).getPrice().setText(item.getFormattedPrice());

		// The avatar is cached in memory and shows a light grey drawable while loading;
		// getActivity must be non-null here, so the fragment has to be attached during binding.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		 .cacheInMemory(true).showImageOnLoading(new ColorDrawable(ContextCompat.getColor(this.currentFragment.getActivity(), R.color.light_gray))).build();
		// item.getUser() is used without a null check, so every item shown in this style needs a
		// user.
		ImageLoader.getInstance().displayImage(item.getUser().getPhotoUrl(), ((AltPostViewHolder) holder).getUserPicture(), options);
		((AltPostViewHolder) holder).getUserName().setText(item.getUser().getName());
	}
}
