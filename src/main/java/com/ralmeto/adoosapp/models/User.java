/*
 * Holds a user's profile, counters, notification settings and location, and turns them into
 * display values. Several facts arrive in two fields (name/Name, phone/Phone, Pic/photo) and the
 * getters choose between them, so read through getters. dateOfBirth and memberSince are stored in
 * seconds and converted to milliseconds when read. loadUserImage shows a real photo through
 * ImageLoader, otherwise a drawn tile of getInitials coloured by getName.
 */
package com.ralmeto.adoosapp.models;

import android.text.TextUtils;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralmeto.adoosapp.sync.RalmetoUrls;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class User implements Serializable {
    /**
     * Appended to the photos base URL when neither Pic nor photo is set.
     */
    private static final String NO_PIC_PATH = "staticcache/web/icons/nophoto.jpg";

    private String id;
    private String id_num;
    private String surname;
    private String name;
    private String Name;
    private int gender;
    private String bio;

    private String email;

    private String numberOfAMessages;
    private String numberOfSavedSearch;

    private Long dateOfBirth;
    private Long memberSince;

    private String phone;

    private boolean manualAccount;
    private int numberOfFavorites;
    private int numberOfFollowers;
    private int numberOfFollowings;
    private boolean following; // current user is following this user
    private boolean closeFriend;
    private int numberOfAds;
    private List<RalmetoItem> items;
    private String Phone;

    // Settings
    private int notificationSoundOn;
    /**
     * Each setting counts as on only when exactly 1; the setters below store 1 or 0.
     */
    private int notificationActivities;
    private int emailActivities;
    private int emailOnNewMessage;
    private int emailWeeklyDigest;
    private int emailNewsletter;

    private HashMap<String, String> userData;
    // Coordinates
    private String latitude;
    private String longitude;
    private String locationDescription;

    private boolean showPhone;
    private String website;

    /**
     * Prefers phone when non-empty, else returns Phone, which may be null.
     */
    public String getPhone() {
        return (phone != null && !phone.isEmpty()) ? phone : Phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<RalmetoItem> getItems() {
        // A null list yields a fresh empty list, so additions to it are not stored.
        return items != null ? items : new ArrayList<RalmetoItem>();
    }

    /**
     * With a null surname this returns the raw name field, which can be null even when Name is
     * set; otherwise getName() supplies the first part, e.g. name "ab" and surname "cd" give "ab
     * cd".
     */
    public String getCompleteName() {
        return this.surname == null ? this.name : getName() + " " + this.surname;
    }

    public boolean hasNotificationSoundOn() {
        return notificationSoundOn == 1;
    }

    public void setNotificationSound(boolean on) {
        notificationSoundOn = on ? 1 : 0;
    }

    public boolean hasActivitiesNotificationOn() {
        return notificationActivities == 1;
    }

    public void setActivitiesNotification(boolean on) {
        notificationActivities = on ? 1 : 0;
    }

    public boolean hasActivitiesEmailOn() {
        return emailActivities == 1;
    }

    public void setActivitiesEmail(boolean on) {
        emailActivities = on ? 1 : 0;
    }

    public boolean hasEmailOnNewMessageOn() {
        return emailOnNewMessage == 1;
    }

    public void setEmailOnNewMessage(boolean on) {
        emailOnNewMessage = on ? 1 : 0;
    }

    public boolean hasWeeklyDigestEmailOn() {
        return emailWeeklyDigest == 1;
    }

    public void setWeeklyDigestEmail(boolean on) {
        emailWeeklyDigest = on ? 1 : 0;
    }

    public boolean hasNewsletterEmailOn() {
        return emailNewsletter == 1;
    }

    public void setNewsletterEmail(boolean on) {
        emailNewsletter = on ? 1 : 0;
    }

    /**
     * A null or empty value falls back to a fixed default; non-numeric text makes parseDouble
     * throw NumberFormatException.
     */
    public Double getLatitude() {
        return (latitude != null && !latitude.isEmpty()) ? Double.parseDouble(latitude) : -34.6;
    }

    public Double getLongitude() {
        return (longitude != null && !longitude.isEmpty()) ? Double.parseDouble(longitude) : -58.4;
    }

    /**
     * Checks only the lowercase phone field, not the Phone fallback used by getPhone.
     */
    public boolean getIsPhoneVerified() {
        return !TextUtils.isEmpty(phone);
    }

    public boolean getShowPhone() {
        return showPhone;
    }

    /**
     * Read directly by getPhotoUrl and hasPhoto; values containing "user_default" count as
     * placeholders.
     */
    public String Pic;
    public String photo;

    public boolean isCloseFriend() {
        return closeFriend;
    }

    public User(String id) {
        this.id = id;
    }

    /**
     * Uses id as both the string and the numeric id.
     */
    public User(String id, String name, String photoUrl) {
        this.id = id;
        this.id_num = id;
        this.name = name;
        this.photo = photoUrl;
    }

    public void setUserData(HashMap<String, String> userData) {
        this.userData = userData;
    }

    public String getUserID() {
        return id;
    }

    public String getUserNumericID() {
        return id_num;
    }

    /**
     * Any host matching userscdn.<anything>.com is rewritten to a fixed host in the returned Pic
     * or photo URL; the no-photo fallback is built without that rewrite.
     */
    public String getPhotoUrl() {
        Pattern oldDomainPattern = Pattern.compile("userscdn\\..*\\.com");

        // Pic takes precedence over photo, unless Pic is a placeholder and photo is set.
        if (Pic != null && (photo == null || !Pic.contains("user_default"))) {
            return oldDomainPattern.matcher(Pic).replaceAll("userscdn.example");
        } else if (photo != null) {
            return oldDomainPattern.matcher(photo).replaceAll("userscdn.example");
        } else {
            return RalmetoUrls.INSTANCE.getPhotosBaseUrl() + NO_PIC_PATH;
        }
    }

    public String getName() {
        // Never returns null: name, then Name, then an empty string.
        return name != null ? name : (Name != null ? Name : "");
    }

    public int getItemsCount() {
        return numberOfAds;
    }

    public String getEmail() {
        return email;
    }

    public String getShareUrl() {
        // Built from getName() and id_num, e.g. name "shop" and id_num "42" give
        // ".../user/shop-42".
        return "http://www.market.example/user/" + getName() + "-" + id_num;
    }

    public String getShareAdText() {
        String text = "*Check out this user from Tradely: *";
        return text;
    }

    public String getBio() {
        return bio;
    }

    public boolean amIFollowing() {
        return following;
    }

    /**
     * Changes numberOfFollowers only when the state flips, e.g. 10 followers and
     * setFollowing(true) twice gives 11, not 12.
     */
    public void setFollowing(boolean follow) {

        if (follow != this.following) {
            if (follow) {
                numberOfFollowers++;
            } else {
                numberOfFollowers--;
            }

            this.following = follow;
        }
    }

    public int getGender() {
        return gender;
    }

    public Long getDateOfBirth() {
        // Seconds in storage, milliseconds out; null stays null.
        return dateOfBirth != null ? dateOfBirth * 1000 : null;
    }

    /**
     * Splits on whitespace: two parts give both first letters, e.g. "ab cd" gives "AC"; a leading
     * space leaves an empty first part, so " ab" gives "A"; one part or three or more give the
     * name's first character, e.g. "ab cd ef" gives "A"; an empty name stays "?".
     */
    public String getInitials() {
        String name = getName();
        String initials = "?";
        if (name.split("\\s+").length == 2) {
            String[] parts = name.split("\\s+");
            if (parts[0].length() == 0 && parts[1].length() != 0) {
                initials = parts[1].substring(0, 1).toUpperCase();
            } else if (parts[0].length() != 0 && parts[1].length() == 0) {
                initials = parts[0].substring(0, 1).toUpperCase();
            } else if (parts[0].length() == 0 && parts[1].length() == 0) {
                initials = "#";
            } else {
                initials = parts[0].substring(0, 1).toUpperCase() + parts[1].substring(0, 1).toUpperCase();
            }
        } else if (!name.isEmpty())
            initials = name.substring(0, 1).toUpperCase();
        return initials;
    }

    /**
     * Clears the old drawable before loading so a stale picture is not shown meanwhile; without a
     * real photo it draws a rectangle of initials whose colour is derived from the name, so a
     * given name always gets the same colour.
     */
    public void loadUserImage(ImageView target) {
        if (hasPhoto()) {
            target.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(getPhotoUrl(), target);
        } else {
            target.setImageDrawable(TextDrawable.builder()
                    .beginConfig()
                    .endConfig()
                    .rect()
                    .build(getInitials(), ColorGenerator.MATERIAL.getColor(getName())));
        }
    }

    /**
     * Stricter than getPhotoUrl: a URL containing "user_default" counts as no photo, so the
     * initials tile is drawn instead.
     */
    private boolean hasPhoto() {
        return (Pic != null && !Pic.contains("user_default"))
                || (photo != null && !photo.contains("user_default"));
    }

    public int getNumberOfFollowers() {
        return numberOfFollowers;
    }

    public int getNumberOfFollowings() {
        return numberOfFollowings;
    }

    public int getNumberOfFavorites() {
        return numberOfFavorites;
    }

    public String getSurname() {
        return surname;
    }

    public void setCloseFriend(boolean closeFriend) {
        this.closeFriend = closeFriend;
    }

    public boolean isManualAccount() {
        return manualAccount;
    }

    public String getFormattedMemberSince() {
        // kk is the 1 to 24 hour, so midnight prints as 24:00.
        if (memberSince == null)
            return null;

        Date dateT = new Date(memberSince * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, kk:mm");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(dateT);
    }

    /**
     * Returns -1 when the birth date is unknown, otherwise whole years up to now.
     */
    public int getAge() {
        if (this.dateOfBirth == null)
            return -1;

        Long bd = this.dateOfBirth * 1000;
        return getDiffYears(new Date(bd), new Date(System.currentTimeMillis()));
    }

    /**
     * Subtracts calendar years, then one more if last falls before first's month and day, e.g. a
     * year gap of 20 with birth day 15 and today 14 in the same month gives 19.
     */
    private int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    private Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
