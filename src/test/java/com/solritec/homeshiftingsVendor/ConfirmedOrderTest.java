/*
 * Exercises ConfirmendOrderDetailsActivity, opened either by tapping a row in a drawer list or
 * through the content intent of the notification MyFirebaseMessagingService posts for a
 * BOOKING_CONFIRMED push. Lost and cancelled orders must show their reason with no status
 * controls. Confirmed bookings move one status forward each time the status button is confirmed,
 * and after each step the server's status and the checked radio are verified. The screen field
 * holds whichever screen was opened last.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solritec.homeshiftingsVendor.services.MyFirebaseMessagingService;
import com.solritec.homeshiftingsVendor.ui.ConfirmendOrderDetailsActivity;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;

import homemover.HomeMoverServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** ConfirmendOrderDetailsActivity: the status of confirmed, lost and cancelled orders. */
public class ConfirmedOrderTest extends AppTestCase {

    private ConfirmendOrderDetailsActivity screen;

    /** The status screen as a tap on a row of the given drawer list opens it. */
    private void openFromList(int drawerItem, int row) {
        // Builds a new main screen on every call, so each opening starts from the drawer.
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class,
                new Intent(context, MainNavigationActivity.class)).setup().get();
        shadowOf(main.drawerList).performItemClick(drawerItem);
        awaitList(main);
        shadowOf((ListView) main.findViewById(R.id.listViewBookedItems)).performItemClick(row);
        // next gets the started ConfirmendOrderDetailsActivity and builds it into screen.
        screen = next(main, ConfirmendOrderDetailsActivity.class);
    }

    /** The status screen as the "booking confirmed" notification opens it, with the booking as the server lists it. */
    private void openFromPush(String searchType, String bookingId) throws Exception {
        // Looks the booking up in the server's list for this search type; if the id is absent,
        // booking stays null.
        JSONArray list = new JSONObject(call("GET", "home-mover/get_vendor_bookings/", "search_type=" + searchType))
                .getJSONArray("bookings");
        String booking = null;
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("booking_id").equals(bookingId)) booking = list.getJSONObject(i).toString();
        }
        // The extras mirror a push message: notification_type selects the confirmed-booking path,
        // and booking carries the booking's JSON as the server lists it.
        Intent push = new Intent(context, MyFirebaseMessagingService.class).putExtra("notification_type", "BOOKING_CONFIRMED")
                .putExtra("message", "Booking confirmed").putExtra("booking", booking);
        // startCommand hands the intent to the created service as one start request.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the booking id without its three-letter prefix: "HMV1008" gives
        // 1008.
        Intent[] stack = shadowOf(shadowOf(notifications).getNotification(Integer.parseInt(bookingId.substring(3)))
                .contentIntent).getSavedIntents();
        // The content intent can carry a stack of intents; the last one is the screen on top, and
        // that is the one built here.
        screen = Robolectric.buildActivity(ConfirmendOrderDetailsActivity.class, stack[stack.length - 1]).setup().get();
    }

    private String shown() {
        return screenText(screen.getWindow().getDecorView());
    }

    private Button statusButton() {
        return screen.findViewById(R.id.statusChangeButton);
    }

    /** Taps the status button and answers the confirmation; waits for the server's answer when "Yes". */
    private void changeStatus(boolean yes) {
        statusButton().performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(screenText(confirm.getWindow().getDecorView()).contains("Are you sure, you want to update status?"));
        // Presses the positive or the negative button of the app's custom dialog.
        confirm.findViewById(yes ? R.id.custom_dialog_button_positive : R.id.custom_dialog_button_negative).performClick();
        // After "Yes", the test waits until a newer dialog has replaced the confirmation and
        // closed, which means the server call has finished.
        if (yes) await(() -> ShadowDialog.getLatestDialog() != confirm && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lostAndCancelledOrdersSayWhy() throws Exception {
        login();
        openFromList(15, 0);
        assertTrue(shown(), shown().contains("Status: Awarded to another mover\nAwarded to another Mover at Rs. 8100\nHMV1014"));
        // A lost order shows neither the status button nor the status radio group.
        assertEquals(View.GONE, statusButton().getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.orderStatusGroup).getVisibility());
        openFromList(15, 1);
        assertTrue(shown(), shown().contains("Status: Cancelled\nCustomer cancelled the enquiry\nHMV1015"));
        assertEquals(View.GONE, statusButton().getVisibility());
        // Drawer position 14 lists bookings cancelled after confirmation.
        openFromList(14, 0);
        assertTrue(shown(), shown().contains("Status: Cancelled after confirmation\nCustomer postponed the move\nHMV1013"));
        assertEquals(View.GONE, statusButton().getVisibility());
    }

    @Test
    public void statusButtonMovesTheBookingOneStepAtATime() throws Exception {
        login();
        openFromPush("VENDOR_BOOKED", "HMV1008");
        // Bookings that are confirmed hide the container used by unconfirmed ones.
        assertEquals(View.GONE, screen.findViewById(R.id.unconfirmedBookingsStatusContainer).getVisibility());
        assertEquals("Pickup Order", statusButton().getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.vendorAccepted)).isChecked());
        // Answering "No" must send nothing, so the server status stays DETAILS_FORWARDED.
        changeStatus(false);
        assertEquals("DETAILS_FORWARDED", HomeMoverServer.booking("HMV1008").getString("status"));

        // Each step gives the server status after a confirmed tap and the button label shown next.
        // null skips the label check, because the button is hidden after the last step.
        String[][] steps = {{"PICKED_UP", "Dispatch"}, {"IN_TRANSIT", "Delivered"}, {"COMPLETED", null}};
        int[] radios = {R.id.orderPickedUp, R.id.orderInTransit, R.id.orderCompleted};
        for (int i = 0; i < steps.length; i++) {
            changeStatus(true);
            assertEquals(steps[i][0], HomeMoverServer.booking("HMV1008").getString("status"));
            assertTrue(((RadioButton) screen.findViewById(radios[i])).isChecked());
            if (steps[i][1] != null) assertEquals(steps[i][1], statusButton().getText().toString());
        }
        assertEquals(View.GONE, statusButton().getVisibility());
    }

    @Test
    public void confirmingMovesToBookedAndPickupWaitsForTheJourneyDate() throws Exception {
        login();
        openFromPush("PAYMENT_COMPLETED", "HMV1006");
        // A paid booking starts at "Confirm" with the orderConfirmed radio checked.
        assertEquals("Confirm", statusButton().getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.orderConfirmed)).isChecked());
        changeStatus(true);
        assertEquals("VENDOR_BOOKED", HomeMoverServer.booking("HMV1006").getString("status"));
        assertTrue(((RadioButton) screen.findViewById(R.id.vendorAccepted)).isChecked());
        // the journey is three days away: nothing to pick up yet
        assertEquals(View.GONE, statusButton().getVisibility());
        // journey today: the pickup step is offered
        openFromPush("VENDOR_BOOKED", "HMV1007");
        // HMV1007's journey is today, so the pickup step is offered.
        assertEquals(View.VISIBLE, statusButton().getVisibility());
        assertEquals("Pickup Order", statusButton().getText().toString());
    }
}
