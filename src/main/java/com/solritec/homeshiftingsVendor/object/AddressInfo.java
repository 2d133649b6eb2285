/*
 * Holds one address read from a JSON object and exposes its city, area, street, floor and elevator
 * values. populateFromJson reads the top-level keys first (city, floor, address_id, elevator, id)
 * and then the nested address_values object. Only when neither place supplies a city does it fall
 * back to setCityFromArea on the area text. A field whose key is absent keeps its current value.
 */
package com.solritec.homeshiftingsVendor.object;

import java.io.Serializable;
import java.util.EnumSet;

import org.json.JSONObject;

public class AddressInfo implements Serializable{
    private int id;
    private String addressId;


    private EnumSet<?> options = null;

    // latitude
    private double latitude = 0;

    // longitude
    private double longitude = 0;

    private float distance = 0;

    // city name
    private String city = "";

 private String street;

    private String addressLine = "";

    private String description = "";

    private String area;

    // sub-locality 1
    private String subLocality1 = "";

    // sub-locality 2
    private String subLocality2 = "";


    private String pincode = "";

    private String landmark = "";

    private String postalCode = "";

    private String locality = "";

    /**
     * Set to "Yes" or "No" only when the JSON has an elevator key, so it stays null otherwise.
     */
    private String elevatorText;
    private String type;
    private String paymentType;
    private int floor = 0;
    private boolean elevator = false;

    // Takes the part two places before "india" in a comma-separated address, else the last part
    private void setCityFromArea(String area) {
        // An empty area splits into one empty part, so the city stays empty.
        String[] addressSplit = area.split(",");
        int cityIndex = addressSplit.length - 1;

        // The scan runs from the end, so it takes the last part containing india whose index is at
        // least 2, and a match at index 0 or 1 is passed over. For "Plot 4, MG Road, Pune,
        // Maharashtra, India", india is at index 4, so index 2 gives " Pune", with its leading
        // space kept because the parts are not trimmed.
        for (int i = addressSplit.length - 1; i >= 0; i--) {
            if (addressSplit[i].toLowerCase().contains("india") && i - 2 >= 0) {
                cityIndex = i - 2;
                break;
            }
        }

        city = addressSplit[cityIndex];
    }

    public int getFloor() {
        return this.floor;
    }

    /**
     * An exception, such as a missing address_values object or a value of the wrong type, stops
     * parsing at that point. Fields assigned before it keep their new values and later fields keep
     * their previous ones.
     */
    public void populateFromJson(JSONObject addressJason) {
        try {
            // The isNull check keeps a JSON null from being read as the city. This value can still
            // be replaced below by address_values.city.
            if (addressJason.has("city") && !addressJason.isNull("city")) {
                city = addressJason.getString("city");
            }

            if (addressJason.has("floor")) {
                this.floor = addressJason.getInt("floor");
            }
            if (addressJason.has("address_id")) {
                this.addressId = addressJason.getString("address_id");
            }
            if (addressJason.has("elevator")) {
                setElevator(addressJason.getBoolean("elevator"));
                if (this.isElevator()) {
                    this.elevatorText = "Yes";
                } else {
                    this.elevatorText = "No";
                }

            }
            if (addressJason.has("id")) {
                this.id = addressJason.getInt("id");
            }
            // getJSONObject throws when address_values is absent, so none of the nested fields
            // below are read in that case.
            JSONObject addressValues = addressJason.getJSONObject("address_values");
            if (addressValues.has("area")) {
                this.area = addressValues.getString("area");
            }
            if (addressValues.has("city") && !addressValues.isNull("city")) {
                city = addressValues.getString("city");
            }

            // The fallback runs only when neither city key produced text, and it needs area to
            // have been read first.
            if (city.equals("") && area != null) {
                setCityFromArea(area);
            }

            if (addressValues.has("sublocality_level_1")) {
                this.subLocality1 = addressValues.getString("sublocality_level_1");
            }

            if (addressValues.has("sublocality_level_2")) {
                this.subLocality2 = addressValues.getString("sublocality_level_2");
            }

            if (addressValues.has("longitude")) {
                this.longitude = addressValues.getDouble("longitude");
            }

            if (addressValues.has("latitude")) {
                this.latitude = addressValues.getDouble("latitude");
            }
            if (addressValues.has("type")) {
                this.type = addressValues.getString("type");
            }
            if (addressValues.has("paymentType")) {
                this.paymentType = addressValues.getString("paymentType");
            }
            if (addressValues.has("street")) {
                this.street = addressValues.getString("street");

            }
        } catch (Exception e) {

        }
    }

    public void setElevator(boolean elevator) {
        this.elevator = elevator;
    }

    public boolean isElevator() {
        return this.elevator;
    }

    public String getElevatorText() {
        return this.elevatorText;
    }

    public String getArea() {
        return this.area;
    }

    public String getStreet() {
        return this.street;
    }

    public String getCity(){
        return this.city;
    }

}
