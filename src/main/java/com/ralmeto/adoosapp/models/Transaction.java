/*
 * Serializable record of a sale or purchase: post, seller, buyer, card details, status, amount and
 * currency, with getters that format the timestamp and price for display.
 */
package com.ralmeto.adoosapp.models;

import com.ralmeto.adoosapp.constants.CurrencyConstants;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Transaction implements Serializable {

    public static String TYPE_SALE = "sale";
    public static String TYPE_PURCHASE = "purchase";

    private long id;
    private String type;
    private RalmetoItem post;
    private String status;
    private long date;
    private User seller;
    private User buyer;
    private CardData card;
    private double amount;
    private String currency;

    /**
     * The RalmetoItem post is exposed through its Item type.
     */
    public Item getItem() {
        return post;
    }

    public User getSeller() {
        return seller;
    }

    public User getBuyer() {
        return buyer;
    }

    public CardData getCardData() {
        return card;
    }

    /**
     * date holds seconds, so it is multiplied by 1000; the text uses the device's default time
     * zone and locale, e.g. 0 gives "01 Jan, 1970" in UTC with an English locale.
     */
    public String getDate() {
        Date dateT = new Date(date * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(dateT);
    }

    /**
     * Formatting of amount with its currency is left to CurrencyConstants.formatPrice.
     */
    public String getPricePayed() {
        return CurrencyConstants.formatPrice(amount, currency);
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    /**
     * An inner, non-static class: each instance belongs to a Transaction, which is also
     * Serializable, so both serialize together.
     */
    public class CardData implements Serializable {
        private String last4;
        private String brand;
        private String country;


        public String getLast4() {
            return last4;
        }

        public String getBrand() {
            return brand;
        }

        public String getCountry() {
            return country;
        }
    }
}
