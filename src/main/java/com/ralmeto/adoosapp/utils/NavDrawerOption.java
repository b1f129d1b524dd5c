/*
 * Value with no setters describing one navigation drawer entry: an id, a title, an icon resource
 * id and a count. The count defaults to 0 when the three-argument constructor is used.
 */
package com.ralmeto.adoosapp.utils;

public class NavDrawerOption {

    private String optionTitle;
    private String optionID ;
    private Integer iconID;
    private Long count;

    public NavDrawerOption(String optionID,String optionTitle,int iconID,long count)
    {
        this.optionID = optionID;
        this.optionTitle = optionTitle;
        this.iconID = iconID;
        this.count = count;
    }

    public NavDrawerOption(String optionID,String optionTitle,int iconID)
    {
        this(optionID, optionTitle, iconID, 0L);
    }

    public String getTitle()
    {
        return optionTitle;
    }

    public int getIconResource()
    {
        // The int stored at construction is boxed, so unboxing here never meets null.
        return iconID;
    }

    public String getOptionID()
    {
        return optionID;
    }

    public Long getCount()
    {
        return count;
    }
}
