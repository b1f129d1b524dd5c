/*
 * Pairs a post with an id, a name and email addresses; getPostID needs post to be set.
 */
package com.ralmeto.adoosapp.models;

import java.util.List;

public class SendFriend {

    private RalmetoItem post;

    private String id;

    private String name;

    private List<String> emails;


    public List<String> getEmails() {
        return emails;
    }

    public String getPostID() {
        return post.getLongID();
    }
}
