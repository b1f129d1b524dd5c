/*
 * Adapts one listing record to the Item contract that the rest of the app reads. Most getters
 * return stored fields as they are. A few derive values: photo URLs pick one of two preview fields
 * and add size queries based on the image ratio, the location name joins whichever place names are
 * present, and the creation time is scaled by 1000. Up to ten vertical attribute values sit in
 * untyped fields Field1 to Field10, which are read either by name through reflection or paired
 * with labels from the taxonomy object.
 */
package com.ralmeto.adoosapp.models;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AlgoliaItem extends Item {

    private int TaxonomyID1, TaxonomyID2;
    private int TaxonomyID3, TaxonomyID4;

    private int TaxonomyID;
    private List<String> postPicsLarge;
    private String Title, Price, Currency, PostBaseID, PostID;
    private String previewPhotoSmall, previewPhotoBig, previewPhotoMedium, previewPhotoApp;
    private User User;
    private long DateCreate, DateUpdate;
    private long OfferDateCreate;
    /**
     * getField finds these by their exact names through reflection, so renaming any of Field1 to
     * Field10 makes getField return null for it.
     */
    private Object Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10;

    private double LikeOffer;
    private String Description;
    private String Longitude;
    private String Latitude;
    private String UserID;
    private boolean StripeEnabled;
    private String CountryID;
    private String CityName;
    private String SubregionName;
    private String RegionName;
    /**
     * A stored 0 means unset, and getImageRatio reports it as 1.0.
     */
    private float ImageRatio;

    public AlgoliaItem(String itemPhoto, List<String> postPicsLarge, String title, String price, String currency,
                       String postBaseID, String postID, User user, String description, int TaxonomyID) {
        // getPhotoUrl prefers previewPhotoApp, so the photo passed here wins over
        // previewPhotoMedium.
        this.previewPhotoApp = itemPhoto;
        this.postPicsLarge = postPicsLarge;
        Title = title;
        Price = price;
        Currency = currency;
        PostBaseID = postBaseID;
        PostID = postID;
        User = user;
        Description = description;
        this.TaxonomyID = TaxonomyID;
    }

    /**
     * Every field starts as null, 0 or false.
     */
    public AlgoliaItem() {

    }

    @Override
    public String getLongID() {
        return PostBaseID;
    }

    @Override
    public long getShortID() {
        // List rows that are not items (header, ad, milestone, banner) have no PostID and give 0.
        // Throws NumberFormatException when PostID is not a decimal number, e.g. "abc".
        return PostID == null ? 0L : Long.parseLong(PostID);
    }

    @Override
    public String getPhotoUrl() {
        // A null or empty previewPhotoApp falls back to previewPhotoMedium, and the chosen value
        // then goes through getImgixUrl from Item.
        String algoliaPhoto = previewPhotoApp != null && !previewPhotoApp.isEmpty()
                ? previewPhotoApp : previewPhotoMedium;
        return getImgixUrl(algoliaPhoto);
    }

    @Override
    public String getLesserPictureUrl() {
        String base = getPhotoUrl();
        // getImageRatio turns an unset ratio into 1.0, so only ratios above 1 get the height
        // limit: 1.5 gives "?w=150&h=250", while an unset ratio gives "?w=150".
        String suffix = getImageRatio() == 0 || getImageRatio() > 1.0f
                ? "?w=150&h=250"
                : "?w=150";
        String url = base + suffix;
        Log.d("getLesserPictureUrl", url);
        return url;
    }

    @Override
    public String getEvenLesserPictureUrl() {
        String base = getPhotoUrl();
        // Same rule as getLesserPictureUrl with smaller sizes: 1.5 gives "?w=100&h=170", while
        // 0.75 gives "?w=100".
        String suffix = getImageRatio() == 0 || getImageRatio() > 1.0f
                ? "?w=100&h=170"
                : "?w=100";
        String url = base + suffix;
        Log.d("getEvenLesserPictureUrl", url);
        return url;
    }

    @Override
    public String getPhotoUrl(String selection) {
        // selection is appended verbatim, so the caller supplies the whole query part, e.g.
        // "?w=300".
        return getPhotoUrl() + selection;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public String getDescription() {
        return Description;
    }

    @Override
    public String getCountryId() {
        return CountryID;
    }

    @Override
    public String getCurrency() {
        return Currency;
    }


    @Override
    public boolean isStripeEnabled() {
        return StripeEnabled;
    }

    @Override
    public String getPrice() {
        return Price;
    }

    @Override
    public List<String> getPhotos() {
        // A null list yields a new empty list on each call, so adding to the returned list does
        // not change this item.
        return postPicsLarge != null ? postPicsLarge : new ArrayList<String>();
    }

    @Override
    protected long getViewDateTimestamp() {
        // No view date is kept for these records, so this is always 0.
        return 0;
    }

    @Override
    public String getLong() {
        return Longitude;
    }

    @Override
    public String getLat() {
        return Latitude;
    }

    @Override
    protected long getDateTimestamp() {
        // Returned as stored, without the scaling that getCreationDateTimestamp applies.
        return DateUpdate;
    }

    @Override
    public long getCreationDateTimestamp() {
        // Multiplies the stored value by 1000, e.g. 60 becomes 60000.
        return DateCreate * 1000;
    }

    @Override
    public String getLocationName() {
        // TextUtils.isEmpty treats both null and "" as missing.
        boolean city = !TextUtils.isEmpty(CityName);
        boolean subregion = !TextUtils.isEmpty(SubregionName);
        boolean region = !TextUtils.isEmpty(RegionName);

        // Together the branches join the non-empty names in the order city, subregion, region with
        // ", ": city "A" and region "C" give "A, C", and no names give "".
        if (city && subregion && region) {
            return CityName + ", " + SubregionName + ", " + RegionName;
        } else if (city && region) {
            return CityName + ", " + RegionName;
        } else if (subregion && region) {
            return SubregionName + ", " + RegionName;
        } else if (city && subregion) {
            return CityName + ", " + SubregionName;
        } else if (region) {
            return RegionName;
        } else if (subregion) {
            return SubregionName;
        } else if (city) {
            return CityName;
        }
        return "";
    }

    @Override
    public User getUser() {
        return User;
    }

    @Override
    public String getTaxonomy() {
        // An unset TaxonomyID gives "0".
        return String.valueOf(TaxonomyID);
    }

    @Override
    public Integer getTaxonomyID1() {
        // The int is boxed, so this never returns null, and an unset value gives 0.
        return TaxonomyID1;
    }

    public int getTaxonomyID2() {
        return TaxonomyID2;
    }

    public int getTaxonomyID3() {
        return TaxonomyID3;
    }

    public int getTaxonomyID4() {
        return TaxonomyID4;
    }

    @Override
    public float getImageRatio() {
        // 0 means unset and reads as 1.0. Any other value, negatives included, is returned
        // unchanged.
        return ImageRatio != 0.0f ? ImageRatio : 1.0f;
    }

    @Override
    protected double getOfferPrice() {
        return LikeOffer;
    }

    @Override
    public boolean hasVerticalFields() {
        // True only when the taxonomy object exists, it has vertical attributes, and at least one
        // of the ten fields holds a value.
        return getTaxonomyObj() != null && getTaxonomyObj().hasVerticalAttributes() && (Field1 != null
                || Field2 != null || Field3 != null || Field4 != null || Field5 != null
                || Field6 != null || Field7 != null || Field8 != null || Field9 != null
                || Field10 != null);
    }

    @Override
    public String getField(String which) {
        // member names are capitalized ("field1" -> "Field1")
        String field = which.replace("f", "F");
        // replace changes every lower-case f. This works for "field1" to "field10" because those
        // names contain no other f.
        Class<?> c = getClass();
        try {
            // Reads the field declared on the runtime class. If no field has that name, a stack
            // trace is printed and the result is null. A null value also gives null.
            Object value = c.getDeclaredField(field).get(this);
            return value == null ? null : value.toString();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> getShowVerticalsFieldsTags() {
        List<String> tags;
        // Each non-null field adds one "label: value" tag, in field order, with the label taken
        // from the taxonomy's vertical attribute of the same index.
        try {
            tags = new ArrayList<>();
            if (Field1 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field1").getLocale() + ": " + fieldToString(Field1));
            }
            if (Field2 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field2").getLocale() + ": " + fieldToString(Field2));
            }
            if (Field3 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field3").getLocale() + ": " + fieldToString(Field3));
            }
            if (Field4 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field4").getLocale() + ": " + fieldToString(Field4));
            }
            if (Field5 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field5").getLocale() + ": " + fieldToString(Field5));
            }
            if (Field6 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field6").getLocale() + ": " + fieldToString(Field6));
            }
            if (Field7 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field7").getLocale() + ": " + fieldToString(Field7));
            }
            if (Field8 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field8").getLocale() + ": " + fieldToString(Field8));
            }
            if (Field9 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field9").getLocale() + ": " + fieldToString(Field9));
            }
            if (Field10 != null) {
                tags.add(getTaxonomyObj().getVerticalAttributeFromIndex("field10").getLocale() + ": " + fieldToString(Field10));
            }
        } catch (NullPointerException e) {
            // A missing taxonomy object or attribute throws NullPointerException partway through.
            // The catch then discards any tags already built and returns an empty list.
            tags = new ArrayList<>();
        }

        return tags;
    }

}
