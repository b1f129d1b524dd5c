/*
 * Opens a tapped item and reports the fragment's header and three-column modes.
 */
package com.ralmeto.adoosapp.interfaces;

import android.view.View;

import com.ralmeto.adoosapp.models.AlgoliaItem;

public interface ItemsFragment {
    void openPost(AlgoliaItem item, View view);

    boolean is3ColumnsTest();
    boolean isHeaderEnabled();
}
