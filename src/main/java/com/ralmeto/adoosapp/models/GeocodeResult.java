/*
 * Holds one geocoding result as a formatted address, its address components and a geometry with
 * coordinates. It exposes that result as an address string and a LatLng.
 */
package com.ralmeto.adoosapp.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GeocodeResult {

    private List<GeocodeResult.AddressComponent> address_components;
    private String formatted_address;
    private Geometry geometry;

    public GeocodeResult() {

    }

    /**
     * Builds the nested geometry and coordinates by hand so that getLatLng also works on results
     * created in code.
     */
    public GeocodeResult(String formattedAddress, LatLng coords) {
        formatted_address = formattedAddress;
        geometry = new Geometry();
        geometry.location = new Coords();
        geometry.location.lat = coords.latitude;
        geometry.location.lng = coords.longitude;
    }

    public LatLng getLatLng() {
        // Makes a new LatLng on each call from the nested coordinates, which must be present.
        return new LatLng(geometry.location.lat, geometry.location.lng);
    }

    public String getFormattedAddress() {
        return formatted_address;
    }

    @Override
    public boolean equals(Object o) {
        // Two results are equal when both the address text and the coordinates match.
        GeocodeResult thatGeocode = (GeocodeResult) o;
        return formatted_address.equals(thatGeocode.formatted_address)
                && getLatLng().equals(thatGeocode.getLatLng());
    }

    private class Geometry {
        private GeocodeResult.Coords location;
        private String location_type;
    }

    public class AddressComponent {
        private List<String> types;
        private String long_name;
        private String short_name;
    }

    public class Coords {
        private double lat, lng;
    }



}
