/*
 * Opens MainNavigationActivity under Robolectric, taps a drawer item and waits for
 * BookingsFragment's rows. It then compares the booking ids shown with the ids the server returns
 * when queried directly with the same search type. A row tap is checked through the intent of the
 * next started activity: its class, the Booking in order_details, type and bids_tab.
 * Pull-to-refresh is driven by calling the refresh layout's private listener through reflection,
 * and paging is driven by writing the fragment's private pageSize field.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.BookingsFragment;
import com.solritec.homeshiftingsVendor.ui.ConfirmendOrderDetailsActivity;
import com.solritec.homeshiftingsVendor.ui.FragmentChooserActivity;
import com.solritec.homeshiftingsVendor.ui.LoginActivity;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;
import com.solritec.homeshiftingsVendor.ui.OrderDispatchActivity;
import com.solritec.homeshiftingsVendor.util.AppUtils;

import homemover.HomeMoverServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The order lists (BookingsFragment) as the drawer opens them. */
public class BookingsTest extends AppTestCase {

    /**
     * Replaced by every open() call; pull, tap and the row checks all act on the newest screen.
     */
    private MainNavigationActivity main;

    /** Main with the saved session, then the drawer item the person taps; waits for the list's rows. */
    private void open(int drawerItem) {
        // Builds a fresh activity through setup(), so it runs up to resume. It depends on the
        // session that login() saved.
        main = Robolectric.buildActivity(MainNavigationActivity.class,
                new Intent(context, MainNavigationActivity.class)).setup().get();
        shadowOf(main.drawerList).performItemClick(drawerItem);
        awaitList(main);
    }

    private List<String> serverIds(String searchType) throws Exception {
        // The unconfirmed list has its own endpoint, and every other search type goes to
        // get_vendor_bookings. startindex=0 limits the query to the first page.
        String path = searchType.equals("unconfirmed") ? "get_unconfirmed_orders/" : "get_vendor_bookings/";
        JSONArray bookings = new JSONObject(call("GET", "home-mover/" + path, "search_type=" + searchType + "&startindex=0"))
                .getJSONArray("bookings");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < bookings.length(); i++) ids.add(bookings.getJSONObject(i).getString("booking_id"));
        return ids;
    }

    /** The person pulls the list down: the refresh layout tells its listener. */
    private void pull() throws Exception {
        // Reads the refresh listener from the private mListener field declared on
        // SwipeRefreshLayout and calls onRefresh on it directly, as a finished pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_view))).onRefresh();
        awaitList(main);
    }

    /** Taps a row; the intent of the screen it opens. */
    private Intent tap(int row) {
        ListView list = main.findViewById(R.id.listViewBookedItems);
        shadowOf(list).performItemClick(row);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each tap's intent
        // can be read only once.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String bookingIn(Intent intent) {
        // The tapped booking travels as a Serializable Booking under order_details.
        return ((Booking) intent.getSerializableExtra("order_details")).getBookingId();
    }

    @Test
    public void newOrdersShowTheServersListAndATapOpensTheBidScreen() throws Exception {
        login();
        // Drawer position 4 opens the New Orders list.
        open(4);
        assertEquals("New Orders", screenText(main.findViewById(R.id.title_text)).trim());
        List<String> rows = listRows(main);
        assertEquals(2, rows.size());
        // The lines of a row's text are joined by newlines, so the id comes first and the pickup
        // address follows.
        assertTrue(rows.get(0), rows.get(0).startsWith("HMV1001\n14 MG Road, Koramangala"));
        assertTrue(rows.get(0), rows.get(0).contains("Expires in: 1 Day\n0 bids"));
        assertTrue(rows.get(1), rows.get(1).contains("Items: 1 Honda City car"));
        Intent opened = tap(1);
        assertEquals(FragmentChooserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("HMV1002", bookingIn(opened));
        assertEquals("neworders", opened.getStringExtra("type"));
        // New orders open the chooser without bids_tab, while every list in the next test sets it
        // to true.
        assertFalse(opened.hasExtra("bids_tab"));
    }

    @Test
    public void everyListIsTheServersAndATapOpensTheScreenOfTheBookingsState() throws Exception {
        login();
        String chooser = FragmentChooserActivity.class.getName(), dispatch = OrderDispatchActivity.class.getName(),
                status = ConfirmendOrderDetailsActivity.class.getName();
        // drawer item, search type, screen a tap on the first row opens
        String[][] lists = {{"1", "feedbacks", dispatch}, {"2", "requiredupdates", dispatch}, {"5", "engaged", chooser},
                {"6", "underbid", chooser}, {"7", "PAYMENT_COMPLETED", dispatch}, {"9", "VENDOR_BOOKED", dispatch},
                {"10", "PICKED_UP", dispatch}, {"11", "IN_TRANSIT", dispatch}, {"12", "arrived", dispatch},
                {"13", "COMPLETED", dispatch}, {"14", "CANCELLED_POST_CONFIRMATION", status}, {"15", "unconfirmed", status}};
        for (String[] list : lists) {
            open(Integer.parseInt(list[0]));
            List<String> ids = listIds(main);
            // The search type is passed as the assertion message, so a failure names the list that
            // went wrong.
            assertEquals(list[1], serverIds(list[1]), ids);
            Intent opened = tap(0);
            assertEquals(list[1], list[2], opened.getComponent().getClassName());
            assertEquals(ids.get(0), bookingIn(opened));
            assertEquals(list[1], opened.getStringExtra("type"));
            assertTrue(opened.getBooleanExtra("bids_tab", false));
            // All rows are joined so the list-specific text can be found in any row; lists that
            // fall to the default case get no text check.
            String all = String.join("", listRows(main));
            switch (list[1]) {
                case "feedbacks": assertTrue(all, all.contains("Careful packing, on time")); break;
                case "requiredupdates": assertTrue(all, all.contains("HMV1007\nMeera Iyer\n") && all.contains("To update: Pickup time slot")); break;
                case "underbid": assertTrue(all, all.contains("Difference: 1500")); break;
                case "unconfirmed":
                    assertTrue(all, all.contains("Awarded to another Mover at Rs. 8100") && all.contains("Customer cancelled the enquiry"));
                    break;
                default:
            }
        }
    }

    @Test
    public void pullToRefreshShowsTheServersListAgain() throws Exception {
        login();
        open(4);
        // After a bid on HMV1001 the server no longer lists it as a new order, so the refreshed
        // list must hold only HMV1002.
        call("POST", "home-mover/add_bid/", "booking_id=HMV1001&amount=5000&truck_load_type=FTL&payment_percentage=60-40&sla=3");
        pull();
        assertEquals(List.of("HMV1002"), listIds(main));
        assertEquals("HMV1002", bookingIn(tap(0)));

        // the lost orders list is loaded from its start again, not appended to itself
        open(15);
        // Drawer position 15 is the lost-orders (unconfirmed) list; refreshing it must replace its
        // rows, not add them a second time.
        pull();
        assertEquals(List.of("HMV1014", "HMV1015"), listIds(main));
        assertEquals("HMV1015", bookingIn(tap(1)));

        // pulled up at the end of a full page, the next page is added to the ones shown (here none is left)
        Field pageSize = BookingsFragment.class.getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        // With a page size of 2, the two lost orders fill a whole page, so a pull from the bottom
        // asks for the next page.
        pageSize.setInt(main.getSupportFragmentManager().findFragmentById(R.id.frame_container), 2);
        ((SwipyRefreshLayout) main.findViewById(R.id.swipe_view)).setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        pull();
        // The next page is empty, so the list keeps the same two ids without duplicates.
        assertEquals(List.of("HMV1014", "HMV1015"), listIds(main));
        assertEquals("HMV1015", bookingIn(tap(1)));
    }

    @Test
    public void expiredSessionIsClearedAndLoginShown() throws Exception {
        login();
        open(5);
        // Resetting the server makes it reject the saved token, which makes the next load see an
        // expired session.
        HomeMoverServer.reset();
        pull();
        assertEquals("Your session has expired, please log in again", ShadowToast.getTextOfLatestToast());
        // The saved token is cleared to an empty string.
        assertEquals("", AppUtils.getAuthToken(context));
        // The Login screen must be the next activity started, and main must close behind it.
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
