/*
 * Holds a postal address as separately set strings and formats pairs of them for display. Each
 * formatter goes through join, which drops an empty half together with its separator.
 */
package com.ralmeto.adoosapp.models;

import android.text.TextUtils;

/**
 * A postal address of the user (name, street, city, state, zip code).
 */
public class Address {

    private String name;
    private String surname;
    private String street;
    private String suitApartment;
    private String city;
    private String state;
    private String zipCode;

    public Address() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setSuitApartment(String suitApartment) {
        this.suitApartment = suitApartment;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    /** "name surname". */
    public String getCompleteName() {
        return join(" ", name, surname);
    }

    /** "street, suite/apartment". */
    public String getCompleteAddress() {
        return join(", ", street, suitApartment);
    }

    /** "city, state". */
    public String getCityState() {
        return join(", ", city, state);
    }

    /**
     * When second is empty, first is returned, with null turned into "". When first is empty,
     * second is returned alone. For example, "Austin" and "" give "Austin", null and "TX" give
     * "TX", and "Austin" and "TX" give "Austin, TX".
     */
    private static String join(String separator, String first, String second) {
        if (TextUtils.isEmpty(second)) {
            return first == null ? "" : first;
        }
        return TextUtils.isEmpty(first) ? second : first + separator + second;
    }
}
