/*
 * Pairs a distance in meters and an id with a label, given either as a string resource or as
 * literal text.
 */
package com.ralmeto.adoosapp.models;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class DistanceOption implements Serializable{

    private int stringRes;
    private String string;
    private int distanceInMeters;
    private int id;

    /**
     * string stays null here, which marks the resource as the label to use.
     */
    public DistanceOption(int stringRes, int distanceInMeters, int id) {
        this.stringRes = stringRes;
        this.id = id;
        this.distanceInMeters = distanceInMeters;
    }

    /**
     * stringRes stays 0 here. getStringRes boxes it, so it returns 0 rather than null.
     */
    public DistanceOption(String string, int distanceInMeters, int id) {
        this.string =string;
        this.id = id;
        this.distanceInMeters = distanceInMeters;
    }

    @Nullable
    public Integer getStringRes() {
        return stringRes;
    }

    @Nullable
    public String getString() {
        return string;
    }

    public int getDistanceInMeters() {
        return distanceInMeters;
    }

    public int getId() {
        return id;
    }
}
