/*
 * Checks how a parsed Booking exposes its journey date, pickup date and in-transit location
 * history, and how DateUtils compares dates with today and turns time spans into list and
 * countdown text. Each test logs in, loads Booking objects with booking(searchType, id), and
 * compares them with the raw JSON that HomeMoverServer stores for the same id.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.util.DateUtils;

import homemover.HomeMoverServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules of Booking.populateFromJson and DateUtils that the order screens rest on. */
public class BookingParsingTest extends AppTestCase {

    @Test
    public void pickupAndJourneyDatesAndTransitLocations() throws Exception {
        login();
        Booking inTransit = booking("IN_TRANSIT", "HMV1010");
        JSONObject stored = HomeMoverServer.booking("HMV1010");
        // The pickup date is read from pickup_end_date, and both dates come back as the same
        // strings the server stores.
        assertEquals(stored.getString("journey_date"), inTransit.getJourneyDate());
        assertEquals(stored.getString("pickup_end_date"), inTransit.getPickupDate());

        // locations count from the end: 1 is the latest, the oldest is still reachable, beyond it nothing
        JSONArray locations = stored.getJSONObject("addition_info").getJSONObject("status_time_line")
                .getJSONObject("IN_TRANSIT").getJSONArray("locations");
        assertEquals("Hubballi", inTransit.getLastLocation());
        // Position 1 and getLastLocation agree, since both read the newest entry.
        assertEquals("Hubballi", inTransit.getLocationAt(1));
        assertEquals("Tumakuru", inTransit.getLocationAt(2));
        // This booking has two entries, so position 2 reads array element 0; position n reads
        // element length - n.
        assertEquals(locations.getJSONObject(0).getString("time_stamp"), inTransit.getTimeStampAt(2));
        // A position past the oldest entry gives null instead of throwing.
        assertNull(inTransit.getLocationAt(3));
        // An arrived booking still reports a last location.
        assertEquals("Belagavi", booking("arrived", "HMV1011").getLastLocation());
        // A booking that has only been picked up has no locations, so getLastLocation gives null.
        assertNull("not yet dispatched", booking("PICKED_UP", "HMV1009").getLastLocation());
    }

    @Test
    public void dateRules() throws Exception {
        login();
        // the pickup step asks for the actual date unless the journey date is today
        assertEquals(0, DateUtils.compareToToday(DateUtils.parseCalendar(
                booking("VENDOR_BOOKED", "HMV1007").getJourneyDate(), "yyyy-MM-dd")));
        // compareToToday gives 0 for today, 1 for a later day and -1 for an earlier one, so the
        // fixture journey dates must sit on those sides of the day the test runs.
        assertEquals(1, DateUtils.compareToToday(DateUtils.parseCalendar(
                booking("neworders", "HMV1001").getJourneyDate(), "yyyy-MM-dd")));
        assertEquals(-1, DateUtils.compareToToday(DateUtils.parseCalendar(
                booking("PICKED_UP", "HMV1009").getJourneyDate(), "yyyy-MM-dd")));

        // the order list's time left to the auction end, read from the server's ISO time
        String auctionEnd = DateUtils.normalizeIsoTimezone(booking("neworders", "HMV1001")
                .getAdditionInfoValue("expected_auction_end_at"));
        // The string is parsed only after normalizeIsoTimezone has rewritten it into the form this
        // Z pattern reads.
        long end = DateUtils.parseCalendar(auctionEnd, "yyyy-MM-dd'T'HH:mm:ssZ").getTimeInMillis();
        long hour = 3600000L;
        // The values are compared in whole seconds because the parsed string has no milliseconds.
        assertEquals(HomeMoverServer.booking("HMV1001").getLong("auction_end") / 1000, end / 1000);
        // The third argument is "now" in millis. 50 hours before the end shows "2 Days" and 25
        // hours shows "1 Day", so days are whole days rounded down.
        assertEquals("2 Days", DateUtils.formatTimeDifference(auctionEnd, "yyyy-MM-dd'T'HH:mm:ssZ", end - 50 * hour));
        assertEquals("1 Day", DateUtils.formatTimeDifference(auctionEnd, "yyyy-MM-dd'T'HH:mm:ssZ", end - 25 * hour));
        // 3 hours and 1 minute left still reads "3 hrs", because the spare minute is dropped.
        assertEquals("3 hrs", DateUtils.formatTimeDifference(auctionEnd, "yyyy-MM-dd'T'HH:mm:ssZ", end - 3 * hour - 60000));
        assertEquals("5 mins", DateUtils.formatTimeDifference(auctionEnd, "yyyy-MM-dd'T'HH:mm:ssZ", end - 5 * 60000));

        // the bid screen's countdown
        assertEquals("01:02:03:04", DateUtils.formatDuration(((26 * 60 + 3) * 60 + 4) * 1000L));
        // Leading fields that are zero are left out. 26h 3m 4s is 1 day 2h 3m 4s, which gives
        // "01:02:03:04". 3m 4s gives "03:04" and 4s gives "04".
        assertEquals("03:04", DateUtils.formatDuration((3 * 60 + 4) * 1000L));
        assertEquals("04", DateUtils.formatDuration(4000L));
    }
}
