/*
 * Adapts a backend item record to the Item interface, with fallbacks in the getters. The photo URL
 * falls back to the first large photo and is passed through getImgixUrl, a zero image ratio reads
 * as 1, a missing location reads as "", and the creation date is scaled from seconds to
 * milliseconds. The ten vertical slots field1..field10 are read by reflection on their names
 * through fieldValue, which hasVerticalFields, getShowVerticalsFieldsTags and getField all share.
 */
package com.ralmeto.adoosapp.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An item as the app's backend sends it (read with Gson), and as the recently-viewed list stores
 * it (Item.toFirebaseMap keys). "id" is the long id, "postId" the short one; dates are in seconds.
 * field1..field10 hold the vertical attribute values.
 */
public class RalmetoItem extends Item {

    private String id;
    private long postId;
    private String title;
    private String description;
    private String price;
    private String currency;
    private String photoUrl;
    private List<String> largePhotos;
    private float imageRatio;
    private String latitude;
    private String longitude;
    private String locationDescription;
    private String countryID;
    private Integer taxonomyID;
    private Integer taxonomyID1;
    private String status;
    private Integer views;
    private User user;
    private boolean stripeEnabled;
    private long dateCreate;
    private long dateUpdate;
    private double viewDate;
    public double likeOffer;
    /**
     * These names must stay field1..field10, because fieldValue looks them up by the string
     * "field" plus a number.
     */
    private Object field1, field2, field3, field4, field5, field6, field7, field8, field9, field10;

    public RalmetoItem() {
    }

    public RalmetoItem(String id, String title, String photoUrl, String price, String currency) {
        this.id = id;
        this.title = title;
        this.photoUrl = photoUrl;
        this.price = price;
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getViews() {
        return views;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public AlgoliaItem toAlgoliaItem() {
        // postId is passed on as text, and a null taxonomyID becomes 0.
        return new AlgoliaItem(photoUrl, largePhotos, title, price, currency, id,
                String.valueOf(postId), user, description, taxonomyID == null ? 0 : taxonomyID);
    }

    @Override
    public String getPhotoUrl() {
        // An empty photoUrl falls back to the first large photo. If there is none, the empty or
        // null photoUrl is still handed to getImgixUrl.
        String photo = !TextUtils.isEmpty(photoUrl) ? photoUrl
                : (largePhotos != null && !largePhotos.isEmpty() ? largePhotos.get(0) : photoUrl);
        return getImgixUrl(photo);
    }

    @Override
    public String getPhotoUrl(String selection) {
        return getPhotoUrl() + selection;
    }

    @Override
    public float getImageRatio() {
        // An unset ratio of 0 reads as 1, which is square.
        return imageRatio != 0.0f ? imageRatio : 1.0f;
    }

    @Override
    public List<String> getPhotos() {
        return largePhotos != null ? largePhotos : new ArrayList<String>();
    }

    @Override
    public String getLesserPictureUrl() {
        // A ratio above 1 adds a height bound: a ratio of 1.5 gives "?w=150&h=250", while a ratio
        // of 0.8 or 1 gives "?w=150".
        return getPhotoUrl() + (getImageRatio() > 1.0f ? "?w=150&h=250" : "?w=150");
    }

    @Override
    public String getEvenLesserPictureUrl() {
        return getPhotoUrl() + (getImageRatio() > 1.0f ? "?w=100&h=170" : "?w=100");
    }

    @Override
    public long getCreationDateTimestamp() {
        // Seconds are turned into milliseconds, so 1000 becomes 1000000.
        return dateCreate * 1000;
    }

    @Override
    protected long getViewDateTimestamp() {
        // The fractional part is cut off and no scaling is applied, unlike
        // getCreationDateTimestamp.
        return (long) viewDate;
    }

    @Override
    protected long getDateTimestamp() {
        // Falls back to the creation time when dateUpdate is 0. The value is returned unscaled.
        return dateUpdate != 0 ? dateUpdate : dateCreate;
    }

    @Override
    public Integer getTaxonomyID1() {
        return taxonomyID1;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getLocationName() {
        return locationDescription != null ? locationDescription : "";
    }

    @Override
    public long getShortID() {
        return postId;
    }

    @Override
    public String getLongID() {
        return id;
    }

    @Override
    public String getCountryId() {
        return countryID;
    }

    @Override
    public String getTaxonomy() {
        // A null taxonomyID gives the text "null".
        return String.valueOf(taxonomyID);
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    protected double getOfferPrice() {
        return likeOffer;
    }

    @Override
    public String getLat() {
        return latitude;
    }

    @Override
    public String getLong() {
        return longitude;
    }

    @Override
    public boolean isStripeEnabled() {
        return stripeEnabled;
    }

    @Override
    public boolean hasVerticalFields() {
        // Any non-null slot counts, whatever its value.
        for (int i = 1; i <= 10; i++) {
            if (fieldValue("field" + i) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tags read "<attribute locale>: <value>" in field1..field10 order; a missing taxonomy or
     * attribute gives no tags.
     */
    @Override
    public List<String> getShowVerticalsFieldsTags() {
        List<String> tags = new ArrayList<>();
        // A null taxonomy object or a slot with no attribute throws a NullPointerException here.
        // The catch throws away any tags already built, so the result is either all tags or none.
        try {
            for (int i = 1; i <= 10; i++) {
                Object value = fieldValue("field" + i);
                if (value != null) {
                    tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field" + i).getLocale()
                            + ": " + fieldToString(value));
                }
            }
        } catch (NullPointerException e) {
            tags = new ArrayList<>();
        }
        return tags;
    }

    /**
     * The value of field1..field10 by name, or null.
     */
    @Override
    public String getField(String fieldName) {
        Object value = fieldValue(fieldName);
        // A non-null value is turned into text with toString.
        return value == null ? null : value.toString();
    }

    private Object fieldValue(String fieldName) {
        try {
            // getDeclaredField accepts any field declared in this class, so getField("title")
            // returns the title too. A name that does not exist gives NoSuchFieldException and so
            // returns null.
            return RalmetoItem.class.getDeclaredField(fieldName).get(this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
