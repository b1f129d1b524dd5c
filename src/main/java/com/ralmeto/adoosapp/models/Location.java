/*
 * Location holds geolocation fields (IP, country, region, city, zip, time zone, coordinates), and
 * only the country code has a getter.
 */
package com.ralmeto.adoosapp.models;

public class Location  {

	private String ip;
	private String country_code;
	private String country_name;
	private String region_code;
	private String region_name;
	private String city;
	private String zip_code;
	private String time_zone;
	private Float latitude;
	private Float longitude;
	private Integer metro_code;

	public String getCountryCode() {
		return country_code;
	}
	
}
