package com.ralmeto.adoosapp.utils;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Styles a support SearchView: search icon (optionally inside the hint), hint text and colours,
 * text colour, close icon and the search plate's background. Set what is wanted, then format().
 */
public class SearchViewFormatter {

    private int searchIconResource;
    private boolean searchIconInside;
    private boolean iconifiedByDefault;
    private String searchHintText;
    private int searchTextColorResource;
    private int searchHintColorResource;
    private int searchIconColor;
    private int searchCloseIconResource;
    private boolean searchCloseIconEnabled = true;
    private int searchPlateBackGroundResource;

    public SearchViewFormatter setSearchIconResource(int searchIconResource, boolean inside, boolean iconifiedByDefault) {
        this.searchIconResource = searchIconResource;
        this.searchIconInside = inside;
        this.iconifiedByDefault = iconifiedByDefault;
        return this;
    }

    public SearchViewFormatter setSearchHintText(String searchHintText) {
        this.searchHintText = searchHintText;
        return this;
    }

    public SearchViewFormatter setSearchTextColorResource(int searchTextColorResource) {
        this.searchTextColorResource = searchTextColorResource;
        return this;
    }

    public SearchViewFormatter setSearchHintColorResource(int searchHintColorResource) {
        this.searchHintColorResource = searchHintColorResource;
        return this;
    }

    /** A colour resource the search icon is tinted with. */
    public SearchViewFormatter setSearchIconColor(int searchIconColorResource) {
        this.searchIconColor = searchIconColorResource;
        return this;
    }

    public SearchViewFormatter setSearchCloseIconResource(int searchCloseIconResource) {
        this.searchCloseIconResource = searchCloseIconResource;
        return this;
    }

    public SearchViewFormatter setSearchCloseIconEnabled(boolean searchCloseIconEnabled) {
        this.searchCloseIconEnabled = searchCloseIconEnabled;
        return this;
    }

    public SearchViewFormatter setSearchPlateBackGroundResource(int searchPlateBackGroundResource) {
        this.searchPlateBackGroundResource = searchPlateBackGroundResource;
        return this;
    }

    public void format(SearchView searchView) {
        if (searchView == null) {
            return;
        }
        searchView.setIconifiedByDefault(iconifiedByDefault);

        if (searchPlateBackGroundResource != 0) {
            View plate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
            if (plate != null) {
                plate.setBackgroundResource(searchPlateBackGroundResource);
            }
        }

        Drawable icon = null;
        if (searchIconResource != 0) {
            icon = ContextCompat.getDrawable(searchView.getContext(), searchIconResource).mutate();
            if (searchIconColor != 0) {
                icon.setColorFilter(ContextCompat.getColor(searchView.getContext(), searchIconColor), PorterDuff.Mode.SRC_ATOP);
            }
            ImageView searchButton = searchView.findViewById(android.support.v7.appcompat.R.id.search_button);
            if (searchButton != null) {
                searchButton.setImageDrawable(icon);
            }
            ImageView magIcon = searchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
            if (magIcon != null) {
                magIcon.setImageDrawable(icon);
                magIcon.setVisibility(searchIconInside ? View.GONE : View.VISIBLE);
            }
        }

        TextView text = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        if (text != null) {
            if (searchTextColorResource != 0) {
                text.setTextColor(ContextCompat.getColor(searchView.getContext(), searchTextColorResource));
            }
            if (searchHintColorResource != 0) {
                text.setHintTextColor(ContextCompat.getColor(searchView.getContext(), searchHintColorResource));
            }
            if (searchHintText != null) {
                if (searchIconInside && icon != null) {
                    int size = (int) (text.getTextSize() * 1.25);
                    Drawable hintIcon = icon.getConstantState() != null ? icon.getConstantState().newDrawable().mutate() : icon;
                    hintIcon.setBounds(0, 0, size, size);
                    SpannableStringBuilder hint = new SpannableStringBuilder("   ");
                    hint.setSpan(new ImageSpan(hintIcon), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hint.append(searchHintText);
                    text.setHint(hint);
                } else {
                    text.setHint(searchHintText);
                }
            }
        }

        ImageView close = searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        if (close != null) {
            if (searchCloseIconResource != 0) {
                close.setImageResource(searchCloseIconResource);
            }
            close.setEnabled(searchCloseIconEnabled);
        }
    }
}
