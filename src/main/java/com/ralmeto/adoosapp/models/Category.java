/*
 * Holds a category's display name, image resource id and section id, plus a description that can
 * be set later.
 */
package com.ralmeto.adoosapp.models;

public class Category {

    private String categoryName = "";
    private int catImageResID = 0;
    private String description;

    private int sectionID;

    public Category(String catName, int catImageResID, int sectionID) {
        this.categoryName = catName;
        this.catImageResID = catImageResID;

        this.sectionID = sectionID;
    }

    public String getName() {
        // This getter and getDescription turn null into "", so callers never get null from them.
        return categoryName != null ? categoryName : "";
    }

    public int getImageResourceID() {
        return catImageResID != 0 ? catImageResID : 0;
    }

    public int getSectionID() {
        return sectionID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description != null ? description: "";
    }
}
