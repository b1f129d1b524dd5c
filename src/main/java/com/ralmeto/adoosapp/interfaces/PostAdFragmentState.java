package com.ralmeto.adoosapp.interfaces;

import android.os.Bundle;

/**
 * Interface for fragments having input fields
 * Those input fields need to be restored on an activity recreation
 */
public interface PostAdFragmentState {

    /**
     * loadData restores saved input, gatherData returns it as a Bundle.
     */
    void loadData();

    Bundle gatherData();

    /**
     * Reports whether every mandatory input field has a value.
     */
    boolean isMandatoryDataFulfilled();
}
