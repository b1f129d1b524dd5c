/*
 * Tracks one group that a post can be shared to: its id, name, link and member count, whether it
 * is selected, and the result of sharing as one of the STATE_ codes. A new group starts unselected
 * in STATE_NOT_SELECTED. setSelected and setShareState change these two values independently of
 * each other.
 */
package com.ralmeto.adoosapp.models;

import java.io.Serializable;

public class FacebookGroup implements Serializable {

    public static final int STATE_NOT_SELECTED = 0;
    public static final int STATE_POST_PUBLISHED = 1;
    public static final int STATE_NOT_MEMBER = 2;
    public static final int STATE_CONNECTION_ERROR = 3;
    public static final int STATE_UNKNOWN_ERROR = 4;
    public static final int STATE_PENDING = 5;

    private String groupID;
    private String name;
    private String country;
    private String url;
    private int members;
    private int shareState;
    private boolean isSelected;

    public FacebookGroup(String id, String name, String url, int members) {
        this.groupID = id;
        this.name = name;
        this.url = url;
        this.members = members;
        this.isSelected = false;
        this.shareState = STATE_NOT_SELECTED;
    }

    public String getId() {
        return groupID;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Integer getMembers() {
        return members;
    }

    /**
     * Drops digits instead of rounding: 999 stays "999", 1999 gives "1k", and 2500000 loses six
     * digits to give "2kk".
     */
    public String getMembersAsString() {
        String membersString = String.valueOf(members);
        if (members >= 1000) {
            if (members < 1000000) {
                membersString = membersString.substring(0, membersString.length()-3) + "k";
            } else {
                membersString = membersString.substring(0, membersString.length()-6) + "kk";
            }
        }
        return  membersString;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getShareState() {
        return shareState;
    }

    public void setShareState(int state) {
        this.shareState = state;
    }
}
