/*
 * Purchase is a read-only record of a purchase: title, photo, item price, shipping fee, total,
 * buyer and seller details, and a status. It has getters only, so its fields are filled from
 * outside the class, and amounts stay strings with no parsing.
 */
package com.ralmeto.adoosapp.models;

import java.io.Serializable;

@Deprecated
public class Purchase implements Serializable {

    /**
     * These are the known status values. getStatus returns the raw string, so compare it with
     * equals.
     */
    public static final String STATUS_AWAITING_RATING = "awaitingRating";
    public static final String STATUS_AWAITING_SHIPPING = "awaitingShipping";
    public static final String STATUS_COMPLETED = "completed";

    String id;

    String title;

    String photoURL;

    String status;

    String shippingFee;

    String buyerAddress;

    String itemPrice;

    String totalToPay;

    String buyerName;

    String sellerName;

    String sellerPhotoURL;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public String getStatus() {
        return status;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public String getShippingFee() {
        return shippingFee;
    }

    public String getTotalToPay() {
        return totalToPay;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerPhotoURL() {
        return sellerPhotoURL;
    }
}
