/*
 * Supplies rows for faceted-browsing categories, each row a text view whose label is the
 * category's taxonomy name read as a string resource id. The row width is computed once in the
 * constructor from the screen size, and getView applies it to every row it builds.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.TaxonomyCount;
import com.ralmeto.adoosapp.utils.UnitConverter;

import java.util.List;

public class FacetedBrowsingAdapter extends BaseAdapter {

    private final Context context;
    private final List<TaxonomyCount> facetedCategories;
    /**
     * Pixel width for each row: a third of the screen width minus 5 dp. It stays 0 when the
     * context is null.
     */
    private int viewWidth;

    public FacetedBrowsingAdapter(Context context, List<TaxonomyCount> facetedCategories) {
        this.context = context;
        this.facetedCategories = facetedCategories;
        setViewWidth();
    }

    @Override
    public int getCount() {
        return facetedCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return facetedCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.row_faceted_taxonomy, parent, false);

        TextView textView = (TextView)row.findViewById(R.id.row_faceted_name);

        // The text view's layout params object gets the computed width and is then set on the
        // whole row.
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.width = viewWidth;
        row.setLayoutParams(params);

        // A missing position, a missing string resource or a null taxonomy leaves the row without
        // text instead of failing. Only the first and last cases are logged.
        try {
            TaxonomyCount tax = facetedCategories.get(position);
            // The taxonomy name is a string resource id
            textView.setText(tax.taxonomy.getName().intValue());

        } catch (IndexOutOfBoundsException indeo){
            indeo.printStackTrace();
            Log.e(FacetedBrowsingAdapter.class.getSimpleName(), "No hay ninguna categoria en la position "+position+" de la lista de taxonomias. No se setea el nombre de la row.");
        }
        catch(Resources.NotFoundException re){
        }
        catch(NullPointerException npe){
            Log.e(FacetedBrowsingAdapter.class.getSimpleName(), "taxonomía nula");
        }

        return row;
    }

    private void setViewWidth(){
        if (context!=null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // dpToPx converts 5 dp to pixels at the screen density. If that gives 15 on a
            // 1080-pixel-wide screen, each row is 1080 / 3 - 15 = 345 pixels.
            viewWidth = size.x / 3 - UnitConverter.dpToPx(dm.density, 5);
        }
    }
}
