/*
 * Opens order screens the way a tap in a list does and checks their text, the confirmation of a
 * paid order, and the PAGE_VIEWED analytics events. Each test signs in first. open() passes the
 * booking that AppTestCase.booking fetches as order_details, and the list name as type, then idles
 * the main looper so the screen's work settles before screenText reads it. The h2000dp qualifier
 * makes the screen very tall, so long detail lists fit on screen at once.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solritec.homeshiftingsVendor.ui.FragmentChooserActivity;
import com.solritec.homeshiftingsVendor.ui.OrderDispatchActivity;
import com.solritec.homeshiftingsVendor.ui.postconfirm.PickupSlotFragment;
import com.solritec.homeshiftingsVendor.util.AppConfig;

import homemover.HomeMoverServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** An order's details (OrderDetailsFragment), confirming a paid order, the pages' analytics. */
@Config(qualifiers = "h2000dp")
public class OrderDetailsTest extends AppTestCase {

    /** The screen a tap in a list opens (BookingsFragment.onItemClick's extras). */
    private <T extends Activity> T open(Class<T> type, String searchType, String bookingId) throws Exception {
        // The type extra repeats the list name, and the tests show it deciding the layout:
        // neworders gets Details and Bids tabs, while feedbacks has none.
        Intent intent = new Intent(context, type).putExtra("order_details", booking(searchType, bookingId))
                .putExtra("type", searchType);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs everything already due on the main looper, such as fragment transactions, without
        // moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newOrderShowsItemsAddressesFloorsAndServices() throws Exception {
        login();
        String screen = screenText(open(FragmentChooserActivity.class, "neworders", "HMV1001").getWindow().getDecorView());
        System.out.println("== What the screen shows (new order HMV1001):\n" + screen);
        assertTrue(screen, screen.contains("Order Details\nDetails\nBids\nHMV1001\n"));
        assertTrue(screen, screen.contains("Please handle the glassware carefully\nPickup Address\n"
                + "Flat 203, Lake View Apartments, 14 MG Road, Koramangala, Bengaluru, Karnataka, India\n2\nYes\nLoading, Packing\n"
                + "Drop Address\nHouse 8, 8 FC Road, Shivajinagar, Pune, Maharashtra, India\nG\nNo\nUnpacking\n"));
        // Each item is its name, its count and two Yes/No columns.
        assertTrue(screen, screen.contains("Double bed\n1\nYes\nNo\nLED TV 42 inch\n1\nNo\nYes\nCarton boxes\n12\nNo\nNo\n"));
        // A new order shows no customer name, no prices and no Confirm button.
        assertFalse(screen, screen.contains("Meera"));
        assertFalse(screen, screen.contains("Rs."));
        assertFalse(screen, screen.contains("Confirm"));
    }

    @Test
    public void detailsFollowTheOrder() throws Exception {
        login();
        String vehicle = screenText(open(FragmentChooserActivity.class, "neworders", "HMV1002").getWindow().getDecorView());
        assertTrue(vehicle, vehicle.contains("Honda City car"));
        assertTrue(vehicle, vehicle.contains("Karnataka, India\nYes\n"));
        assertTrue(vehicle, vehicle.contains("Maharashtra, India\nNo\n"));
        // The three amounts are a total and its split, for example 9000 = 5400 + 3600, which is 60
        // and 40 percent, followed by the rating and its comment, with no tabs.
        String rated = screenText(open(OrderDispatchActivity.class, "feedbacks", "HMV1012").getWindow().getDecorView());
        assertTrue(rated, rated.contains("Rs. 9000\nRs. 5400\nRs. 3600\nRating: 4/5\nCareful packing, on time\n"));
        assertFalse(rated, rated.contains("Details\nBids"));
        assertFalse(rated, rated.contains("Meera"));
        // A COMPLETED order shows the same three amounts (15000 = 9000 + 6000) but no rating line.
        String hidden = screenText(open(OrderDispatchActivity.class, "COMPLETED", "HMV1016").getWindow().getDecorView());
        assertTrue(hidden, hidden.contains("Rs. 15000\nRs. 9000\nRs. 6000\n"));
        assertFalse(hidden, hidden.contains("Rating"));
    }

    @Test
    public void confirmMovesThePaidOrderOnAndOpensThePickupSlotStep() throws Exception {
        // Confirm asks first, and only the dialog's own Confirm moves the order on. The wait ends
        // once the dispatch frame holds PickupSlotFragment, and by then the fake server holds
        // VENDOR_BOOKED.
        login();
        OrderDispatchActivity activity = open(OrderDispatchActivity.class, "PAYMENT_COMPLETED", "HMV1006");
        String screen = screenText(activity.getWindow().getDecorView());
        // Unlike a new order, a paid order shows the customer's contact details, a Call button and
        // Confirm.
        assertTrue(screen, screen.contains("Rs. 9500\nRs. 5700\nRs. 3800\nName: Meera Iyer\nMobile: 9000011111\n"
                + "Email: meera.iyer@example.com\nCall\nConfirm\n"));
        assertTrue(screen, screen.contains("Karnataka, India\n2\nYes\nMeera Iyer\n9000011111\n"));
        tap(activity.getWindow().getDecorView(), "Confirm");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(screenText(dialog).contains("Are you sure, you want to confirm booking?"));
        tap(dialog, "Confirm");
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.framedispatchprocess) instanceof PickupSlotFragment);
        assertEquals("VENDOR_BOOKED", HomeMoverServer.booking("HMV1006").getString("status"));
        screen = screenText(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Booked\nConfirmed\n"));
        // The slot step marks the customer's first and second choices under their slots.
        assertTrue(screen, screen.contains("Morning (8am to 12pm)\n*Customer Preferred slot( 1st )\nAfternoon (12pm to 4pm)\n"
                + "Evening (4pm to 8pm)\n*Customer Preferred slot( 2nd )\nSubmit\n"));
    }

    @Test
    public void orderPagesAreLoggedOnlyWhenEnabled() throws Exception {
        login();
        // events is the live list that recorded events are appended to. It is cleared so counting
        // starts after login.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(context).getEvents();
        events.clear();
        // Opening the details logs orderDetails, and tapping Bids logs bids with the order id, two
        // events in all.
        tap(open(FragmentChooserActivity.class, "neworders", "HMV1001").getWindow().getDecorView(), "Bids");
        assertEquals(2, events.size());
        assertEquals("PAGE_VIEWED", events.get(0).first);
        assertEquals("orderDetails", events.get(0).second.getString("PAGE_NAME"));
        assertEquals("PAGE_VIEWED", events.get(1).first);
        assertEquals("bids", events.get(1).second.getString("PAGE_NAME"));
        assertEquals("HMV1001", events.get(1).second.getString("ORDER_ID"));
        // ANALYTICS_ENABLED is a static switch where 0 turns logging off; the finally block sets
        // it back to 1 so later tests still log.
        AppConfig.ANALYTICS_ENABLED = 0;
        try {
            tap(open(FragmentChooserActivity.class, "neworders", "HMV1001").getWindow().getDecorView(), "Bids");
        } finally {
            AppConfig.ANALYTICS_ENABLED = 1;
        }
        // Still two, so the second open and tap logged nothing.
        assertEquals(2, events.size());
    }
}
