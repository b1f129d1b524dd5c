package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Category;

import java.util.List;

public class CategoryListAlt3Adapter extends CategoryListAlt2Adapter {

    public CategoryListAlt3Adapter(Context context, List<Category> categoryList) {
        super(context, categoryList);
    }

    /**
     * Inflates a new row on every call and ignores the recycled view. The adapter reports a single
     * view type, so a recycled row could use the other layout. Even positions get the right-image
     * layout and odd positions the left.
     */
    @Override
    public View inflateView(int position, View view, ViewGroup parent) {

        //For the alternate design, use two different views with the image located at the right and left respectively
        //This will alternate the design of the list from right to left
        if(position % 2 == 0) {
            LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.category_alt2_display_right, parent, false);
        } else {
            LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.category_alt2_display_left, parent, false);
        }
    }
}
