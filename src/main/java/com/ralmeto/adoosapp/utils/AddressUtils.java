/*
 * Builds display strings from android.location.Address fields and cuts such strings apart again at
 * ", ". Fields run from most specific (street and number) to broadest (admin area, then country).
 * Each one is added, followed by ", ", only when StringUtils.isEmpty rejects it. getFirstText and
 * getSecondText share the fields between a lead part and the rest.
 */
package com.ralmeto.adoosapp.utils;

import android.location.Address;

import com.zendesk.util.StringUtils;

public class AddressUtils {

    public static String getAddressWithoutCountry(Address address){
        String thoroughfare = address.getThoroughfare();
        String subThoroughfare = address.getSubThoroughfare();
        String subLocality = address.getSubLocality();
        String locality = address.getLocality();
        String subAdminArea = address.getSubAdminArea();
        String adminArea= address.getAdminArea();

        StringBuilder sb = new StringBuilder();

        // The street is used only when both the street name and the number are present; a street
        // without a number is left out entirely.
        if (!StringUtils.isEmpty( thoroughfare) && !StringUtils.isEmpty(subThoroughfare)){
            sb.append(thoroughfare);
            sb.append(" ");
            sb.append(subThoroughfare);
            sb.append(", ");
        }

        if (!StringUtils.isEmpty(subLocality)) {
            sb.append(subLocality);
            sb.append(", ");
        }

        if (!StringUtils.isEmpty(locality)) {
            sb.append(locality);
            sb.append(", ");
        }

        if (!StringUtils.isEmpty(subAdminArea)) {
            sb.append(subAdminArea);
            sb.append(", ");
        }

        if (!StringUtils.isEmpty(adminArea)) {
            sb.append(adminArea);
            sb.append(", ");
        }

        String addressString = sb.toString();

        if (!StringUtils.isEmpty(addressString)){
            // Every part is followed by ", ", so the last comma always belongs to the trailing
            // separator. For example, "Main 5, Springfield, " becomes "Main 5, Springfield". When
            // every field is empty, the result is "".
            addressString = addressString.substring(0, addressString.lastIndexOf(","));
        }

        return addressString;
    }

    public static String getFormattedAddress(Address address){
        String thoroughfare = address.getThoroughfare();
        String subThoroughfare = address.getSubThoroughfare();
        String subLocality = address.getSubLocality();
        String locality = address.getLocality();
        String subAdminArea = address.getSubAdminArea();
        String adminArea= address.getAdminArea();
        String countryName = address.getCountryName();

        StringBuilder sb = new StringBuilder();

        if (!StringUtils.isEmpty( thoroughfare) && !StringUtils.isEmpty(subThoroughfare)){

            sb.append(thoroughfare).append(" ").append(subThoroughfare).append(", ");

        }

        if (!StringUtils.isEmpty(subLocality)) sb.append(subLocality).append(", ");

        if (!StringUtils.isEmpty(locality)) sb.append(locality).append(", ");

        if (!StringUtils.isEmpty(subAdminArea)) sb.append(subAdminArea).append(", ");

        if (!StringUtils.isEmpty(adminArea)) sb.append(adminArea).append(", ");

        // The country is added without a separator, so a missing country leaves the result ending
        // in ", ".
        if (!StringUtils.isEmpty(countryName)) sb.append(countryName);

        return sb.toString();
    }

    public static String getElement(String address,int index ){

        // For "A, B, C", index 1 gives "B". An index outside the pieces throws
        // ArrayIndexOutOfBoundsException.
        String[] addressFragment = address.split(", ");
       return addressFragment[index ];
    }

    public static String getFirstElement(String address ){
        return getElement(address,0 );
    }

    public static String getLastElement(String address,int index ){

        String[] addressFragment = address.split(", ");

        // Returns the text after the last ", ", or the whole string when it has no separator.
        return addressFragment[addressFragment.length - 1 ];
    }

    public static String getElementsAfterFirst(String address){

        int start = address.indexOf(", ");

        if (start != -1) {
            // Cuts one character past the index, so the space after the comma stays. "A, B, C"
            // becomes " B, C", and a string without ", " is returned unchanged.
            address = address.substring(start+1);
        }

        return address;
    }

    public static String getFirstText(Address address){
        String thoroughfare = address.getThoroughfare();
        String subThoroughfare = address.getSubThoroughfare();
        String subLocality = address.getSubLocality();
        String locality = address.getLocality();
        String subAdminArea = address.getSubAdminArea();
        String adminArea= address.getAdminArea();
        String countryName = address.getCountryName();

        String busqueda= "";

        // The lead part is the first of these that is present: street with number, then
        // sublocality, otherwise the joined locality-to-country list.
        if (!StringUtils.isEmpty( thoroughfare) && !StringUtils.isEmpty(subThoroughfare)){
            busqueda = thoroughfare+" "+subThoroughfare;

        }else if(!StringUtils.isEmpty(subLocality)){
            busqueda = subLocality;
        }else{
            StringBuilder sb = new StringBuilder();

            if (!StringUtils.isEmpty(locality)) sb.append(locality).append(", ");

            if (!StringUtils.isEmpty(subAdminArea)) sb.append(subAdminArea).append(", ");

            if (!StringUtils.isEmpty(adminArea)) sb.append(adminArea).append(", ");

            if (!StringUtils.isEmpty(countryName)) sb.append(countryName);

            busqueda = sb.toString();

        }

        return busqueda;
    }


    /**
     * Returns the fields left after the lead part chosen by getFirstText. When getFirstText falls
     * to the joined list, this returns "", because that list already holds everything.
     */
    public static String getSecondText(Address address){
        String thoroughfare = address.getThoroughfare();
        String subThoroughfare = address.getSubThoroughfare();
        String subLocality = address.getSubLocality();
        String locality = address.getLocality();
        String subAdminArea = address.getSubAdminArea();
        String adminArea= address.getAdminArea();
        String countryName = address.getCountryName();

        StringBuilder sb = new StringBuilder();

        if (!StringUtils.isEmpty( thoroughfare) && !StringUtils.isEmpty(subThoroughfare)){
            if (!StringUtils.isEmpty(subLocality)) sb.append(subLocality).append(", ");

            if (!StringUtils.isEmpty(locality)) sb.append(locality).append(", ");

            if (!StringUtils.isEmpty(subAdminArea)) sb.append(subAdminArea).append(", ");

            if (!StringUtils.isEmpty(adminArea)) sb.append(adminArea).append(", ");

            if (!StringUtils.isEmpty(countryName)) sb.append(countryName);

        }else if(!StringUtils.isEmpty(subLocality)){

            if (!StringUtils.isEmpty(locality)) sb.append(locality).append(", ");

            if (!StringUtils.isEmpty(subAdminArea)) sb.append(subAdminArea).append(", ");

            if (!StringUtils.isEmpty(adminArea)) sb.append(adminArea).append(", ");

            if (!StringUtils.isEmpty(countryName)) sb.append(countryName);
        }

        return sb.toString();
    }
}
