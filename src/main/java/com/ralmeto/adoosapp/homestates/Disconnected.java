/*
 * Root home state shown without connectivity: loading swaps a NoInternetFragment, tagged
 * "noInternet", into the main frame container and leaves the toolbar as it was.
 */
package com.ralmeto.adoosapp.homestates;

import android.support.v4.app.Fragment;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.fragments.NoInternetFragment;

public class Disconnected extends HomeState {
    public Disconnected(AbstractHomeActivity homeActivity, HomeState previousState, boolean loadNewView) {
        super(homeActivity, previousState, loadNewView);
    }

    @Override
    public boolean isRootState() {
        return true;
    }

    @Override
    public void loadView(final AbstractHomeActivity homeActivity) {
        // An IllegalStateException from the transaction, such as one from committing after state
        // is saved, is printed, and the frame keeps its old content.
        try {
            ((Fragment) homeActivity).getChildFragmentManager().beginTransaction().replace(R.id.main_frame_container, new NoInternetFragment(), "noInternet").commit();
        }
        catch (IllegalStateException ise){
            ise.printStackTrace();
        }
    }

    @Override
    public void deployToolbarConfiguration(AbstractHomeActivity homeActivity) {
    }
}
