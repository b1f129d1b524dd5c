/*
 * Item is an abstract, serializable listing model. Subclasses supply the raw data through abstract
 * getters (title, price, currency, photos, timestamps, coordinates, user), and this class turns it
 * into display values: imgix photo URLs, relative or absolute dates, price labels, a web link, a
 * distance string and a Firebase map. A set of flags marks entries that are not ordinary listings
 * (dummy, milestone, final milestone, ad), and isRegularItem is true only when none of those four
 * is set. The one piece of cached state is the imgix photo list, built on the first
 * getImgixPhotos() call and reused after that.
 */
package com.ralmeto.adoosapp.models;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.constants.CurrencyConstants;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.DateUtils;
import com.ralmeto.adoosapp.utils.DistanceManager;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.zendesk.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public abstract class Item implements Serializable {

    /**
     * Every recognized legacy image host in getImgixUrl is rewritten to this host.
     */
    public static final String BASE_SELIO_IMGIX_URL = "http://shop.imgix.example/";

    /**
     * Lazy cache for getImgixPhotos(). It stays null until that method runs while getPhotos() is
     * non-null.
     */
    protected List<String> mConvertedImgixPics;


    boolean isDummy = false;

    boolean isMilestone = false;

    boolean isAd = false;

    String milestoneMessage = "";

    boolean isBoosted = false;

    boolean isFinalMilestone = false;

    boolean isSellBanner = false;

    boolean isPromoteBanner = false;

    public void setAsFinalMilestone() {
        isFinalMilestone = true;
    }

    public boolean isFinalMilestone() {
        return isFinalMilestone;
    }

    public void setAsMilestone(String milestoneMessage) {
        isMilestone = true;
        this.milestoneMessage = milestoneMessage;
    }

    public void setAsDummy() {
        isDummy = true;
    }

    public boolean isDummyItem() {
        return isDummy;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public boolean isMilestone() {
        return isMilestone;
    }

    public String getMilestoneMessage() {
        return milestoneMessage;
    }

    public boolean isAdItem() {
        return isAd;
    }

    /**
     * The boosted, sell-banner, promote-banner and camera-preview flags are not checked here, so a
     * boosted item still counts as regular.
     */
    public boolean isRegularItem() {
        return !(isAd || isMilestone || isFinalMilestone || isDummy);
    }

    // Published within the last day
    public boolean isNewItem() {
        // getDateTimestamp is in seconds, so the current time in seconds minus it is compared
        // against 86400. An item dated 86400 seconds ago still counts as new, and one dated 86401
        // seconds ago does not.
        return (System.currentTimeMillis() / 1000) - getDateTimestamp() <= 1 * 24 * 60 * 60;
    }

    public boolean isBoosted() {
        return isBoosted;
    }

    public void setBoosted(boolean isBoosted) {
        this.isBoosted = isBoosted;
    }


    public abstract String getPhotoUrl();

    public abstract String getPhotoUrl(String size);

    public abstract float getImageRatio();

    public abstract List<String> getPhotos();

    public List<String> getImgixPhotos() {
        // The list is built once, and later calls return that same list even if getPhotos() would
        // now give other URLs. While getPhotos() is null this returns null and tries again on the
        // next call.
        if (mConvertedImgixPics == null && getPhotos() != null) {
            mConvertedImgixPics = new ArrayList<>();
            for (String pic : getPhotos()) {
                mConvertedImgixPics.add(getImgixUrl(pic));
            }
        }
        return mConvertedImgixPics;
    }

    public List<String> getImgixPhotos(String additionalUrlParams) {
        // This overload is not cached and builds a new list on each call. It returns an empty list
        // rather than null when there are no photos, and it appends additionalUrlParams verbatim,
        // so that text must carry its own "?" or "&".
        List<String> imgixPhotos = new ArrayList<>();
        if (getPhotos() != null) {
            for (String pic : getPhotos()) {
                String image = getImgixUrl(pic) + additionalUrlParams;
                imgixPhotos.add(image);
            }
        }
        return imgixPhotos;
    }

    // Maps legacy image hosts to the imgix base URL and normalizes the size suffix
    public String getImgixUrl(String pic) {
        // A null input gives null, and getImgixPhotos adds that null to its list as is.
        if (pic == null) return null;

        String result;

        // Upgrading to https first lets the https host patterns below match URLs that arrived as
        // http.
        result = pic.replace("http://img", "https://img");

        result = result.replace("https://img.photohost.example/", BASE_SELIO_IMGIX_URL);
        result = result.replace("https://imgcdn.market.example/", BASE_SELIO_IMGIX_URL);
        result = result.replace("https://imgcdn.photohost.example/", BASE_SELIO_IMGIX_URL);
        result = result.replace("https://imgcdn.shop.example/", BASE_SELIO_IMGIX_URL);
        result = result.replace("http://imgcdn.shop.example/", BASE_SELIO_IMGIX_URL);

        result = result.replace("-3.jpg", "-4.jpg");
        result = result.replace("-2.jpg", "-4.jpg");

        // Items whose short ID is at or above this threshold also lose the size suffix, so the
        // example above ends as ".../abc-1.jpg".
        if(getShortID() >= 134321907) {
            result = result.replace("-4.jpg", ".jpg");
        }
        return result;
    }

    public abstract String getLesserPictureUrl();

    public abstract String getEvenLesserPictureUrl();


    public abstract long getCreationDateTimestamp();

    protected abstract long getViewDateTimestamp();

    protected abstract long getDateTimestamp();

    public String getFormattedViewDate() {
        // The view timestamp is in seconds and is scaled to milliseconds before PrettyTime renders
        // it as relative text.
        Date date = new Date(getViewDateTimestamp() * 1000);
        PrettyTime p = new PrettyTime();
        return p.format(date);
    }

    public String getFormattedDate() {


        Date date = new Date(getCreationDateTimestamp());
        Date createDate = new Date();

        // The creation timestamp is passed to Date as milliseconds and decides the branch. Within
        // MAX_NUMBER_OF_MONTHS_TO_SHOW months of now, the result is relative text.
        if (DateUtils.getMonthDifference(date, createDate) <= MAX_NUMBER_OF_MONTHS_TO_SHOW) {
            PrettyTime p = new PrettyTime();

            return p.format(date);
        } else {
            // Older items show an absolute "dd MMM yyyy" date in the device time zone, taken from
            // getDateTimestamp in seconds.
            date = new Date(getDateTimestamp() * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            sdf.setTimeZone(TimeZone.getDefault());
            String parsedDate = sdf.format(date);
            return parsedDate;
        }
    }


    public abstract Integer getTaxonomyID1();

    public abstract String getTitle();

    public abstract String getPrice();

    public abstract String getCurrency();

    public abstract String getDescription();

    public abstract String getLocationName();

    public abstract long getShortID();

    public abstract String getLongID();

    public abstract String getCountryId();

    public abstract String getTaxonomy();

    public abstract User getUser();

    abstract protected double getOfferPrice();

    public abstract String getLat();

    public abstract String getLong();


    public abstract boolean isStripeEnabled();

    public String getFormattedPrice() {
        // Only the exact string "0" shows the resource label. "0.00" or any other text goes to
        // getFormattedPriceNoNegotiable, and a null price throws.
        return getPrice().equals("0") ? RalmetoApplication.getContext().getString(R.string.MILUEZ) : getFormattedPriceNoNegotiable();
    }

    public String getPostUrl() {
        return "https://" + ((getCountryId() == null || getCountryId().isEmpty()) ? "www" : getCountryId().toLowerCase()) + ".shop.example/item/" + getShortID() + "/" + getTitle().toLowerCase().replace(" ", "-");
    }

    public Uri getWebUri() {
        return Uri.parse(getPostUrl());
    }

    public Taxonomy getTaxonomyObj() {

        Taxonomy result;

        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so both cases fall back to the root taxonomy.
        try {
            result = TaxonomiesManager.INSTANCE.findTaxonomy(Integer.parseInt(getTaxonomy()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = TaxonomiesManager.INSTANCE.getRootTaxonomy();
        }
        return result;

    }



    public abstract boolean hasVerticalFields();

    public abstract List<String> getShowVerticalsFieldsTags();

    public abstract String getField(String fieldName);



    boolean mCameraPreview = false;

    public boolean isCameraPreview() {
        return mCameraPreview;
    }

    public void setCameraPreview(boolean cameraPreview) {
        mCameraPreview = cameraPreview;
    }

    public boolean isSellBanner() {
        return isSellBanner;
    }

    @Override
    public String toString() {
        String ret = "";
        String title = null;
        String price = null;
        long id = -1;

        // Only NumberFormatException is caught, and it turns the whole result into "NULO"; other
        // exceptions from the getters propagate.
        try {
            id = this.getShortID();


            title = this.getTitle();
            price = getFormattedPrice();

            ret = "ID: " + id + " - Título: " + title + " - Precio: " + price;

        } catch (NumberFormatException e) {
            ret = "NULO";
        }

        return ret;
    }

    public boolean hasOffer() {
        return getOfferPrice() != 0;
    }

    public String getFormattedOfferPrice() {
        // With no offer, the listing price is parsed as a double, so a non-numeric price throws
        // NumberFormatException. A resulting 0 shows the same label as a free item.
        double formatedPrice = hasOffer() ? getOfferPrice() : Double.parseDouble(getPrice());
        return formatedPrice == 0 ? RalmetoApplication.getContext().getString(R.string.MILUEZ) : CurrencyConstants.formatPrice(formatedPrice, getCurrency());
    }

    public String getFormattedDistanceToMe() {
        Float distanceToItemInMeters = GeolocationManager.INSTANCE.getDistanceToItemInMeters(this);

        String result;

        if (distanceToItemInMeters != null) {
            Log.d("Distancia", distanceToItemInMeters.toString());
        }

        // An unknown distance, or one above 100000 meters (100 km), yields an empty string.
        if (distanceToItemInMeters == null || distanceToItemInMeters > 100000) {
            result = "";
        } else {
            // Meters are rounded and then integer-divided to whole kilometers, so 2600 m becomes 2
            // and 450 m becomes 0 before the unit conversion.
            long dist = (Math.round(distanceToItemInMeters)) / 1000;
            int metricSystem = DistanceManager.getMetricSystem();


            dist = DistanceManager.getConvertedDistance(dist, 0);

            // A result of zero or less is shown as 1, so 450 m reads "1 km" when the metric system
            // value is 0. Any other metric system value labels the number "mi".
            if (dist <= 0) {
                dist = 1;
                result = dist + " " + (metricSystem == 0 ? "km" : "mi");
            } else {
                result = dist + (metricSystem == 0 ? " km" : " mi");
            }
        }
        return result;
    }


    /**
     * This limit lets getFormattedDate choose relative text over an absolute date.
     */
    private static final Integer MAX_NUMBER_OF_MONTHS_TO_SHOW = 4;


    public String getShowVerticalsFields() {
        // Joins the tags with " - ": for example, ["2010", "Diesel"] gives "2010 - Diesel", and an
        // empty list gives "".
        return TextUtils.join(" - ", getShowVerticalsFieldsTags());
    }

    public String getFormattedPriceNoNegotiable() {
        // A "0" price yields an empty string here, whereas getFormattedPrice shows a label.
        return getPrice().equals("0") ? "" :
                CurrencyConstants.formatPrice(getPrice(), getCurrency());
    }



    /**
     * This is boxed and isHighlight unboxes it, so it must not be set to null.
     */
    Boolean highlight = false;

    protected String fieldToString(Object field) {
        // Strips a trailing ".0", so 3.0 becomes "3". A null field throws.
        return field.toString().replaceAll("\\.0$", "");
    }


    public Map<String, Object> toFirebaseMap() {


        Map<String, Object> map = new HashMap<>();
        map.put("id", getLongID());
        map.put("postId", getShortID());
        map.put("title", getTitle());
        map.put("price", getPrice());
        map.put("currency", getCurrency());
        map.put("latitude", getLat());
        map.put("longitude", getLong());
        map.put("largePhotos", getImgixPhotos());
        map.put("photoUrl", getPhotoUrl());
        // viewDate is the current time in fractional seconds. largePhotos reuses the cached imgix
        // list, which can be null when there are no photos.
        map.put("viewDate", System.currentTimeMillis() / 1000d);

        return map;
    }


    public boolean isFromLoggedUser() {
        // True only when the item has a user, someone is logged in, and the two user IDs are equal
        // by equals().
        return getUser() != null && RalmetoLoginManager.INSTANCE.isUserLogged() &&
                getUser().getUserID().equals(RalmetoLoginManager.INSTANCE.getUser().getUserID());
    }


    public boolean hasPhone() {
        // Both an empty and a null phone count as no phone, through StringUtils.isEmpty.
        return getUser() != null && !StringUtils.isEmpty(getUser().getPhone());
    }
}
