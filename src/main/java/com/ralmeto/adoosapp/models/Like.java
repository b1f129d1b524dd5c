/*
 * Like records a user's reaction to an item, together with a type code and an optional
 * counteroffer amount. Its date is stored in seconds and converted to milliseconds by getDate,
 * which getFormattedDate builds on. Of the fields, only isChecked has a setter here.
 */
package com.ralmeto.adoosapp.models;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.constants.CurrencyConstants;

import java.io.Serializable;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class Like implements Serializable {

    private String id;
    private User user;
    private RalmetoItem item;
    private String message;
	private long date;
	private boolean isChecked = false;
    private int type;
    private double counteroffer;
    
    public String getId(){
    	return id;
    }

    public User getUser(){
    	return user;
    }

    public RalmetoItem getItem(){
    	return item;
    }

    /**
     * The stored value is in seconds, and multiplying by 1000 gives the milliseconds that Date and
     * PrettyTime expect.
     */
    public long getDate(){
    	return date*1000;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public int getType() {
        return type;
    }

    public double getCounteroffer() {
        return counteroffer;
    }

    public String getFormattedOfferPrice() {
        double formatedPrice = getCounteroffer();
        // A counteroffer of exactly 0 shows the resource label. Otherwise the amount is formatted
        // in the item's currency, so item must be non-null in that case.
        return  formatedPrice == 0 ? RalmetoApplication.getContext().getString(R.string.MILUEZ) : CurrencyConstants.formatPrice(formatedPrice, getItem().getCurrency());
    }

    public String getFormattedDate() {
        Date date = new Date(getDate());
        PrettyTime p = new PrettyTime();
        return p.format(date);
    }
}
