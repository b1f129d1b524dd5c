/*
 * Notifies a listener when an item distance changes, in meters.
 */
package com.ralmeto.adoosapp.interfaces;

public interface ItemDistanceListener {

    void onItemDistanceChange(int distanceInMeters);
}
