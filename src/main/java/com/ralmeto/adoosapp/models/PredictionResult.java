/*
 * Holds a result with description, id and place_id, of which only the description is exposed.
 */
package com.ralmeto.adoosapp.models;

public class PredictionResult {
    private String description;
    private String id;
    private String place_id;

    public String getDescription() {
        return description;
    }
}
