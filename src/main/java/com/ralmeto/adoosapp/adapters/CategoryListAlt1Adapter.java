package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.models.Category;

import java.util.List;

/**
 * This adapter handles the behavior of each of the elements in the grid
 * by adding each of the views.
 */
public class CategoryListAlt1Adapter extends BaseAdapter {

    /**
     * Not copied; changes to the caller's list show on the next notifyDataSetChanged.
     */
    private List<Category> categoryList;
    private Context currentContext;

    public CategoryListAlt1Adapter(Context context, List<Category> categoryList) {
        this.categoryList = categoryList;
        this.currentContext = context;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        // Inflate only when there is no recycled row to reuse. Passing false with the parent
        // applies its layout params but leaves attaching to the grid.
        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.category_alt1_display, parent, false);
        }

        //Get each of the categories to be added to the grid
        Category newCategory = categoryList.get(position);
        // Read on every bind, so a resource qualifier can change the column count per
        // configuration.
        int gridColumns = currentContext.getResources().getInteger(R.integer.categoryv2_gridcolumns);

        loadCategoryImage(rowView, newCategory, gridColumns, position);

        //Load the titles and descriptions for the categories
        TextView titleView = (TextView) rowView.findViewById(R.id.categoryalt1_title);
        // toUpperCase() uses the device's default locale.
        String title =  newCategory.getName().toUpperCase();
        titleView.setText(title);

        TextView description = (TextView) rowView.findViewById(R.id.categoryalt1_subtitle);
        description.setText(newCategory.getDescription());

        return rowView;
    }

    /**
     * Both branches pick the same left image view, so the column count does not change which view
     * gets the image.
     */
    private void loadCategoryImage(View view, Category newCategory, int gridColumns, int position) {

        Log.e("probando",String.valueOf(position));

        //Both the single and multi column layouts use the left image view
        ImageView categoryImageViewLeft = null;
        if(gridColumns == 1){
            categoryImageViewLeft = (ImageView) view.findViewById(R.id.categoryalt1_image_left);


        }else{
            int pos = position%2;
            Log.e("numero de categoria", String.valueOf(position));
            Log.e("probando",String.valueOf(pos));
            categoryImageViewLeft = (ImageView) view.findViewById(R.id.categoryalt1_image_left);
        }

        //Set the images for the gridview
        categoryImageViewLeft.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Visibility is set on every bind because a recycled row keeps its previous state.
        categoryImageViewLeft.setVisibility(View.VISIBLE);

        // Add the image to each of the imageview elements
        BitmapLoader.INSTANCE.loadBitmapFromResource(newCategory.getImageResourceID(), categoryImageViewLeft,
                                                     currentContext, 100, 100, false);

    }


}
