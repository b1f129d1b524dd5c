/*
 * Holds one autocomplete suggestion; of its four fields, only the name has a getter.
 */
package com.ralmeto.adoosapp.models;

public class AutoCompleteSuggestion {

    private String query;
    private String name;
    private String keyword;
    private String taxonomyId;

    public String getName() {
        return name;
    }
}
