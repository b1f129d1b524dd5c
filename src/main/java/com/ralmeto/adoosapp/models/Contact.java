package com.ralmeto.adoosapp.models;

/**
 * An address-book contact in the invite lists, with its list state (selected, invited, followed).
 */
public class Contact {

    private String name;
    private String email;
    private String photoId;
    private String phone = "";
    private boolean selected;
    private boolean invited;
    private boolean following;

    /**
     * @param photoId the contact's photo id in the contacts provider ("0": none)
     */
    public Contact(String name, String email, String photoId) {
        this.name = name;
        this.email = email;
        this.photoId = photoId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoId() {
        return photoId;
    }

    /** Never null: "" when the contact has no phone. */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
