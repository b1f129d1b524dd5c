package com.ralmeto.adoosapp.fragments;

import com.ralmeto.adoosapp.adapters.MainV3PostGridAdapter;
import com.ralmeto.adoosapp.adapters.MyAdsPromoteGridAdapter;

/**
 * Esta clase es lo mismo que {@link MyItemsQueryFragment}, sólo que usa un adaptador diferente
 * que muestra directamente el botón de llamar a la acción de promover el item.
 */
public class MyItemsPromoteFragment extends MyItemsQueryFragment {

    /**
     * The only difference from the parent: an adapter that shows the promote button.
     */
    @Override
    protected MainV3PostGridAdapter getAdapter() {
        return new MyAdsPromoteGridAdapter(this, postList, postListContainer);
    }
}
