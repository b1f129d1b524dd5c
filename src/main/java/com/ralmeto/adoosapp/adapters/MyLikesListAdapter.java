/*
 * Fills a ListView with one row per like from the given list, reusing recycled row views. Each row
 * shows the item title, the like date and either the offer price with the struck-through original
 * price in red, or just the price when there is no counteroffer. The photo is loaded through
 * ImageLoader, and clicking a row opens DisplayAdActivity for that item.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.models.Like;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyLikesListAdapter extends BaseAdapter {

    /**
     * Kept as the list passed in, so changes made by the caller show up on the next redraw.
     */
    private List<Like> mLikes;
    private Context context;
    /**
     * One span instance shared by all rows to strike through the original price.
     */
    private final static StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    public MyLikesListAdapter(Context ctx, List<Like> list) {
        this.context = ctx;
        this.mLikes = list;
    }

    @Override
    public int getCount() {
        return mLikes.size();
    }

    @Override
    public Object getItem(int position) {
        return mLikes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final Like like;

        // Inflation happens only when no recycled row is offered; a recycled row keeps its views
        // and is overwritten below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.myviews_row, parent, false);
        }

        like = mLikes.get(position);

        // Enlaza el layout con los view de cada fila
        ImageView img = (ImageView) view.findViewById(R.id.myviews_image);
        TextView date = (TextView) view.findViewById(R.id.myviews_date);
        TextView subtext = (TextView) view.findViewById(R.id.myviews_subtitle);
        TextView title = (TextView) view.findViewById(R.id.myviews_title);
        View lineSeparator = view.findViewById(R.id.line_separator);
        TextView titleHidden = (TextView) view.findViewById(R.id.myviews_title_hidden);

        // This layout is shared with MyViewsAdapter, which hides these two views, so they are made
        // visible again on each bind.
        titleHidden.setVisibility(View.VISIBLE);
        lineSeparator.setVisibility(View.VISIBLE);

        titleHidden.setText(like.getItem().getTitle());

        // Establece la fecha
        date.setText(like.getFormattedDate());

        // Any counteroffer above zero switches the row to offer mode: the title shows the offer
        // and the subtitle the original price.
        if (like.getCounteroffer() > .0f) {
            title.setText(like.getFormattedOfferPrice());
            // Set as SPANNABLE so the text can be cast to Spannable and the whole original price
            // struck through.
            subtext.setText(like.getItem().getFormattedPrice(), TextView.BufferType.SPANNABLE);
            subtext.setTextColor(ContextCompat.getColor(this.context, R.color.google_red));
            subtext.setVisibility(View.VISIBLE);
            ((Spannable) subtext.getText()).setSpan(STRIKE_THROUGH_SPAN, 0, like.getItem().getFormattedPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Without an offer the subtitle is hidden and cleared so a recycled row does not keep
            // an old struck-through price.
            subtext.setVisibility(View.GONE);
            title.setText(like.getItem().getFormattedPrice());
            subtext.setText("");
        }

        // Carga la imagen si existe
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_light_gray)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();


        // Clearing the image first keeps a recycled row from showing the previous item's photo
        // while the new one loads.
        img.setImageResource(android.R.color.transparent);
        ImageLoader.getInstance().displayImage(like.getItem().getPhotoUrl("?w=150"), img, options);

        // A new listener is set on each bind, capturing this row's like in place of the recycled
        // row's old one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPost(like);
            }
        });
        return view;
    }

    private void displayPost(Like like) {
        Intent intent = new Intent(this.context, DisplayAdActivity.class);
        // Unlike MyLikesAdapter, only the item's ID from getId is passed and nothing is fetched
        // first.
        intent.putExtra("postId", like.getItem().getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.context.startActivity(intent);
    }
}
