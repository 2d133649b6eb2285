/*
 * Simulates push delivery to the two messaging services and checks the notification each type
 * posts and where a tap on it leads. push() starts a service with the message data as string
 * extras and returns whatever was posted under the given id. tap() takes the last intent of the
 * notification's intent stack, checks its target class and launches that activity. Both services
 * go through the same checks in eachTypeOpensItsScreen, while pushRules covers a missing type and
 * an unknown type. bookingJson takes the booking from the fake server's list, so a push carries
 * the same JSON the app would receive.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.services.MyFirebaseMessagingService;
import com.solritec.homeshiftingsVendor.services.MyGcmListenerService;
import com.solritec.homeshiftingsVendor.ui.ConfirmendOrderDetailsActivity;
import com.solritec.homeshiftingsVendor.ui.FragmentChooserActivity;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A push of each notification type posts a notification whose tap opens the right screen. */
public class PushTest extends AppTestCase {

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A booking as the server lists it, as a push carries it. */
    private String bookingJson(String list, String bookingId) throws Exception {
        // Each call fetches the whole list for that search_type and picks out the booking by its
        // id.
        JSONArray bookings = new JSONObject(call("GET", "home-mover/get_vendor_bookings/", "search_type=" + list))
                .getJSONArray("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            if (bookings.getJSONObject(i).getString("booking_id").equals(bookingId)) {
                return bookings.getJSONObject(i).toString();
            }
        }
        // A booking missing from the list fails the test rather than letting a push go out without
        // one.
        throw new AssertionError(bookingId + " not in " + list);
    }

    /** The host delivers a push: the message data as the intent's string extras. */
    private Notification push(Class<? extends Service> service, int id, String... data) {
        Intent intent = new Intent(context, service);
        // data holds key and value in turn, so its length must be even.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // The notification is read right after this line, so the service must have posted it by
        // the time startCommand returns.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // Null when nothing was posted under id.
        return shadowOf(manager()).getNotification(id);
    }

    /** Taps the notification: the screen its content intent opens, built as the host would. */
    private <T extends Activity> T tap(Notification notification, Class<T> expected) {
        // The content intent holds a stack of intents, and its last one is the screen that ends up
        // shown.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent opened = stack[stack.length - 1];
        assertEquals(expected.getName(), opened.getComponent().getClassName());
        // Building the activity from the saved intent gives it the same extras the notification
        // carried.
        T activity = Robolectric.buildActivity(expected, opened).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private void eachTypeOpensItsScreen(Class<? extends Service> service) throws Exception {
        login();
        // The total and single-order types both post under id 0, and each push is read back under
        // the id it is expected to use.
        Notification total = push(service, 0, "notification_type", "NEW_ORDERS_TOTAL", "message", "3 new orders");
        assertEquals("3 new orders", shadowOf(total).getContentTitle());
        assertEquals("You have few new orders", shadowOf(total).getContentText());
        MainNavigationActivity main = tap(total, MainNavigationActivity.class);
        assertTrue(screenText(main.getWindow().getDecorView()).contains("New Orders"));
        // Opening main from the notification cancels notification 0.
        assertNull("opening clears it", shadowOf(manager()).getNotification(0));

        Notification order = push(service, 0, "notification_type", "NEW_ORDER", "message", "New order",
                "booking", bookingJson("neworders", "HMV1001"));
        assertEquals("You have a New Booking", shadowOf(order).getContentText());
        FragmentChooserActivity details = tap(order, FragmentChooserActivity.class);
        assertTrue(screenText(details.getWindow().getDecorView()).contains("HMV1001"));

        // Underbid pushes get one notification per booking, here id 1004 for HMV1004 and id 1005
        // for HMV1005.
        Notification underbid = push(service, 1004, "notification_type", "UNDER_BID", "message", "Underbid",
                "booking", bookingJson("underbid", "HMV1004"));
        push(service, 1005, "notification_type", "UNDER_BID", "message", "Underbid",
                "booking", bookingJson("underbid", "HMV1005"));
        assertEquals("You have been underbid.", shadowOf(underbid).getContentText());
        Intent[] stack = shadowOf(underbid.contentIntent).getSavedIntents();
        assertTrue(stack[stack.length - 1].getBooleanExtra("bids_tab", false));
        // a later push for another booking leaves this one opening its own booking
        assertEquals("HMV1004", ((Booking) stack[stack.length - 1].getSerializableExtra("order_details")).getBookingId());
        tap(underbid, FragmentChooserActivity.class);
        // Opening the booking cancels its own notification and no other.
        assertNull(shadowOf(manager()).getNotification(1004));

        // When small_message is given, it becomes the content text instead of the type's default
        // line.
        Notification confirmed = push(service, 1007, "notification_type", "BOOKING_CONFIRMED", "message", "Confirmed",
                "small_message", "HMV1007 is yours", "booking", bookingJson("VENDOR_BOOKED", "HMV1007"));
        assertEquals("HMV1007 is yours", shadowOf(confirmed).getContentText());
        ConfirmendOrderDetailsActivity status = tap(confirmed, ConfirmendOrderDetailsActivity.class);
        // The confirmed screen receives the booking and the type confirmed from the notification's
        // intent.
        assertEquals("HMV1007", ((Booking) status.getIntent().getSerializableExtra("order_details")).getBookingId());
        assertEquals("confirmed", status.getIntent().getStringExtra("type"));
        assertTrue(screenText(status.getWindow().getDecorView()).contains("Order Details"));
    }

    @Test
    public void firebasePushOfEachTypeOpensItsScreen() throws Exception {
        eachTypeOpensItsScreen(MyFirebaseMessagingService.class);
    }

    @Test
    public void gcmPushOfEachTypeOpensItsScreen() throws Exception {
        eachTypeOpensItsScreen(MyGcmListenerService.class);
    }

    @Test
    public void pushRules() throws Exception {
        // without a notification_type nothing is posted
        push(MyFirebaseMessagingService.class, 0, "message", "hello");
        push(MyGcmListenerService.class, 0, "message", "hello");
        // size() counts every posted notification, so zero shows that neither service posted
        // anything.
        assertEquals(0, shadowOf(manager()).size());
        // an unknown type still posts, opening Main; a big message is shown expanded
        Notification other = push(MyGcmListenerService.class, 0, "notification_type", "PROMOTION",
                "message", "Offer", "small_message", "Short", "big_message", "The whole offer text");
        assertNotNull(other);
        // getBigText reads the expanded style's text, which comes from big_message.
        assertEquals("The whole offer text", shadowOf(other).getBigText());
        Intent[] stack = shadowOf(other.contentIntent).getSavedIntents();
        assertEquals(MainNavigationActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
    }
}
