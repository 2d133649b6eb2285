/*
 * Models one booking as the vendor app sees it, filled from a server JSON object by
 * populateFromJson. That method copies many keys into fields and keeps two strings: the whole
 * object as text in rawJson and the addition_info value in additionInfo. Many getters re-parse one
 * of those two strings on every call instead of reading fields, so populateFromJson has to run
 * before them. Nested enums translate API strings and numeric codes, and the inner Customer and
 * Status classes need an enclosing Booking instance. Calling populateFromJson twice appends to the
 * item list and time-slot collections rather than replacing them.
 */
package com.solritec.homeshiftingsVendor.object;

import android.text.TextUtils;

import com.solritec.homeshiftingsVendor.model.address.Address;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Booking implements Serializable {
    private int orderId;
    private boolean hasTimeSlotPreference;
    /**
     * Stays null until addItem first runs, so getItems returns null for a booking parsed without
     * items_list.
     */
    private ArrayList<ConsignmentItem> items;
    private String comments, journeyDate, pickupDate, deliveryDate, dispatchDate, dispatchReason;
    private String whatToUpdate = "";
    private Status status = null;
    private Customer customer = null;
    private int bidCount = 0;
    private double lowestBid = 0;
    private String bidDifference;
    private String additionalItems = "", additionalCharge = "";
    private ArrayList<String> timeSlotHistory = new ArrayList<>();
    private HashMap<String, String> customerTimeSlots = new HashMap<>();
    private HashMap<String, String> vendorTimeSlots = new HashMap<>();
    /**
     * selectedTimeSlot keeps "NA" unless vendor_prefered_time_slot supplies at least one key.
     */
    private String firstPrefTimeSlot = "", selectedTimeSlot = "NA";
    private ArrayList<String> timeSlots;
    private AddressInfo pickupAddress;
    private ArrayList<AddressInfo> dropAddresses;
    private VendorService servicesList;

    private String bookingId;
    private String preferredTimeSlot;
    private int serviceType;
    private Address location;
    private AuctionStatus auctionStatus;
    /**
     * Computed once in the constructor, never from the JSON.
     */
    private Calendar expiresAt;
    private String vendorName;
    private float priceFactor;
    private String statusNote;
    private ArrayList<ConsignmentImageObjects> images;
    /**
     * Complete JSON text of the last populateFromJson input; getVendorRating, getAmountByType,
     * getTruckLoadType, the two delivery-date getters and getJsonValue re-parse it on each call.
     */
    private String rawJson;
    /**
     * Text of the addition_info key, or null when that key was absent; getAdditionInfoValue and
     * getMinMovingCost re-parse it.
     */
    private String additionInfo;
    private String category;
    private boolean active;
    private String deliveryTime;

    public VendorService getServicesList() {
        return servicesList;
    }


    /**
     * toString returns the API string, so concatenation or String.valueOf yields values such as
     * STANDARD rather than the constant name.
     */
    public enum TruckCategory{
        ECONOMY("ECONOMY", 1), STANDARD("STANDARD", 2), SPECIAL("SPECIAL", 3);
        private int code;
        private String apiValue;

        TruckCategory(String apiValue, int code){
            this.apiValue = apiValue;
            this.code = code;
        }

        public String getApiValue() {
            return apiValue;
        }

        @Override
        public String toString() {
            return getApiValue();
        }

    }

    public static enum ShiftingType {
        /**
         * The constant name HOME_SHIFTING differs from its API value HOME_OFFICE_SHIFTING, so
         * valueOf and fromApiValue are not interchangeable for it.
         */
        HOME_SHIFTING("HOME_OFFICE_SHIFTING"),
        VEHICLE_SHIFTING("VEHICLE_SHIFTING"),
        HOUSEHOLD_GOODS("HOUSEHOLD_GOODS");
        private String apiValue ;
        ShiftingType(String apiValue) {
            this.apiValue = apiValue;
        }
        /**
         * Case-insensitive linear search over API values; a null or unknown argument matches
         * nothing and ends in IllegalArgumentException, which isVehicleShifting catches.
         */
        public static ShiftingType fromApiValue(String search){
            for (ShiftingType type: values() ) {
                if(type.getApiValue().equalsIgnoreCase(search)){
                    return type;
                }
            }
            throw new IllegalArgumentException();
        }
        public String getApiValue() {
            return apiValue;
        }
        @Override
        public String toString() {
            return getApiValue();
        }
    }

    /**
     * Codes do not follow declaration order (PAYMENT_FAILED is 8 but declared after
     * PAYMENT_COMPLETED at 9), so compare getCode values, not ordinal(), when ordering statuses;
     * isInProgress relies on this numbering.
     */
    public static enum OrderStatus {
        ENQUIRED("ENQUIRED", 1, "Enquired"),
        BOOKED("BOOKED", 2, "Booked"),
        CANCELLED("CANCELLED", 15, "Cancelled"),
        CANCELLED_AND_CLONED("CANCELLED_AND_CLONED", 16, "Cancelled and duplicated"),
        REQUESTING_BIDS("REQUESTING_BIDS", 3, "Waiting for Quote"),
        BIDS_RECEIVED("BIDS_RECEIVED", 4, "Bids Received from Partner"),
        GENERATE_QUOTE("GENERATE_QUOTE", 5, "Quote Forwarded"),
        QUOTE_REJECTED("QUOTE_REJECTED", 6, "Quote Rejected by Consumer"),
        PAYMENT_INITIATED("PAYMENT_INITIATED", 7, "Payment Initiated"),
        PAYMENT_COMPLETED("PAYMENT_COMPLETED",9, "Payment Completed"),
        PAYMENT_FAILED("PAYMENT_FAILED", 8, "Payment Failed"),
        VENDOR_BOOKED("VENDOR_BOOKED", 10, "Confirmed"),
        DETAILS_FORWARDED("DETAILS_FORWARDED", 11, "Details Forwarded"),
        PICKED_UP("PICKED_UP", 12, "Picked Up"),
        IN_TRANSIT("IN_TRANSIT",13, "Dispatched"),
        COMPLETED("COMPLETED", 14, "Order Completed"),
        CANCELLED_POST_CONFIRMATION("CANCELLED_POST_CONFIRMATION",17, "Cancelled after confirmation");


        private String apiName ;
        /**
         * Codes 1 to 17 each map to exactly one constant; any other value throws
         * IllegalArgumentException.
         */
        public static OrderStatus fromCode(int code){
            for (OrderStatus type: values() ) {
                if(type.getCode() == code){
                    return type;
                }
            }
            throw new IllegalArgumentException();
        }
        public static OrderStatus fromApiName(String search){
            for (OrderStatus type: values() ) {
                if(type.getApiName().equalsIgnoreCase(search)){
                    return type;
                }
            }
            throw new IllegalArgumentException();
        }
        private int code;
        private String label;
        OrderStatus(String apiName, int code, String label) {
            this.apiName = apiName;
            this.code = code;
            this.label = label;
        }
        public String getApiName() {
            return apiName;
        }
        public int getCode() {
            return code;
        }
        public String getLabel() {
            return label;
        }
        @Override
        public String toString() {
            return getApiName();
        }
    }

    public static enum AuctionStatus {
        AUCTION_NOT_STARTED ("AUCTION_NOT_STARTED", 1),
        AUCTION_STARTED ("AUCTION_STARTED", 2),
        AUCTION_ENDED ("AUCTION_ENDED", 3);

        private String apiValue ;
        AuctionStatus(String apiValue, int code) {
            this.apiValue = apiValue;
            this.code = code;
        }
        /**
         * Unknown or null values throw IllegalArgumentException, which populateFromJson lets
         * escape.
         */
        public static AuctionStatus fromApiValue(String search){
            for (AuctionStatus type: values() ) {
                if(type.getApiValue().equalsIgnoreCase(search)){
                    return type;
                }
            }
            throw new IllegalArgumentException();
        }
        public String getApiValue() {
            return apiValue;
        }
        private int code;
        @Override
        public String toString() {
            return getApiValue();
        }
    }

    /**
     * Reads status_time_line from addition_info as JSON text, then returns the time_stamp of the
     * object under whichStatus, for example PICKED_UP. Any failure, including missing
     * addition_info, an absent time line or an absent status key, is caught and yields null.
     */
    public String getStatusTimeStamp(String whichStatus){
        try {
            JSONObject additionInfoJson = new JSONObject(getAdditionInfoValue("status_time_line"));
            JSONObject statusJson = additionInfoJson.getJSONObject(whichStatus);
            return statusJson.getString("time_stamp");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only with a customer and a status whose order lies in 9 to 13, i.e. PAYMENT_COMPLETED
     * through IN_TRANSIT by code; order 8 (PAYMENT_FAILED), 14 (COMPLETED) or any cancellation
     * code 15 to 17 gives false.
     */
    public boolean isInProgress(){
        return ( customer != null &&
                status !=null &&
                (getStatus().getOrder()>=OrderStatus.PAYMENT_COMPLETED.getCode()
                && getStatus().getOrder() < OrderStatus.COMPLETED.getCode()));
    }

    public Customer getCustomer() {
        return customer;
    }
    /**
     * Built only by populateFromJson from the user object; being a non-static inner class, it
     * needs an enclosing Booking.
     */
    public class Customer implements Serializable{
        private String firstName;
        private String lastName;
        private String mobile;
        private String email;

        Customer() {
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    public Booking() {
        // expires 45 minutes from now
        this.expiresAt = Calendar.getInstance();
        // 3600*1000*3 = 10,800,000 fits in an int before the division, giving exactly 2,700,000
        // ms; the deadline counts from construction, not from parsing.
        expiresAt.setTimeInMillis(expiresAt.getTimeInMillis() + (3600*1000*3/4));
        // -1 is also what populateFromJson stores when the service key is missing.
        serviceType = -1;
        // Non-null defaults, so getPickupAddress and getDropAddresses return usable objects even
        // when the JSON lacks the address keys.
        pickupAddress= new AddressInfo();
        dropAddresses=new ArrayList<>();
        bookingId="";
        priceFactor=0;
        statusNote="";
        images=new ArrayList<>();
        active=true;
        category="";
        servicesList= new VendorService();
        bidDifference="";
    }

    // indOfLastNth counts from the end of the IN_TRANSIT locations (1 = last)
    public JSONObject getStatusLocationJson(int indOfLastNth){
        JSONObject thisLocation = null;
        try {
            // Path is addition_info, then status_time_line as JSON text, then IN_TRANSIT, then its
            // locations array; a missing step is caught and leaves the result null.
            JSONObject additionInfoJson = new JSONObject(getAdditionInfoValue("status_time_line"));
            JSONObject inTransitStatus = additionInfoJson.getJSONObject("IN_TRANSIT");
            JSONArray locations = inTransitStatus.getJSONArray("locations");
            // With three locations, n=1 gives index 2 and n=3 gives 0, while n=4 gives -1 and
            // returns null; n=0 gives index 3, past the end, so getJSONObject throws and the catch
            // also returns null.
            int requestedIndex = locations.length()-indOfLastNth;
            if(requestedIndex>=0){
                thisLocation = locations.getJSONObject(locations.length()-indOfLastNth);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thisLocation;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }
    /**
     * order holds the numeric status code that isInProgress and getVendorRating compare with
     * OrderStatus codes.
     */
    public class Status implements Serializable{
        private String statusName;
        private String statusValue;
        private int order;
        private int id;

        public String getStatusName() {
            return statusName;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }

        public String getStatusValue() {
            return statusValue;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setStatusValue(String statusValue) {
            this.statusValue = statusValue;
        }

        public int getOrder() {
            return order;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns order, not id, boxed as an Integer.
         */
        public Integer getCode() {
            return order;
        }


    }
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Requires a customer, else NullPointerException; a null last name is concatenated as the text
     * "null".
     */
    public String getCustomerName() {
        return customer.getFirstName()+" "+customer.getLastName();
    }

    public String getCustomerMobile(){
        return customer.getMobile();
    }

    public String getCustomerEmail(){
        return customer.getEmail();
    }

    /**
     * Creates the list lazily on first add and always appends, so parsing twice accumulates items.
     */
    public void addItem(ConsignmentItem item) {
        if (this.items == null) {
            this.items = new ArrayList<ConsignmentItem>();
        }
        this.items.add(item);
    }

    public void setPickupAddress(AddressInfo pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setDropAddresses(ArrayList<AddressInfo> dropAddresses) {
        this.dropAddresses=dropAddresses;
    }



    public ArrayList<ConsignmentItem> getItems() {
        return items;
    }

    /**
     * Keys checked with has() are optional; nested keys read without a check (such as quantity or
     * status_obj order) throw JSONException out of this method, leaving fields set by earlier
     * steps in place. Some absent keys reset fields to defaults: id 0, service -1, and booking_id,
     * comments, journey_date, pickup date and bid_difference to empty strings.
     */
    public void populateFromJson(JSONObject json) throws JSONException, ParseException{

        // Stored first so the lazy getters can later read keys that are not copied into fields.
        setRawJson(json.toString());
        if(json.has("id")) {
            setOrderId(json.getInt("id"));
        }else{
            setOrderId(0);
        }
        if(json.has("booking_id")) {
            setBookingId(json.getString("booking_id"));
        }else{
            setBookingId("");
        }

        if(json.has("item_images")) {
            JSONArray array = json.getJSONArray("item_images");
            ArrayList<ConsignmentImageObjects> objs = new ArrayList<>();
            ConsignmentImageObjects obj;
            for (int i = 0; i < array.length(); i++) {
                obj = new ConsignmentImageObjects();
                objs.add(obj);
            }
        }
        // add items
        if (json.has("items_list")) {
            JSONArray array = json.getJSONArray("items_list");
            for (int i = 0; i < array.length(); i++) {
                ConsignmentItem item = new ConsignmentItem();
                // item_details, quantity, detachable and fragile are required in every entry; a
                // missing one aborts the whole parse.
                String itemDetails = array.getJSONObject(i).getString("item_details");

                // additional_information is optional and any failure here is only logged;
                // addition_details is appended after a space, so Sofa and 3 seater give Sofa 3
                // seater.
                try {
                    JSONObject additionalInfo = array.getJSONObject(i).getJSONObject("additional_information");
                    if (additionalInfo.has("addition_details")) {

                        itemDetails = itemDetails + " " + additionalInfo.getString("addition_details");

                    }
                }

                catch (Exception e){
                    AppUtils.logDebug(e.getMessage());
                }

                item.setItemDetails(itemDetails);
                item.setQuantity(array.getJSONObject(i).getString("quantity"));

                // Booleans become the strings Yes or No, the form ConsignmentItem stores.
                if (array.getJSONObject(i).getBoolean("detachable")) {
                    item.setDetachable("Yes");
                } else {
                    item.setDetachable("No");
                }
                if (array.getJSONObject(i).getBoolean("fragile")) {
                    item.setFragile("Yes");
                } else {
                    item.setFragile("No");
                }
                addItem(item);
            }


        }

        if(json.has("comments")) {
            setComments(json.getString("comments"));
        }else{
            setComments("");
        }

        if(json.has("journey_date")) {
            setJourneyDate(json.getString("journey_date"));
        }else{
            setJourneyDate("");
        }

        // pickupDate comes from pickup_end_date.
        if(json.has("pickup_end_date")) {
            setPickupDate(json.getString("pickup_end_date"));
        }else{
            setPickupDate("");
        }

        //parse address info objects
        if(json.has("pickup_address_obj")){
            // Without pickup_address_obj the empty AddressInfo from the constructor stays.
            AddressInfo addressInfo = new AddressInfo();
            addressInfo.populateFromJson(json.getJSONObject("pickup_address_obj"));
            setPickupAddress(addressInfo);
        }

        if(json.has("drop_address_obj")){
            // drop_address_obj must contain an address_values object or this throws, though the
            // AddressInfo is built from the whole drop_address_obj; the result replaces
            // dropAddresses with a one-element list.
            JSONObject addrInfo = json.getJSONObject("drop_address_obj")
                    .getJSONObject("address_values");
            AddressInfo addressInfo = new AddressInfo();
            addressInfo.populateFromJson(json.getJSONObject("drop_address_obj"));
            ArrayList<AddressInfo> dropAddressess = new ArrayList<>();
            dropAddressess.add(addressInfo);
            setDropAddresses(dropAddressess);
        }


        if (json.has("service")) {
            setService(json.getInt("service"));
        }else{
            setService(-1);
        }

        // When absent, category keeps its previous value, an empty string after construction,
        // which makes isVehicleShifting return false.
        if (json.has("category")) {
            setCategory(json.getString("category"));
        }
        if (json.has("services_list")) {
            JSONObject obj = json.getJSONObject("services_list");
            // Parses into the VendorService created in the constructor rather than a new one.
            servicesList.parseJson(obj);
        }
        if (json.has("status_obj")) {
            JSONObject jsonObject = json.getJSONObject("status_obj");
            // All four status_obj keys are required.
            Status status = new Status();
            status.setStatusValue(jsonObject.getString("status_name"));
            status.setStatusName(jsonObject.getString("status_value"));
            status.setOrder(jsonObject.getInt("order"));
            status.setId(jsonObject.getInt("id"));
            setStatus(status);
        }
        if (json.has("vendor_prefered_time_slot")) {
            // Every key is copied into vendorTimeSlots and selectedTimeSlot is overwritten on each
            // pass, so it ends as the last key the iterator yields; an empty object leaves it
            // unchanged.
            JSONObject vendorTimeSlotsObj = json.getJSONObject("vendor_prefered_time_slot");
            Iterator<String> iter = vendorTimeSlotsObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                vendorTimeSlots.put(key, vendorTimeSlotsObj.getString(key));
                setSelectedTimeSlot(key);
            }

            // Only these three slot names set the flag; other keys fill the map without setting
            // it.
            if(vendorTimeSlotsObj.has("EVENING") || vendorTimeSlotsObj.has("AFTERNOON")|| vendorTimeSlotsObj.has("MORNING")){
                this.hasTimeSlotPreference = true;
            }
        }

        if (json.has("customer_prefered_time_slots")) {
            JSONObject custTimeSlotsObj = json.getJSONObject("customer_prefered_time_slots");
            Iterator<String> iter = custTimeSlotsObj.keys();

            while (iter.hasNext()) {
                String key = iter.next();
                // first_pref_time_slot is kept apart; every other key goes to setVendor as the
                // vendor name with its value as the preferred slot, so the last such key wins, and
                // is also added to the history list and customerTimeSlots.
                if(key.equals("first_pref_time_slot")) {
                    setFirstPrefTimeSlot(custTimeSlotsObj.getString(key));
                }else {
                    setVendor(key, custTimeSlotsObj.getString(key));
                    addTimeSlotHistory(key);
                    customerTimeSlots.put(key, custTimeSlotsObj.getString(key));
                }
            }
        }

        // Fixed labels, set on every parse whatever the JSON holds.
        ArrayList<String> slots = new ArrayList<>();
        slots.add("8am to 12pm");
        slots.add("12pm to 16pm");
        slots.add("16pm to 20pm");
        setTimeSlots(slots);

        // bid_count and lowest_bid are each optional; a missing one keeps its previous value, 0
        // after construction.
        if (json.has("bids_summary")) {
            JSONObject bidsObj = json.getJSONObject("bids_summary");
            if (bidsObj.has("bid_count")) {
                setBidCountValue(bidsObj.getInt("bid_count"));
            }
            if (bidsObj.has("lowest_bid")) {
                setLowestBid(bidsObj.getDouble("lowest_bid"));
            }
        }

        if (json.has("bid_difference")) {
            setBidDifference(json.getString("bid_difference"));
        }
        else{
            setBidDifference("");
        }

        if(json.has("auction_status")){
            // An unrecognised auction_status throws IllegalArgumentException, which is unchecked
            // and escapes this method.
            setAuctionStatus(AuctionStatus.fromApiValue(json.getString("auction_status")));
        }

        if(json.has("addition_info")){
            // Kept as text; the status time line, the pick-up and completion flags and the minimum
            // moving cost are all read from it later.
            additionInfo = json.getString("addition_info");
        }

        if (json.has("user")) {
            // A user value that is not an object, or lacks any of the four fields, is caught and
            // leaves the previous customer, possibly null, in place.
            try{
                JSONObject userObj = json.getJSONObject("user");
                Customer customer = new Customer();
                customer.setFirstName(userObj.getString("first_name"));
                customer.setLastName(userObj.getString("last_name"));
                customer.setEmail(userObj.getString("email"));
                customer.setMobile(userObj.getString("mobile"));
                setCustomer(customer);
            }catch (JSONException e){
                AppUtils.logDebug("user is not a jsonobject yet");
            }

        }

        if(json.has("what_to_update"))
            setWhatToUpdate(json.getString("what_to_update"));

        // Both delivery_info and its two fields are optional; absent ones leave the current
        // values.
        if (json.has("delivery_info")){

            JSONObject deliveryInfoObj = json.getJSONObject("delivery_info");
            if (deliveryInfoObj.has("delivery_time")) {
                setDeliveryTime(deliveryInfoObj.getString("delivery_time"));
            }
            if(deliveryInfoObj.has("delivery_date")){
                setDeliveryDate(deliveryInfoObj.getString("delivery_date"));
            }
        }

    }


    /**
     * index counts from the end as in getStatusLocationJson, 1 meaning last; null when out of
     * range or when time_stamp is missing.
     */
    public String getTimeStampAt(int index){
        String timeStamp = null;
        try {
            JSONObject timeStampObj = getStatusLocationJson(index);
            if(timeStampObj!=null) {
                timeStamp = timeStampObj.getString("time_stamp");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Same lookup as getTimeStampAt, reading location instead.
     */
    public String getLocationAt(int index){
        String locationAt = null;
        try {
            JSONObject locationObj = getStatusLocationJson(index);
            if(locationObj!=null) {
                locationAt = locationObj.getString("location");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locationAt;
    }


    /**
     * Gives the same result as getTimeStampAt(1).
     */
    public String getLastTimeStamp(){
        String lastTimeStamp = null;
        try {
            JSONObject thisLocation = getStatusLocationJson(1);
            if(thisLocation != null){
                lastTimeStamp = thisLocation.getString("time_stamp");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastTimeStamp;
    }
    /**
     * Gives the same result as getLocationAt(1).
     */
    public String getLastLocation(){

        String lastLocation = null;
        try {
            JSONObject thisLocation = getStatusLocationJson(1);
            if(thisLocation != null){
                lastLocation = thisLocation.getString("location");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastLocation;
    }

    public void setBookingId(String id) {
        this.bookingId = id;
    }

    public String getBookingId() {
        return this.bookingId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setRawJson(String json) {
        this.rawJson = json;
    }




    /**
     * Only a status order equal to COMPLETED's code 14 can yield a rating; a hidden rating
     * (is_visible_vendor false), a blank value or the literal text null all give null. status must
     * be set, since only JSONException is caught.
     */
    public String getVendorRating(String which)  {
        String result = null;

        try{
            if (this.getStatus().getOrder() == OrderStatus.COMPLETED.getCode()) {
                JSONObject ratingObj = new JSONObject(this.rawJson).getJSONObject("vendor_rating_obj");
                if (ratingObj.getBoolean("is_visible_vendor"))
                {
                    String rating = ratingObj.getString(which);
                    if ((rating.trim().equals("null")) || (rating.trim().equals(""))) {
                        result = null;
                    } else {
                        result = rating;
                    }
                } else {
                    result = null;
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return(result);

        }


    /**
     * Returns the value under which as a string, or null when absent; throws JSONException when
     * additionInfo is not JSON object text, so callers that compare the result must handle both.
     */
    public String getAdditionInfoValue(String which) throws JSONException {
        String result = null;

        JSONObject additionInfoJson = new JSONObject(this.additionInfo);
        AppUtils.logDebug ("AdditionInfo == : " + additionInfoJson);
        if(additionInfoJson.has(which))
        {
            result = additionInfoJson.getString(which);
        }

        return(result);
    }


    /**
     * Example: amount 4999 with advance_percentage 30 gives ceil(1499.7) = 1500 for pickup_amount
     * and 3499 for drop_amount, so any fraction lands in the advance. Any other which returns the
     * full amount; without accepted_bid the result is null, and payment_percentage must exist
     * whenever accepted_bid does.
     */
    public Double getAmountByType(String which) throws  JSONException
    {
        JSONObject obj = new JSONObject(this.rawJson);
        Double amount = null;

        if(obj.has("accepted_bid")) {
            JSONObject bidSelected = obj.getJSONObject("accepted_bid");
            amount = bidSelected.getDouble("amount");
            JSONObject paymentPercentage = bidSelected.getJSONObject("payment_percentage");
            double advancePercentage = paymentPercentage.getDouble("advance_percentage");
            double advancePayment = Math.ceil(advancePercentage * amount / 100);
            double balancePayment = amount - advancePayment;

            if (which.equals("pickup_amount")) {
                amount = advancePayment;
            }
            else if (which.equals("drop_amount")) {
                amount = balancePayment;
            }
        }


        return(amount);
    }

    /**
     * Throws JSONException if accepted_bid or its truck_load_type is absent.
     */
    public String getTruckLoadType() throws  JSONException
    {
        JSONObject obj = new JSONObject(this.rawJson);
        String truckLoadType = null;

        JSONObject bidSelected = obj.getJSONObject("accepted_bid");
        truckLoadType = bidSelected.getString("truck_load_type");


        return(truckLoadType);
    }

    /**
     * accepted_bid must hold both an addition_info object and delivery_date, else JSONException;
     * the date is returned as stored.
     */
    public String getAcceptedDeliveryDate() throws  JSONException
    {
        JSONObject obj = new JSONObject(this.rawJson);
        String result = null;

        JSONObject bidSelected = obj.getJSONObject("accepted_bid");
        JSONObject additionInfo = bidSelected.getJSONObject("addition_info");
        result = bidSelected.getString("delivery_date");


        return(result);
    }

    /**
     * Prefers end_promised_date from accepted_bid's addition_info, converted by
     * DateUtils.reformatDate between the two given patterns; without it, delivery_date is returned
     * unconverted.
     */
    public String getPromisedDeliveryDate() throws  JSONException
    {
        JSONObject obj = new JSONObject(this.rawJson);
        String result = null;

        JSONObject bidSelected = obj.getJSONObject("accepted_bid");
        JSONObject additionInfo = bidSelected.getJSONObject("addition_info");
        result = additionInfo.has("end_promised_date")
                ? DateUtils.reformatDate(additionInfo.getString("end_promised_date"), "MMMM dd, yyyy", "yyyy-MM-dd")
                : bidSelected.getString("delivery_date");


        return(result);
    }

    /**
     * Reads a top-level key of rawJson as a string; null when absent.
     */
    public String getJsonValue(String mKey) throws JSONException {

        String result = null;

        JSONObject obj = new JSONObject(rawJson);
        if(obj.has(mKey))
        {
            result = obj.getString(mKey);
        }

        return(result);
    }

    /**
     * A null or empty preference gives MORNING.
     */
    public String getPreferredTimeSlotOrDefault(){
        if(TextUtils.isEmpty(preferredTimeSlot)){
            return "MORNING";
        }
        return preferredTimeSlot;
    }



    public void setPreferredTimeSlot(String preferredTimeSlot) {
        this.preferredTimeSlot = preferredTimeSlot;
    }

    public AddressInfo getPickupAddress() {
        return pickupAddress;
    }

    public ArrayList<AddressInfo> getDropAddresses() {
        return dropAddresses;
    }

    public void setService(int service) {
        this.serviceType = service;
    }

    public void setLocation(Address location) {
        this.location = location;
    }

    /**
     * populateFromJson calls this with a customer time-slot key as the name and its value as the
     * slot.
     */
    public void setVendor(String vendorName, String preferredTimeSlot) {
        this.vendorName = vendorName;
        this.setPreferredTimeSlot(preferredTimeSlot);
    }

    public void setAuctionStatus(AuctionStatus auctionStatus) {
        this.auctionStatus = auctionStatus;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getJourneyDate() {
        return journeyDate;
    }

    public void setJourneyDate(String journeyDate) {
        this.journeyDate = journeyDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public String getDispatchDate() {
        return dispatchDate;
    }

    public void setDispatchDate(String dispatchDate) {
        this.dispatchDate = dispatchDate;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDispatchReason() {
        return dispatchReason;
    }

    public void setDispatchReason(String dispatchReason) {
        this.dispatchReason = dispatchReason;
    }

    /**
     * Half of min_total_moving_cost but never below 1000: 3000 gives 1500, while 1600 gives 800
     * and so 1000. A missing key or unparsable additionInfo also yields 1000.
     */
    public double getMinMovingCost(){
        double result = 1000.0;
        try{
            JSONObject thisJson = new JSONObject(this.additionInfo);
            JSONObject estimatedPriceJson = thisJson.getJSONObject("estimated_price_matrix");
            JSONObject costingJson = estimatedPriceJson.getJSONObject("costing_matrix");

            double res = costingJson.getDouble("min_total_moving_cost")/2;
            result = res < 1000.0 ? result : res;

        }catch (Exception e){

        }

        return result;
    }

    public Address getLocation() {
        return location;
    }

    public void setLowestBid(double lowestBid) {
        this.lowestBid = lowestBid;
    }

    public void setBidCountValue(int bidCount) {
        this.bidCount = bidCount;
    }


    public int getBidCount() {
        return bidCount;
    }

    public void setAdditionalItems(String additionalItems) {
        this.additionalItems = additionalItems;
    }

    public void setAdditionalCharge(String additionalCharge) {
        this.additionalCharge = additionalCharge;
    }

    public String getAdditionalItems() {
        return additionalItems;
    }

    public String getAdditionalCharge() {
        return additionalCharge;
    }

    public void addTimeSlotHistory(String timeSlot){
        timeSlotHistory.add(timeSlot);
    }

    public ArrayList<String> getTimeSlotHistory(){
        return timeSlotHistory;
    }

    public AuctionStatus getAuctionStatus() {
        return auctionStatus;
    }

    public HashMap<String, String> getCustomerTimeSlots() {
        return customerTimeSlots;
    }

    public String getFirstPrefTimeSlot() {
        return firstPrefTimeSlot;
    }

    public void setFirstPrefTimeSlot(String firstPrefTimeSlot) {
        this.firstPrefTimeSlot = firstPrefTimeSlot;
    }

    public void setSelectedTimeSlot(String selectedTimeSlot) {
        this.selectedTimeSlot = selectedTimeSlot;
    }

    public void setTimeSlots(ArrayList<String> timeSlots) {
        this.timeSlots = timeSlots;
    }

    public String getSelectedTimeSlot() {
        return selectedTimeSlot;
    }

    public HashMap<String, String> getVendorTimeSlots() {
        return vendorTimeSlots;
    }

    public String getWhatToUpdate() {
        return whatToUpdate;
    }

    public void setWhatToUpdate(String whatToUpdate) {
        this.whatToUpdate = whatToUpdate;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBidDifference() {
        return bidDifference;
    }

    public void setBidDifference(String bidDifference) {
        this.bidDifference = bidDifference;
    }

    /**
     * Returns the Calendar itself, so a caller that changes it moves this booking's deadline.
     */
    public Calendar getExpiresAt() {
        return expiresAt;
    }

    /**
     * True only when the flag's text equals true ignoring case; a missing key makes
     * getAdditionInfoValue return null, the call on null throws, and the catch gives false.
     */
    public boolean isMarkedAsPickedUp(){
        boolean result = false;

        try {
            if (this.getAdditionInfoValue("mark_as_picked_up").equalsIgnoreCase("true")) {
                result = true;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same rule as isMarkedAsPickedUp, for marked_for_completion.
     */
    public boolean isMarkedForCompletion(){
        boolean result = false;

        try {
            if (this.getAdditionInfoValue("marked_for_completion").equalsIgnoreCase("true")) {
                result = true;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Joins quantity and details with ", " between entries, e.g. 2 Sofa, 1 Bed; with no items the
     * list is null, the exception is swallowed and an empty string comes back.
     */
    public String getItemsSummary(){
        StringBuilder builder = new StringBuilder();
        try{
            for(int i =0 ;i< this.items.size();i++){
                builder.append(this.items.get(i).getQuantity())
                        .append(" ")
                        .append(this.items.get(i).getItemDetails());
                if(this.items.size()-1 > i) {
                    builder.append(", ");
                }
            }
        }catch (Exception e){}
        return builder.toString();
    }

    public boolean isVehicleShifting(){
        try {
            // Case-insensitive match on the category's API value; an empty or unknown category
            // makes fromApiValue throw, caught here to give false.
            if(Booking.ShiftingType.fromApiValue(this.getCategory()) == Booking.ShiftingType.VEHICLE_SHIFTING){
                return true;
            }
        }catch (Exception e){}

        return false;
    }

}
