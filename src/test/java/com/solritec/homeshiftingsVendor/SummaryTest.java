/*
 * Opens the main screen with a saved session and checks its summary counts and the list behind
 * each count: the Orders tab after two bids, and the Updates tab after one booking is moved on. A
 * third case lowers the installed version code so the served version looks newer, then follows the
 * update dialog to the store intent. Server-side calls come before openHome(), which loads what
 * they changed.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The home screen's order counts and the "Updates" tab's post-confirmation counts. */
public class SummaryTest extends AppTestCase {

    /**
     * Set by openHome(); text() and tapOpens() read from it, so every check on the screen needs
     * openHome() first.
     */
    private MainNavigationActivity main;

    /** Main as the app opens it with a saved session: the Orders tab, whose summary loads half a second later. */
    private void openHome() {
        main = Robolectric.buildActivity(MainNavigationActivity.class,
                new Intent(context, MainNavigationActivity.class)).setup().get();
        // Running the looper a second ahead fires the delayed summary load; the await then covers
        // the reply, because a count gains its bracketed number only once the summary is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> text(R.id.newOrderCount).contains("("));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void bid(String bookingId, int amount) throws Exception {
        // Form fields as the app sends them: truck_load_type, payment_percentage and sla are
        // fixed, and only the booking and the amount vary.
        call("POST", "home-mover/add_bid/", "booking_id=" + bookingId + "&amount=" + amount
                + "&truck_load_type=FTL&payment_percentage=60-40&sla=3");
    }

    /** Taps a count, checks the list it opens (title and booking ids), then goes back. */
    private void tapOpens(int id, String title, String... bookingIds) {
        main.findViewById(id).performClick();
        awaitList(main);
        assertEquals(title, text(R.id.title_text));
        // The list is compared in order, so the ids must appear exactly as given; passing no ids
        // means the list must be empty.
        assertEquals(Arrays.asList(bookingIds), listIds(main));
        // Back closes the list inside main, and idle() lets that finish, so the next tap finds the
        // summary view again.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeCountsComeFromTheServerAndEachOpensItsList() throws Exception {
        login();
        bid("HMV1001", 5000);
        bid("HMV1002", 8000);
        openHome();
        assertEquals("New Orders\n(0)", text(R.id.newOrderCount));
        assertEquals("Engaged Orders\n(3)", text(R.id.engagedOrderCount));
        assertEquals("Under Bid\n(2)", text(R.id.underbidOrderCount));
        assertEquals("Confirmed\n(1)", text(R.id.confirmedOrderCount));
        assertEquals("Auction Lost\n(2)", text(R.id.auctioLost));
        // same version as the installed app: no update dialog, the progress is gone
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A count of 0 still opens its list, which must show its title and no bookings.
        tapOpens(R.id.newOrderCount, "New Orders");
        tapOpens(R.id.engagedOrderCount, "Engaged Orders", "HMV1001", "HMV1002", "HMV1003");
        tapOpens(R.id.underbidOrderCount, "Under Bid", "HMV1004", "HMV1005");
        tapOpens(R.id.confirmedOrderCount, "Confirmed", "HMV1006");
        tapOpens(R.id.auctioLost, "Auction Lost", "HMV1014", "HMV1015");
    }

    @Test
    public void updatesTabShowsPostConfirmationCountsAndOpensEachList() throws Exception {
        login();
        // Moves HMV1009 on to IN_TRANSIT with the call the app itself uses, before the screen
        // loads, so the Dispatched list below holds it.
        call("GET", "home-mover/vendor_booking_post_confirmation/", "booking_id=HMV1009&to_status=IN_TRANSIT");
        openHome();
        main.findViewById(R.id.btnTabStatus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Accepted\n(2)", text(R.id.tv_accepted));
        assertEquals("Picked Up\n(0)", text(R.id.tv_picked_up));
        assertEquals("Dispatched\n(2)", text(R.id.tv_dispatched));
        assertEquals("Arrived\n(1)", text(R.id.tv_arrived));
        assertEquals("Delivered\n(2)", text(R.id.tv_delivered));
        assertEquals("Cancelled\n(1)", text(R.id.tv_cancelled));

        // The Accepted count opens a list titled Pickup Scheduled, not Accepted.
        tapOpens(R.id.tv_accepted, "Pickup Scheduled", "HMV1007", "HMV1008");
        tapOpens(R.id.tv_picked_up, "Picked Up");
        tapOpens(R.id.tv_dispatched, "Dispatched", "HMV1009", "HMV1010");
        tapOpens(R.id.tv_arrived, "Arrived", "HMV1011");
        tapOpens(R.id.tv_delivered, "Delivered", "HMV1012", "HMV1016");
        tapOpens(R.id.tv_cancelled, "Cancelled", "HMV1013");
    }

    @Test
    public void newerVersionOnTheServerAsksToUpdate() throws Exception {
        login();
        // the stand-in always answers verion_code 1, the manifest's own: the phone holds an older build instead
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 0;
        openHome();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        String shown = screenText(update.getWindow().getDecorView());
        // The screen text is the assertion message, so a failure prints what the dialog showed.
        assertTrue(shown, shown.contains("Info: App Update\nNew version of app is avaiable on the Google Play. Kindly update it."));
        assertTrue(shown, shown.contains("Later\nUpdate"));
        // "Update" opens the store page of this app and leaves
        update.findViewById(R.id.custom_dialog_button_positive).performClick();
        assertFalse(update.isShowing());
        // Robolectric records the intent instead of opening the store, so the intent itself is
        // what gets checked.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.solritec.homeshiftingsVendor", store.getDataString());
        assertTrue(main.isFinishing());
    }
}
