/*
 * Fills a ListView with one row per Item, reusing recycled rows, showing title, price, view date
 * and photo. A row click opens DisplayAdActivity for the item at that position, and setList swaps
 * in a new list and tells the list view to redraw.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.models.Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyViewsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, since setList replaces it.
     */
    private List<Item> list;

    public MyViewsAdapter(Context ctx, List<Item> list) {
        this.context = ctx;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Item getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        Item item = list.get(position);
        // Row IDs come from each item's short ID rather than its position.
        return item.getShortID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row is reused as is and all its views are overwritten below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.myviews_row, parent, false);
        }
        Item item = list.get(position);

        // Enlaza el layout con los view de cada fila
        TextView title = (TextView) view.findViewById(R.id.myviews_title);
        TextView date   = (TextView) view.findViewById(R.id.myviews_date);
        TextView subtext = (TextView) view.findViewById(R.id.myviews_subtitle);
        ImageView img = (ImageView) view.findViewById(R.id.myviews_image);
        TextView titleHidden = (TextView) view.findViewById(R.id.myviews_title_hidden);
        View lineSeparator = view.findViewById(R.id.line_separator);

        // The layout is shared with MyLikesListAdapter, which shows these two views, so their
        // visibility is set on every bind.
        titleHidden.setVisibility(View.GONE);
        lineSeparator.setVisibility(View.VISIBLE);


        title.setText(item.getTitle());
        subtext.setText(item.getFormattedPrice());

        // Establece la fecha
        date.setText(item.getFormattedViewDate());

        subtext.setVisibility(View.VISIBLE);


        // Carga la imagen si existe
        img.setImageResource(android.R.color.transparent);
        // The image is cleared to transparent first so a recycled row does not show the previous
        // item's photo while this one loads.
        ImageLoader.getInstance().displayImage(item.getPhotoUrl("?w=150"), img);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position is captured, so the item is read from the list at click time;
                // after setList it refers to the new list.
                displayPost(position);
            }
        });
        return view;
    }

    private void displayPost(int position) {
        Intent intent = new Intent(context, DisplayAdActivity.class);
        // The activity receives the item's long ID, while getItemId uses the short ID.
        intent.putExtra("postId", list.get(position).getLongID());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the ListView rebinds its rows
     * from the new data.
     */
    public void setList(List<Item> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }
}
