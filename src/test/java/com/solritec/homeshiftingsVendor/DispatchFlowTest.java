/*
 * Opens OrderDispatchActivity with the extras a list tap sends and checks which step fragment it
 * puts in framedispatchprocess for each status. It then walks one booking through every step by
 * tapping on-screen text and dialog entries, checking the booking the server stores after each
 * submit. Dialog helpers work on ShadowDialog's latest dialog, so each one acts on the newest
 * dialog. The main looper is idled wherever taps post work that must finish before the next check.
 * The whole class runs with a 2000dp-tall screen configuration.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.solritec.homeshiftingsVendor.ui.OrderDetailsFragment;
import com.solritec.homeshiftingsVendor.ui.OrderDispatchActivity;
import com.solritec.homeshiftingsVendor.ui.postconfirm.DeliveryPendingFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.DispatchConfirmFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.DispatchPendingFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.PickupSlotFragment;
import com.solritec.homeshiftingsVendor.ui.postconfirm.PickupStatusFragment;

import homemover.HomeMoverServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The dispatch flow and OrderDispatchActivity.createInitialFragment: the steps after an order is confirmed. */
@Config(qualifiers = "h2000dp")
public class DispatchFlowTest extends AppTestCase {
    /**
     * Replaced by each open() call and by the recreate in the rotation test.
     */
    private OrderDispatchActivity activity;

    /** The step a tap in a list opens (BookingsFragment.onItemClick's extras). */
    private Fragment open(String searchType, String bookingId) throws Exception {
        Intent intent = new Intent(context, OrderDispatchActivity.class).putExtra("type", searchType)
                .putExtra("order_details", booking(searchType, bookingId)).putExtra("bids_tab", true);
        activity = Robolectric.buildActivity(OrderDispatchActivity.class, intent).setup().get();
        // Idling lets fragment transactions posted during setup commit before step() reads the
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        return step();
    }

    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framedispatchprocess);
    }

    private void tapScreen(String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps a button or list line of the newest dialog. */
    private static void tapDialog(String text) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView list = dialog.findViewById(R.id.custom_dialog_listview_list);
        // A dialog that shows a list is answered by tapping the first line containing the text;
        // any other dialog is answered by its button.
        if (list != null && list.isShown()) {
            shadowOf(list).clickFirstItemContainingText(text);
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            tap(dialog, text);
        }
    }

    /** Sets the date picker the step shows and presses its OK; returns the date as the server keeps it. */
    private static String pickDate(int daysFromToday) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // A negative number of days gives a past date, which the actual-pickup step uses.
        day.add(Calendar.DATE, daysFromToday);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pattern has no zero padding, so month 3, day 5 comes out as "...-3-5", the form the
        // server's stored dates are compared in.
        return new SimpleDateFormat("yyyy-M-d").format(day.getTime());
    }

    private static JSONObject server(String bookingId) {
        return HomeMoverServer.booking(bookingId);
    }

    @Test
    public void firstStepFollowsTheStatus() throws Exception {
        login();
        assertTrue(open("PAYMENT_COMPLETED", "HMV1006") instanceof OrderDetailsFragment);
        // The details step hides the tab buttons.
        assertFalse(activity.findViewById(R.id.tabButtonContainer).isShown());
        // Two VENDOR_BOOKED bookings open different steps, so the first step depends on the
        // booking itself as well as the search type.
        assertTrue(open("VENDOR_BOOKED", "HMV1007") instanceof PickupSlotFragment);
        assertTrue(open("VENDOR_BOOKED", "HMV1008") instanceof PickupStatusFragment);
        assertTrue(open("PICKED_UP", "HMV1009") instanceof DispatchConfirmFragment);
        assertTrue(open("IN_TRANSIT", "HMV1010") instanceof DispatchPendingFragment);
        assertTrue(open("arrived", "HMV1011") instanceof DeliveryPendingFragment);
        // A completed booking goes back to the read-only details step.
        assertTrue(open("COMPLETED", "HMV1012") instanceof OrderDetailsFragment);
        assertFalse(activity.findViewById(R.id.tabButtonContainer).isShown());
    }

    @Test
    public void walkFromPickupSlotToCompleted() throws Exception {
        login();
        open("VENDOR_BOOKED", "HMV1007");
        // Submitting before choosing a slot only shows a prompt.
        tapScreen("Submit");
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Kindly select a time slot."));
        tapDialog("Ok");
        // Tapping the slot container opens the list of time slots.
        activity.findViewById(R.id.slot_container).performClick();
        tapDialog("Afternoon");
        tapScreen("Submit");
        tapDialog("Confirm");
        await(() -> step() instanceof PickupStatusFragment);
        // The chosen slot is stored as a map from its key to its hours, here AFTERNOON to "12pm to
        // 4pm".
        assertEquals("12pm to 4pm", server("HMV1007").getJSONObject("vendor_prefered_time_slot").getString("AFTERNOON"));

        tapScreen("Picked up");
        tapScreen("Submit");
        tapDialog("Picked Up");
        // After the pickup the server status is already PICKED_UP, and this booking also asks for
        // an expected dispatch date.
        await(() -> ShadowDialog.getLatestDialog().isShowing() && screenText(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView()).contains("Since this is a PTL booking please choose an expected dispatch date"));
        assertEquals("PICKED_UP", server("HMV1007").getString("status"));
        tapDialog("Ok");
        String dispatch = pickDate(1);
        // The step closes the activity once the date is saved.
        await(() -> activity.isFinishing());
        assertEquals(dispatch, server("HMV1007").getJSONObject("addition_info").getJSONObject("expected_dispatch").getString("date"));

        open("PICKED_UP", "HMV1007");
        tapScreen("Yes, dispatched");
        tapScreen("Submit");
        pickDate(3);
        await(() -> activity.isFinishing());
        assertEquals("IN_TRANSIT", server("HMV1007").getString("status"));

        open("IN_TRANSIT", "HMV1007");
        tapScreen("Update location");
        tapScreen("Submit");
        // The first Submit chooses the location option; the second submits the form with no place
        // chosen, which shows the error.
        tapScreen("Submit");
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please select a valid locations."));
        tapDialog("Ok");
        EditText place = (EditText) activity.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        place.setText("Hubballi");
        // The IME search action makes the autocomplete field look up the typed place.
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapScreen("Submit");
        pickDate(2);
        await(() -> activity.isFinishing());
        assertEquals("Hubballi", server("HMV1007").getJSONObject("addition_info").getJSONObject("status_time_line")
                .getJSONObject("IN_TRANSIT").getJSONArray("locations").getJSONObject(0).getString("location"));

        open("IN_TRANSIT", "HMV1007");
        tapScreen("Reached destination city");
        tapScreen("Submit");
        String delivery = pickDate(1);
        // Delivery asks for the date first and then the time slot, which is stored as its key,
        // EVENING.
        tapDialog("Evening");
        await(() -> activity.isFinishing());
        JSONObject info = server("HMV1007").getJSONObject("delivery_info");
        assertEquals(delivery, info.getString("delivery_date"));
        assertEquals("EVENING", info.getString("delivery_time"));

        open("arrived", "HMV1007");
        tapScreen("Delivered");
        tapScreen("Submit");
        tapDialog("Yes");
        await(() -> activity.isFinishing());
        assertEquals("COMPLETED", server("HMV1007").getString("status"));
    }

    @Test
    public void openDatePickerOutlivesARotation() throws Exception {
        login();
        Intent intent = new Intent(context, OrderDispatchActivity.class).putExtra("type", "PICKED_UP")
                .putExtra("order_details", booking("PICKED_UP", "HMV1009"));
        // The controller is kept so that the same activity can be recreated.
        ActivityController<OrderDispatchActivity> controller = Robolectric.buildActivity(OrderDispatchActivity.class, intent).setup();
        activity = controller.get();
        tapScreen("Yes, dispatched");
        tapScreen("Submit");
        // recreate stands in for a rotation: the dispatch step must come back, and the date picker
        // that Submit opened must still be showing.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step() instanceof DispatchConfirmFragment);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pastPickupTakesExtrasAndTheActualDate() throws Exception {
        login();
        open("VENDOR_BOOKED", "HMV1008");
        tapScreen("Add extra items or charges");
        // The second Submit sends the extra items and charges form.
        tapScreen("Submit");
        ((EditText) activity.findViewById(R.id.additionalitems)).setText("2 cycles");
        ((EditText) activity.findViewById(R.id.additionalcharges)).setText("500");
        tapScreen("Submit");
        await(() -> activity.isFinishing());
        JSONObject review = server("HMV1008").getJSONObject("addition_info").getJSONObject("review");
        assertEquals("2 cycles", review.getString("additional_items"));
        assertEquals("500", review.getString("additional_charge"));
        // Saving the extras moves the server status to DETAILS_FORWARDED.
        assertEquals("DETAILS_FORWARDED", server("HMV1008").getString("status"));

        open("VENDOR_BOOKED", "HMV1008");
        tapScreen("Picked up");
        tapScreen("Submit");
        tapDialog("Picked Up");
        // Yesterday's date is picked, because this step asks for the actual pickup date.
        String actual = pickDate(-1);
        await(() -> activity.isFinishing());
        assertEquals("PICKED_UP", server("HMV1008").getString("status"));
        assertEquals(actual, server("HMV1008").getJSONObject("addition_info").getJSONObject("review").getString("actual_pickup_date"));
    }

    @Test
    public void mapIsSetUpWhenLocationIsGrantedAtThePrompt() throws Exception {
        login();
        open("IN_TRANSIT", "HMV1010");
        tapScreen("Update location");
        tapScreen("Submit");
        EditText place = (EditText) activity.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        // Coordinates are typed as the place text.
        place.setText("15.36,75.12");
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The permission is granted before the result is delivered, and the result answers the
        // last permission request the activity made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Reads the markers list inside the step's googleMap field; the granted prompt must leave
        // one marker on the map.
        List<?> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(step(), "googleMap"), "markers");
        assertEquals(1, markers.size());
    }
}
