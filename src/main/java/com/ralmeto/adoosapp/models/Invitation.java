/*
 * Holds an invitation's id, name and email; only the email has a getter.
 */
package com.ralmeto.adoosapp.models;

public class Invitation {

    private String id;
    private String name;
    private String email;

    public String getEmail() {
        return email;
    }
}
