/*
 * Holds a track's price, currency, name and artwork URL, exposed through display-oriented getter
 * names.
 */
package com.ralmeto.adoosapp.models;

public class Track {
    String trackPrice;
    String currency;
    String trackName;
    String artworkUrl100;
    boolean isDummy = false;


    public String getPhotoUrl() {
        return artworkUrl100;
    }

    public String getTitle() {
        return trackName;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return trackPrice;
    }
}
