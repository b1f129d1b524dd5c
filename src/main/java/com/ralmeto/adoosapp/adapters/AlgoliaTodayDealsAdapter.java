/*
 * Shows items as deals: the inherited binding fills each cell first, then the offer price is made
 * visible and the regular price is shown in red with a strikethrough over its whole text.
 */
package com.ralmeto.adoosapp.adapters;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.AlgoliaItem;
import com.ralmeto.adoosapp.viewholders.AltPostViewHolder;

import java.util.List;

public class AlgoliaTodayDealsAdapter extends AlgoliaItemsAdapter{


	private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
	
	public AlgoliaTodayDealsAdapter(Fragment fragment, List<AlgoliaItem> postList, RecyclerView postListContainer, @Nullable List<View> headers) {
		super(fragment, postList, postListContainer, headers);
	}
	
	@Override
	protected void loadItemData(final AltPostViewHolder holder, int position){
		// The parent binding runs first so that the price settings below override whatever it put
		// into the price views.
		super.loadItemData(holder, position);
		AlgoliaItem item = postList.get(position);
		
		holder.getPriceOffer().setVisibility(View.VISIBLE);
		holder.getPriceOffer().setText(item.getFormattedOfferPrice());
		// BufferType.SPANNABLE makes getText return a Spannable, which the cast below relies on;
		// with the default buffer type that cast would fail.
		holder.getPrice().setText(item.getFormattedPrice(), TextView.BufferType.SPANNABLE);
		holder.getPrice().setVisibility(View.VISIBLE);
		holder.getPrice().setTextColor(ContextCompat.getColor(currentFragment.getActivity(), R.color.google_red));
		
		Spannable spannable = (Spannable)holder.getPrice().getText();
		// The span runs from index 0 to the length of the formatted price, so a five-character
		// price such as 12.50 gets a span over 0..5 and is struck through entirely;
		// EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at either end.
		spannable.setSpan(STRIKE_THROUGH_SPAN, 0, item.getFormattedPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
