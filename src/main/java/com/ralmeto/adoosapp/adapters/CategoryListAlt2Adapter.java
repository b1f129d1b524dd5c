/*
 * Supplies the rows of a category grid or list: each row is inflated or reused, gets its category
 * image loaded through BitmapLoader, and gets a title taken from the taxonomy found for the
 * category's section ID rather than from the category's own name. The image and title are then
 * tinted with one colour picked from the taxonomy ID in setCategoryColor. inflateView is public
 * and currentContext protected so a subclass can swap the row layout per position while keeping
 * the rest of getView. Any such layout must still contain the categoryalt2 image and title IDs,
 * because the binding code looks them up unconditionally.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.models.Category;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;

import java.util.List;

/**
 * This class handles the loading of the views for the category list,
 * tinting each image and title with the color of its taxonomy.
 */
public class CategoryListAlt2Adapter extends BaseAdapter {

    /**
     * Taxonomy IDs recognised by setCategoryColor; they are compared with Taxonomy.getID(), so
     * they must match the IDs the taxonomy data uses, and any ID missing from this list gets no
     * tint.
     */
    public static final int ID_MOTORS = 2;
    public static final int ID_MISCELLANEOUS = 3;
    public static final int ID_PROPERTY = 4;
    public static final int ID_JOBS = 7;
    public static final int ID_SERVICES = 8;
    public static final int ID_SPORTS = 13;
    public static final int ID_TELECOMS = 19;
    public static final int ID_HOME = 23;
    public static final int ID_PETS = 24;
    public static final int ID_BABIES = 27;
    public static final int ID_BOOKS = 30;
    public static final int ID_MUSICAL = 31;
    public static final int ID_COLLECTIBLES = 35;
    public static final int ID_FASHION  = 337;
    public static final int ID_ELECTRONICS = 338;
    public static final int ID_BUSINESSEQUIPMENT = 391;


    /**
     * Protected so subclasses that override inflateView can reach the inflater service.
     */
    protected Context currentContext;
    private List<Category> categoryList;

    /**
     * The list is kept by reference, so getCount and getView always read its current contents.
     */
    public CategoryListAlt2Adapter(Context context, List<Category> categoryList) {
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

        // The position doubles as the item ID, so IDs shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Inflation goes through an overridable method so a subclass can choose the layout by
        // position.
        View rowView = inflateView(position, view, parent);

        //Get each of the categories to be added to the grid
        Category newCategory = categoryList.get(position);

        // The category's section ID must resolve to a taxonomy, because the result is used
        // directly for both the title and the colour.
        Taxonomy newTaxonomy = TaxonomiesManager.INSTANCE.findTaxonomy(newCategory.getSectionID());
        // Read from an integer resource, so the value can differ per screen configuration.
        int gridColumns = currentContext.getResources().getInteger(R.integer.categoryv2_gridcolumns);

        //Load the image and title for the category
        ImageView imageView = loadCategoryImage(rowView, newCategory, gridColumns, position);
        TextView titleView = (TextView) rowView.findViewById(R.id.categoryalt2_title);

        // The taxonomy name is a string resource ID resolved here, so every category in the same
        // taxonomy shows the same title.
        titleView.setText(currentContext.getString(newTaxonomy.getName()));
        // The tint follows the taxonomy ID, not the category's own ID.
        setCategoryColor(imageView, titleView, newTaxonomy.getID());

        return rowView;
    }

    /**
     * Reuses the view the list hands back when there is one; otherwise it inflates with
     * attachToRoot false, so the parent's layout params apply while the list itself adds the row.
     */
    public View inflateView(int position, View view, ViewGroup parent) {

        View rowView = view;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.category_alt2_display, parent, false);
        }
        return rowView;
    }

    /**
     * The image is requested at 100 by 100, and FIT_CENTER scales it to fit the view while keeping
     * its aspect ratio.
     */
    private ImageView loadCategoryImage(View view, Category newCategory, int gridColumns, int position) {

        ImageView imageView = (ImageView) view.findViewById(R.id.categoryalt2_image_left);

        //Set the images for the gridview
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Visibility is set again on every bind, not only when the row is first inflated.
        imageView.setVisibility(View.VISIBLE);

        // Add the image to the imageview elemnt

        BitmapLoader.INSTANCE.loadBitmapFromResource(newCategory.getImageResourceID(), imageView,
                                                     currentContext, 100, 100, false);

        // Returned so getView tints the same view it just filled.
        return imageView;
    }

    /**
     * Each case applies one colour resource to both the image filter and the title text. An ID
     * with no case leaves both views untouched, so a reused row keeps whatever colour it had
     * before.
     */
    private void setCategoryColor(ImageView imageLeft, TextView titleView, int taxonomyId) {

        switch (taxonomyId) {

            case ID_MOTORS:
                // setColorFilter with a single colour uses SRC_ATOP mode, so the image's opaque
                // pixels take the flat colour and its transparent areas stay clear.
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.green));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.green));
                break;

            case ID_MISCELLANEOUS:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.deep_purple));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.deep_purple));
                break;

            case ID_PROPERTY:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.pink_intense));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.pink_intense));
                break;

            case ID_JOBS:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.dark_blue));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.dark_blue));
                break;

            case ID_SERVICES:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.chocolate));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.chocolate));
                break;

            case ID_SPORTS:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.purple));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.purple));
                break;

            case ID_TELECOMS:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.dark_orange));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.dark_orange));
                break;

            case ID_HOME:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.light_blue));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.light_blue));
                break;

            case ID_PETS:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.trans_orange));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.trans_orange));
                break;

            case ID_BABIES:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.light_green_primary));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.light_green_primary));
                break;

            case ID_BOOKS:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.light_chocolate));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.light_chocolate));
                break;

            case ID_MUSICAL:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.dark_green));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.dark_green));
                break;

            case ID_COLLECTIBLES:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.skin_pink));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.skin_pink));
                break;

            case ID_FASHION:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.theme_primary));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.theme_primary));
                break;

            case ID_ELECTRONICS:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.aquamarine));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.aquamarine));
                break;

            case ID_BUSINESSEQUIPMENT:
                imageLeft.setColorFilter(currentContext.getResources().getColor(R.color.bluish_gray));
                titleView.setTextColor(currentContext.getResources().getColor(R.color.bluish_gray));
                break;
        }
    }
}
