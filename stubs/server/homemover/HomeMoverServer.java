// Stands in for the home-mover API server: serves the app's ten calls on 127.0.0.1:8765 from seed.json plus what the app sends.
package homemover;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMoverServer {
    private static final String SEED = "stubs/server/seed.json";
    private static final long DAY = 24L * 60 * 60 * 1000;
    // OrderStatus of the app: API name, code, label
    private static final String STATUSES = "ENQUIRED:1:Enquired,BOOKED:2:Booked,REQUESTING_BIDS:3:Waiting for Quote,"
            + "BIDS_RECEIVED:4:Bids Received from Partner,GENERATE_QUOTE:5:Quote Forwarded,QUOTE_REJECTED:6:Quote Rejected by Consumer,"
            + "PAYMENT_INITIATED:7:Payment Initiated,PAYMENT_FAILED:8:Payment Failed,PAYMENT_COMPLETED:9:Payment Completed,"
            + "VENDOR_BOOKED:10:Confirmed,DETAILS_FORWARDED:11:Details Forwarded,PICKED_UP:12:Picked Up,IN_TRANSIT:13:Dispatched,"
            + "COMPLETED:14:Order Completed,CANCELLED:15:Cancelled,CANCELLED_AND_CLONED:16:Cancelled and duplicated,"
            + "CANCELLED_POST_CONFIRMATION:17:Cancelled after confirmation";
    private static final String[] COPIED = {"id", "booking_id", "items_list", "comments", "category", "journey_date",
            "pickup_end_date", "pickup_address_obj", "drop_address_obj", "services_list", "customer_prefered_time_slots",
            "vendor_prefered_time_slot", "delivery_info"};
    private static final String[] SUMMARY = {"new_order_count:neworders", "engaged_order_count:engaged",
            "under_bid_count:underbid", "confirmed_count:PAYMENT_COMPLETED", "auctions_lost_count:unconfirmed",
            "accepted_count:VENDOR_BOOKED", "picked_up_count:PICKED_UP", "dispatched_count:IN_TRANSIT",
            "arrived_count:arrived", "completed_count:COMPLETED", "cancelled_confirmed_count:CANCELLED_POST_CONFIRMATION"};
    private static final Map<String, String> SLOTS = new HashMap<>();
    private static final Map<String, JSONObject> sessions = new HashMap<>();
    private static HttpServer server;
    private static JSONArray vendors, bookings;
    private static JSONObject vendorApp;
    private static long startedAt;

    static {
        SLOTS.put("MORNING", "8am to 12pm");
        SLOTS.put("AFTERNOON", "12pm to 4pm");
        SLOTS.put("EVENING", "4pm to 8pm");
    }

    public static void main(String[] args) {
        start();
        System.out.println("home-mover API stand-in serving on http://127.0.0.1:8765/home-mover/");
    }

    public static synchronized void start() {
        reset();
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on 127.0.0.1:8765", e);
        }
        server.createContext("/home-mover/", HomeMoverServer::handle);
        server.start();
    }

    public static synchronized void reset() {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            JSONObject defaults = seed.getJSONObject("defaults");
            JSONArray list = seed.getJSONArray("bookings");
            startedAt = System.currentTimeMillis();
            vendors = seed.getJSONArray("vendors");
            vendorApp = seed.getJSONObject("vendor_app");
            bookings = new JSONArray();
            sessions.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                JSONObject b = merge(new JSONObject(defaults.toString()), s);
                JSONObject add = merge(new JSONObject(defaults.getJSONObject("addition_info").toString()), s.optJSONObject("addition_info"));
                b.put("booking_id", "HMV" + b.getInt("id"));
                b.put("journey_date", day(b.getInt("journey_in"))).put("pickup_end_date", day(b.getInt("journey_in") + 1));
                b.put("auction_end", at(b.getDouble("auction_end_in")));
                add.put("expected_auction_end_at", iso(b.getLong("auction_end")));
                JSONObject timeline = new JSONObject(), steps = b.optJSONObject("timeline");
                for (Iterator<String> k = steps == null ? new JSONObject().keys() : steps.keys(); k.hasNext(); ) {
                    String status = k.next();
                    timeline.put(status, new JSONObject().put("time_stamp", stamp(at(steps.getDouble(status)))));
                }
                if (timeline.has("IN_TRANSIT")) {
                    JSONArray seeded = b.optJSONArray("locations"), locations = new JSONArray();
                    for (int j = 0; seeded != null && j < seeded.length(); j++) {
                        locations.put(new JSONObject().put("location", seeded.getJSONArray(j).getString(0))
                                .put("time_stamp", stamp(at(seeded.getJSONArray(j).getDouble(1)))));
                    }
                    timeline.getJSONObject("IN_TRANSIT").put("locations", locations);
                }
                add.put("status_time_line", timeline);
                b.put("addition_info", add);
                if (b.has("delivery_info")) {
                    b.getJSONObject("delivery_info").put("delivery_date", day(b.getJSONObject("delivery_info").getInt("delivery_date")));
                }
                JSONArray bids = new JSONArray();
                for (int j = 0; j < b.getJSONArray("bids").length(); j++) {
                    JSONArray bid = b.getJSONArray("bids").getJSONArray(j);
                    bids.put(new JSONObject().put("vendor", bid.getString(0)).put("amount", bid.getDouble(1))
                            .put("truck_load_type", bid.getString(2)).put("created", iso(at(bid.getDouble(3))))
                            .put("payment_percentage", "60-40").put("sla", 3).put("addition_info", new JSONObject()));
                }
                b.put("bids", bids);
                bookings.put(b);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + SEED, e);
        }
    }

    public static synchronized JSONObject booking(String bookingId) {
        try {
            return new JSONObject(find(bookingId).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        synchronized (HomeMoverServer.class) {
            try {
                String call = exchange.getRequestURI().getPath().replaceAll("^/home-mover/|/$", "");
                JSONObject in = params(exchange);
                JSONObject vendor = sessions.get(exchange.getRequestHeaders().getFirst("accesstoken"));
                if (vendor == null && !call.equals("vendor_login")) {
                    throw new IllegalArgumentException("Your session has expired, please log in again");
                }
                answer = answer(call, in, vendor).put("status", "ok").toString();
            } catch (Exception e) {
                answer = "{\"status\":\"error\",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    // query string and form body as one object; a JSON body as it is
    private static JSONObject params(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) return new JSONObject(body);
        String query = exchange.getRequestURI().getRawQuery();
        JSONObject params = new JSONObject();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JSONObject answer(String call, JSONObject in, JSONObject vendor) throws JSONException {
        switch (call) {
            case "vendor_login":
                for (int i = 0; i < vendors.length(); i++) {
                    JSONObject v = vendors.getJSONObject(i);
                    if (v.getString("mobile").equals(in.optString("mobile")) && v.getString("password").equals(in.optString("password"))) {
                        String token = UUID.randomUUID().toString();
                        sessions.put(token, v);
                        v.put("fcm_token", in.optString("device_token"));
                        return user(v).put("access_token", token);
                    }
                }
                throw new IllegalArgumentException("Invalid mobile number or password");
            case "update_fcm_token":
                if (in.optString("new_fcm_token").isEmpty()) throw new IllegalArgumentException("new_fcm_token is missing");
                vendor.put("fcm_token", in.getString("new_fcm_token"));
                return new JSONObject();
            case "get_partner_info":
                return user(vendor);
            case "get_bookings_summary":
                JSONObject summary = new JSONObject();
                for (String count : SUMMARY) {
                    summary.put(count.split(":")[0], list(vendor, count.split(":")[1], 0).length());
                }
                return new JSONObject().put("summary", summary)
                        .put("vendor_app", vendorApp);
            case "get_vendor_bookings":
                return new JSONObject().put("bookings", list(vendor, in.optString("search_type"), 0));
            case "get_unconfirmed_orders":
                return new JSONObject().put("bookings", list(vendor, "unconfirmed", in.optInt("startindex")));
            case "vendor_bookings_details":
                return details(vendor, find(in.optString("booking_id")));
            case "add_bid":
                return addBid(vendor, find(in.optString("booking_id")), in);
            case "vendor_booking_post_confirmation":
                JSONObject booking = awarded(vendor, in);
                String status = booking.getString("status"), to = in.optString("to_status");
                if (!to.equals(next(status)) && !(status.equals("PAYMENT_COMPLETED") && to.equals("DETAILS_FORWARDED"))) {
                    throw new IllegalArgumentException("Booking " + booking.getString("booking_id") + " cannot move from " + status + " to " + to);
                }
                move(booking, to);
                return new JSONObject().put("booking", view(vendor, booking));
            case "delivery_update_details":
                return deliveryUpdate(vendor, awarded(vendor, in), in);
            default:
                throw new IllegalArgumentException("Unknown call " + call);
        }
    }

    private static JSONObject user(JSONObject v) throws JSONException {
        int confirmed = 0, rated = 0;
        double revenue = 0, stars = 0;
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            if (!v.getString("mobile").equals(b.optString("awarded_to"))) continue;
            confirmed++;
            if (!b.getString("status").equals("COMPLETED")) continue;
            revenue += accepted(b).getDouble("amount");
            if (b.has("vendor_rating_obj")) {
                stars += b.getJSONObject("vendor_rating_obj").getDouble("star_rating");
                rated++;
            }
        }
        JSONObject partner = new JSONObject().put("company_name", v.getString("company_name"))
                .put("rating_by_customer", rated == 0 ? 0 : Math.round(stars * 10 / rated) / 10.0)
                .put("number_of_customers_rated", rated).put("total_confirmed_bids", confirmed)
                .put("revenue_from_solritec", revenue);
        return new JSONObject().put("first_name", v.getString("first_name")).put("last_name", v.getString("last_name"))
                .put("mobile", v.getString("mobile")).put("email", v.getString("email")).put("partner", partner);
    }

    private static JSONArray list(JSONObject v, String type, int start) throws JSONException {
        JSONArray result = new JSONArray();
        String me = v.getString("mobile");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            String status = b.getString("status");
            boolean mine = me.equals(b.optString("awarded_to")), bidding = status.equals("REQUESTING_BIDS") || status.equals("BIDS_RECEIVED");
            double myLowest = lowest(b, me, null);
            boolean in;
            switch (type) {
                case "neworders": in = open(b) && myLowest == 0; break;
                case "engaged": in = bidding && myLowest > 0 && myLowest <= lowest(b, null, null); break;
                case "underbid": in = bidding && myLowest > lowest(b, null, null); break;
                case "VENDOR_BOOKED": in = mine && (status.equals(type) || status.equals("DETAILS_FORWARDED")); break;
                case "IN_TRANSIT": in = mine && status.equals(type) && !arrived(b); break;
                case "arrived": in = mine && status.equals("IN_TRANSIT") && arrived(b); break;
                case "PAYMENT_COMPLETED": case "PICKED_UP": case "COMPLETED": case "CANCELLED_POST_CONFIRMATION":
                    in = mine && status.equals(type); break;
                case "feedbacks":
                    in = mine && status.equals("COMPLETED") && b.has("vendor_rating_obj") && b.getJSONObject("vendor_rating_obj").getBoolean("is_visible_vendor");
                    break;
                case "requiredupdates": in = mine && whatToUpdate(b) != null; break;
                case "unconfirmed": in = myLowest > 0 && (b.has("awarded_to") && !mine || status.equals("CANCELLED")); break;
                default: throw new IllegalArgumentException("Unknown search_type " + type);
            }
            if (in && start-- <= 0) result.put(view(v, b));
        }
        return result;
    }

    private static JSONObject view(JSONObject v, JSONObject b) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : COPIED) o.putOpt(key, b.opt(key));
        String status = b.getString("status"), me = v.getString("mobile");
        int code = code(status);
        o.put("status_obj", new JSONObject().put("id", code).put("order", code).put("status_name", status)
                .put("status_value", STATUSES.replaceAll("(?s).*\\b" + status + ":\\d+:([^,]*).*", "$1")));
        o.put("auction_status", open(b) ? "AUCTION_STARTED" : "AUCTION_ENDED");
        double lowest = lowest(b, null, null), myLowest = lowest(b, me, null);
        o.put("bids_summary", new JSONObject().put("bid_count", b.getJSONArray("bids").length()).put("lowest_bid", lowest));
        if (myLowest > lowest) o.put("bid_difference", JSONObject.numberToString(myLowest - lowest));
        if (me.equals(b.optString("awarded_to"))) {
            o.putOpt("what_to_update", whatToUpdate(b)).put("user", b.get("user")).put("accepted_bid", accepted(b))
                    .putOpt("vendor_rating_obj", b.opt("vendor_rating_obj"));
        } else if (b.has("awarded_to")) {
            o.put("accepted_bid_amount", accepted(b).get("amount"));
        }
        return o.put("addition_info", b.getJSONObject("addition_info").toString());
    }

    private static JSONObject details(JSONObject v, JSONObject b) throws JSONException {
        String me = v.getString("mobile");
        JSONArray list = new JSONArray();
        int mine = 0;
        for (int i = 0; i < b.getJSONArray("bids").length(); i++) {
            JSONObject bid = b.getJSONArray("bids").getJSONObject(i), bidder = vendor(bid.getString("vendor"));
            mine += me.equals(bid.getString("vendor")) ? 1 : 0;
            list.put(new JSONObject().put("created", bid.get("created")).put("company_name", bidder.get("company_name"))
                    .put("amount", bid.get("amount")).put("full_name", bidder.getString("first_name") + " " + bidder.getString("last_name"))
                    .put("truck_load_type", bid.get("truck_load_type")).put("mine", me.equals(bid.getString("vendor"))));
        }
        return new JSONObject().put("is_accepted_bid", b.has("awarded_to")).put("accepted_bid_current_vendor", me.equals(b.optString("awarded_to")))
                .put("can_bid", open(b)).put("lowest_bid", lowest(b, null, null)).put("bids_list", list).put("my_total_bids", mine)
                .put("my_lowest_bid_ftl", lowest(b, me, "FTL")).put("my_lowest_bid_ptl", lowest(b, me, "PTL"));
    }

    private static JSONObject addBid(JSONObject v, JSONObject b, JSONObject in) throws JSONException {
        double amount = in.optDouble("amount");
        String type = in.optString("truck_load_type"), percentage = in.optString("payment_percentage");
        double own = lowest(b, v.getString("mobile"), type);
        if (!open(b)) throw new IllegalArgumentException("The auction of booking " + b.getString("booking_id") + " is closed");
        if (!(amount > 0)) throw new IllegalArgumentException("Please enter a valid bid amount");
        if (!type.equals("FTL") && !type.equals("PTL")) throw new IllegalArgumentException("Please select the truck load type");
        if (own > 0 && amount >= own) {
            throw new IllegalArgumentException("Your " + type + " bid must be lower than your earlier bid of Rs. " + JSONObject.numberToString(own));
        }
        if (!percentage.matches("\\d+(-\\d+)?")) throw new IllegalArgumentException("Please select the payment percentage");
        if (in.optInt("sla", -1) < 0) throw new IllegalArgumentException("Please select the delivery days (sla)");
        JSONObject extra = new JSONObject();
        for (String key : new String[]{"van_type", "comments", "minimum_possible_bid", "number_of_labours", "packing_material_type", "bid_expiry_date"}) {
            extra.putOpt(key, in.opt(key));
        }
        b.getJSONArray("bids").put(new JSONObject().put("vendor", v.getString("mobile")).put("amount", amount).put("truck_load_type", type)
                .put("created", iso(System.currentTimeMillis())).put("payment_percentage", percentage).put("sla", in.getInt("sla"))
                .put("addition_info", extra));
        b.put("status", "BIDS_RECEIVED");
        return details(v, b);
    }

    private static JSONObject deliveryUpdate(JSONObject v, JSONObject b, JSONObject in) throws JSONException {
        JSONObject add = b.getJSONObject("addition_info"), timeline = add.getJSONObject("status_time_line");
        String status = b.getString("status"), type = in.optString("type");
        boolean booked = status.equals("VENDOR_BOOKED") || status.equals("DETAILS_FORWARDED"), transit = status.equals("IN_TRANSIT") && !arrived(b);
        boolean yes = "yes".equalsIgnoreCase(in.optString("is_picked_up")) || "yes".equalsIgnoreCase(in.optString("is_dispatch"));
        boolean allowed = type.equals("TIME_SLOT") ? booked : type.equals("REVIEW") ? booked || !yes && status.equals("PICKED_UP")
                : type.equals("DISPATCH") ? status.equals("PICKED_UP") : type.equals("COMPLETED") ? status.equals("IN_TRANSIT")
                : transit || !type.matches("LOCATION|REACHED_DESTINATION");
        if (!allowed) throw new IllegalArgumentException("Update " + type + " is not allowed for booking " + b.getString("booking_id") + " in " + status);
        switch (type) {
            case "TIME_SLOT":
                String slot = in.optString("time_slot").toUpperCase();
                if (!SLOTS.containsKey(slot)) throw new IllegalArgumentException("Unknown time slot " + slot);
                b.put("vendor_prefered_time_slot", new JSONObject().put(slot, SLOTS.get(slot)));
                break;
            case "REVIEW":
                add.put("review", new JSONObject().put("additional_items", in.optString("additional_items"))
                        .put("additional_charge", in.optString("additional_charge")).putOpt("actual_pickup_date", in.opt("date")));
                if (yes) move(b, "PICKED_UP");
                break;
            case "DISPATCH":
                if (yes) move(b, "IN_TRANSIT");
                else add.put("expected_dispatch", new JSONObject().put("date", in.optString("date")).put("reason", in.optString("reason")));
                break;
            case "LOCATION":
                JSONObject sent = in.optJSONObject("location");
                String place = sent == null ? in.optString("location") : sent.optString("area").isEmpty() ? sent.optString("city") : sent.optString("area");
                if (place.isEmpty()) throw new IllegalArgumentException("The location is missing");
                timeline.getJSONObject("IN_TRANSIT").getJSONArray("locations")
                        .put(new JSONObject().put("location", place).put("time_stamp", stamp(System.currentTimeMillis())));
                break;
            case "REACHED_DESTINATION":
                timeline.put("REACHED_DESTINATION", new JSONObject().put("time_stamp", stamp(System.currentTimeMillis())));
                b.put("delivery_info", new JSONObject().put("delivery_date", in.optString("date")).put("delivery_time", in.optString("time_slot")));
                break;
            case "COMPLETED":
                move(b, "COMPLETED");
                break;
            default:
                throw new IllegalArgumentException("Unknown update type " + type);
        }
        return new JSONObject().put("booking", view(v, b));
    }

    private static void move(JSONObject b, String to) throws JSONException {
        JSONObject add = b.getJSONObject("addition_info");
        b.put("status", to);
        add.getJSONObject("status_time_line").put(to, new JSONObject().put("time_stamp", stamp(System.currentTimeMillis())));
        if (to.equals("IN_TRANSIT")) add.getJSONObject("status_time_line").getJSONObject(to).put("locations", new JSONArray());
        if (to.equals("PICKED_UP")) add.put("mark_as_picked_up", true);
        if (to.equals("COMPLETED")) add.put("marked_for_completion", true);
    }

    private static String next(String status) {
        switch (status) {
            case "PAYMENT_COMPLETED": return "VENDOR_BOOKED";
            case "VENDOR_BOOKED": case "DETAILS_FORWARDED": return "PICKED_UP";
            case "PICKED_UP": return "IN_TRANSIT";
            case "IN_TRANSIT": return "COMPLETED";
            default: return null;
        }
    }

    // the next step of an awarded booking in progress, once its journey date has come
    private static String whatToUpdate(JSONObject b) throws JSONException {
        String status = b.getString("status");
        if (!b.has("awarded_to") || next(status) == null || b.getString("journey_date").compareTo(stamp(System.currentTimeMillis())) > 0) return null;
        if (status.equals("PAYMENT_COMPLETED")) return "Confirm the order";
        if (!status.equals("PICKED_UP") && !status.equals("IN_TRANSIT")) return b.has("vendor_prefered_time_slot") ? "Pick up" : "Pickup time slot";
        return status.equals("PICKED_UP") ? "Dispatch" : arrived(b) ? "Delivery completion" : "Location or arrival";
    }

    private static JSONObject accepted(JSONObject b) throws JSONException {
        JSONObject best = null;
        for (int i = 0; i < b.getJSONArray("bids").length(); i++) {
            JSONObject bid = b.getJSONArray("bids").getJSONObject(i);
            if (bid.getString("vendor").equals(b.getString("awarded_to")) && (best == null || bid.getDouble("amount") < best.getDouble("amount"))) best = bid;
        }
        return new JSONObject().put("amount", best.getDouble("amount")).put("truck_load_type", best.getString("truck_load_type"))
                .put("delivery_date", day(b.getInt("journey_in") + best.getInt("sla")))
                .put("payment_percentage", new JSONObject().put("advance_percentage", Integer.parseInt(best.getString("payment_percentage").split("-")[0])))
                .put("addition_info", best.getJSONObject("addition_info"));
    }

    // lowest bid amount, of one vendor and truck load type when given; 0 without bids
    private static double lowest(JSONObject b, String vendor, String type) throws JSONException {
        double lowest = 0;
        for (int i = 0; i < b.getJSONArray("bids").length(); i++) {
            JSONObject bid = b.getJSONArray("bids").getJSONObject(i);
            if ((vendor == null || vendor.equals(bid.getString("vendor"))) && (type == null || type.equals(bid.getString("truck_load_type")))
                    && (lowest == 0 || bid.getDouble("amount") < lowest)) lowest = bid.getDouble("amount");
        }
        return lowest;
    }

    private static boolean open(JSONObject b) throws JSONException {
        String status = b.getString("status");
        return (status.equals("REQUESTING_BIDS") || status.equals("BIDS_RECEIVED")) && System.currentTimeMillis() < b.getLong("auction_end");
    }

    private static boolean arrived(JSONObject b) throws JSONException {
        return b.getJSONObject("addition_info").getJSONObject("status_time_line").has("REACHED_DESTINATION");
    }

    private static int code(String status) {
        return Integer.parseInt(STATUSES.replaceAll("(?s).*\\b" + status + ":(\\d+):.*", "$1"));
    }

    private static JSONObject find(String bookingId) throws JSONException {
        for (int i = 0; i < bookings.length(); i++) {
            if (bookings.getJSONObject(i).getString("booking_id").equals(bookingId)) return bookings.getJSONObject(i);
        }
        throw new IllegalArgumentException("No booking " + bookingId);
    }

    private static JSONObject awarded(JSONObject v, JSONObject in) throws JSONException {
        JSONObject b = find(in.optString("booking_id"));
        if (!v.getString("mobile").equals(b.optString("awarded_to"))) {
            throw new IllegalArgumentException("Booking " + b.getString("booking_id") + " is not awarded to you");
        }
        return b;
    }

    private static JSONObject vendor(String mobile) throws JSONException {
        for (int i = 0; i < vendors.length(); i++) {
            if (vendors.getJSONObject(i).getString("mobile").equals(mobile)) return vendors.getJSONObject(i);
        }
        throw new IllegalArgumentException("No vendor " + mobile);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> k = from == null ? new JSONObject().keys() : from.keys(); k.hasNext(); ) {
            String key = k.next();
            into.put(key, from.get(key));
        }
        return into;
    }

    private static long at(double days) {
        return startedAt + Math.round(days * DAY);
    }

    private static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(at(days)));
    }

    private static String stamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
