/*
 * Holds a named collection with its description, banner image names and two item lists, featured
 * and regular. The no-arg constructor starts every string as "" and every list as empty, so a new
 * instance returns no nulls from its getters.
 */
package com.ralmeto.adoosapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Collection implements Serializable {

    private String name, description;
    private int collectionID = 13;
    private List<RalmetoItem> items, itemsFeatured;
    private String photoBannerMobile, photoBannerMobileLanding;


    public Collection() {
        this.name = "";
        this.description = "";
        this.photoBannerMobile = "";
        this.photoBannerMobileLanding = "";
        this.items = new ArrayList<>();
        this.itemsFeatured = new ArrayList<>();
    }

    public int getId() {
        return collectionID;
    }

    public String getName() {
        return name;
    }

    public String getPhotoBannerMobile() {
        return photoBannerMobile;
    }

    public String getDescription() {
        return description;
    }

    public List<RalmetoItem> getItemsFeatured() {
        return itemsFeatured;
    }

    public List<RalmetoItem> getItems() {
        return items;
    }
}
