/*
 * Empty fragment with no content, identified by the tag "blank".
 */
package com.ralmeto.adoosapp.fragments;

import android.support.v4.app.Fragment;

public class BlankFragment extends Fragment {

    public static final String TAG = "blank";

    public BlankFragment() {
    }

}
