package com.solritec.homeshiftingsVendor.util;

import com.solritec.homeshiftingsVendor.object.Booking;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	public JSONObject parse(String response) throws ResponseException, JSONException {
		JSONObject json = new JSONObject(response);
		if (!json.getString("status").equals("ok")) {
			throw new ResponseException(json.optString("message"));
		}
		return json;
	}

	public ArrayList<Booking> parseBookings(JSONArray array) throws JSONException, ParseException {
		ArrayList<Booking> bookings = new ArrayList<Booking>();
		for (int i = 0; i < array.length(); i++) {
			Booking booking = new Booking();
			booking.populateFromJson(array.getJSONObject(i));
			bookings.add(booking);
		}
		return bookings;
	}
}
