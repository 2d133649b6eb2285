/*
 * Holds a location's place names, its coordinates as strings, state and country, all set through
 * the constructor, and serialises them as JSON with snake_case keys for the two sublocality
 * levels.
 */
package com.solritec.homeshiftingsVendor.model.address;

import org.json.JSONException;
import org.json.JSONObject;

public class Address {
	String city = "";
	String area = "";
	String sublocalityLevel1 = "";
	String sublocalityLevel2 = "";
	String longitude = "";
	String latitude = "";
	String state;
	String country;

	public Address(String city, String area, String sublocalityLevel1,
			String sublocalityLevel2, String longitude, String latitude, String state, String country) {
		this.city = city;
		this.area = area;
		this.sublocalityLevel1 = sublocalityLevel1;
		this.sublocalityLevel2 = sublocalityLevel2;
		this.longitude = longitude;
		this.latitude = latitude;
		this.state = state;
		this.country = country;
	}

	/**
	 * Builds a new object on each call. A null state or country leaves that key out, because
	 * org.json drops null values. Any JSONException makes the method return null rather than a
	 * partial object.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("city", city);
			jsonObject.put("area", area);
			jsonObject.put("sublocality_level_1", sublocalityLevel1);
			jsonObject.put("sublocality_level_2", sublocalityLevel2);
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
			jsonObject.put("state", state);
			jsonObject.put("country", country);
		} catch (JSONException e) {
			jsonObject = null;
		}
		return jsonObject;
	}
}
