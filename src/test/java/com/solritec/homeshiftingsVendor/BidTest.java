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
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solritec.homeshiftingsVendor.ui.FragmentChooserActivity;

import homemover.HomeMoverServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The bids tab of FragmentChooserActivity (BidDetailsFragment) and the bid popup's rules. */
@Config(qualifiers = "h2000dp")
public class BidTest extends AppTestCase {

    /** The bids tab as a list opens it: BookingsFragment sends bids_tab for every list but neworders. */
    private FragmentChooserActivity bidsTab(String searchType, String bookingId) throws Exception {
        login();
        Intent intent = new Intent(context, FragmentChooserActivity.class).putExtra("type", searchType)
                .putExtra("order_details", booking(searchType, bookingId)).putExtra("bids_tab", true);
        FragmentChooserActivity activity = Robolectric.buildActivity(FragmentChooserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> activity.isFinishing() || screenText(activity.getWindow().getDecorView()).contains("Rs."));
        return activity;
    }

    /** Bid Now opens the popup: the newest window of the activity. */
    private static View bidForm(Activity activity) {
        activity.findViewById(R.id.btnBidNow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    private static String submit(View form, String amount) {
        ((EditText) form.findViewById(R.id.edtCost)).setText(amount);
        tap(form, "Ok");
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bidsTabShowsBidsLowestAndCountdown() throws Exception {
        String screen = screenText(bidsTab("engaged", "HMV1003").getWindow().getDecorView());
        assertTrue(screen, screen.contains("Anita Sharma\n7500\nFTL"));
        assertTrue(screen, screen.contains("Ravi Kumar\n7000\nFTL"));
        assertTrue(screen, screen.contains("\n2\nRs. 7000\nBid Now\n"));
        assertTrue(screen, screen.matches("(?s).*\n01:23:\\d\\d:\\d\\d\n.*"));
    }

    @Test
    public void bidFormRefusesEachBrokenRuleWithoutARequest() throws Exception {
        View form = bidForm(bidsTab("engaged", "HMV1003"));
        assertEquals("Please enter the bid amount", submit(form, ""));
        assertEquals("Please select the truck load type", submit(form, "6500"));
        tap(form, "FTL");
        assertEquals("The bid amount must be at least Rs. 3000.0", submit(form, "2999"));
        assertEquals("Please enter the number of labours", submit(form, "6500"));
        ((EditText) form.findViewById(R.id.number_of_labours)).setText("0");
        assertEquals("Number of labours must be more than 0", submit(form, "6500"));
        ((EditText) form.findViewById(R.id.number_of_labours)).setText("2");
        assertEquals("Please select the packing material type", submit(form, "6500"));
        tap(form, "Economy");
        assertEquals("Please select the truck length for FTL", submit(form, "6500"));
        tap(form, "7");
        assertEquals("Your FTL bid must be lower than your lowest FTL bid of Rs. 7000.0", submit(form, "7000"));
        ((EditText) form.findViewById(R.id.minimum_bid_possible)).setText("6600");
        assertEquals("The minimum possible bid must not be more than the bid amount", submit(form, "6500"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(2, HomeMoverServer.booking("HMV1003").getJSONArray("bids").length());
        assertTrue(form.isAttachedToWindow());
    }

    @Test
    public void validBidIsRecordedAndShown() throws Exception {
        FragmentChooserActivity activity = bidsTab("engaged", "HMV1003");
        View form = bidForm(activity);
        tap(form, "PTL");
        ((EditText) form.findViewById(R.id.number_of_labours)).setText("3");
        ((EditText) form.findViewById(R.id.minimum_bid_possible)).setText("6000");
        tap(form, "Standard");
        tap(form, "2");
        submit(form, "6400");
        await(() -> screenText(activity.getWindow().getDecorView()).contains("Rs. 6400"));
        JSONObject bid = HomeMoverServer.booking("HMV1003").getJSONArray("bids").getJSONObject(2);
        assertEquals(MOBILE, bid.getString("vendor"));
        assertEquals(6400, bid.getDouble("amount"), 0);
        assertEquals("PTL", bid.getString("truck_load_type"));
        assertEquals("60-40", bid.getString("payment_percentage"));
        assertEquals(2, bid.getInt("sla"));
        JSONObject extra = bid.getJSONObject("addition_info");
        assertEquals("3", extra.getString("number_of_labours"));
        assertEquals("6000", extra.getString("minimum_possible_bid"));
        assertEquals("STANDARD", extra.getString("packing_material_type"));
        assertFalse(extra.has("van_type"));
        assertTrue(screenText(activity.getWindow().getDecorView()).contains("\n3\nRs. 6400\n"));
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(context).getEvents();
        assertEquals("BUTTON_CLICKED", events.get(events.size() - 1).first);
        assertEquals("addbid", events.get(events.size() - 1).second.getString("BUTTON_EVENT"));
        assertEquals("HMV1003", events.get(events.size() - 1).second.getString("ORDER_ID"));
    }

    @Test
    public void bidDetailsFormRefusesZeroAndAResetTruckLoad() throws Exception {
        View form = bidsTab("engaged", "HMV1003").findViewById(R.id.lenBidDetails);
        form.findViewById(R.id.truckloadFTL).performClick();
        ((EditText) form.findViewById(R.id.edtCost)).setText("0");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("The bid amount must be more than zero", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnReset).performClick();
        ((EditText) form.findViewById(R.id.edtCost)).setText("6500");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("Please select the truck load type", ShadowToast.getTextOfLatestToast());
        assertEquals(2, HomeMoverServer.booking("HMV1003").getJSONArray("bids").length());
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void bidFormOptionsAreSpacedInDp() throws Exception {
        View sameDay = bidForm(bidsTab("engaged", "HMV1003")).findViewWithTag(0);
        assertEquals(30, sameDay.getPaddingLeft());
    }

    @Test
    public void closedAuctionsSaySoAndOfferNoBid() throws Exception {
        String screen = screenText(bidsTab("underbid", "HMV1005").getWindow().getDecorView());
        assertTrue(screen, screen.contains("AUCTION_ENDED"));
        assertFalse(screen, screen.contains("Bid Now"));
        // an UNDER_BID push opens the bids tab of bookings that were awarded meanwhile
        assertTrue(bidsTab("unconfirmed", "HMV1014").isFinishing());
        assertEquals("The auction has been awarded to another mover", ShadowToast.getTextOfLatestToast());
        assertTrue(bidsTab("PAYMENT_COMPLETED", "HMV1006").isFinishing());
        assertEquals("The auction has been awarded to you", ShadowToast.getTextOfLatestToast());
    }
}
