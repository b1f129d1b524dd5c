/*
 * Swaps in a SwitchableFragment, with or without an animation.
 */
package com.ralmeto.adoosapp.interfaces;

import com.ralmeto.adoosapp.fragments.SwitchableFragment;

public interface FragmentSwitcher {

    void switchFragment(SwitchableFragment fragment, boolean setAnimation);
}
