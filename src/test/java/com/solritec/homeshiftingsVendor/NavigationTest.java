/*
 * Robolectric tests that drive MainNavigationActivity as a vendor: start() builds it and waits for
 * its loading dialog to close, open() taps the drawer button and then a drawer row, and title(),
 * shown() and screen() read back the header text, the fragment in frame_container and all visible
 * text. The main field holds whichever activity was built last, so the screen helpers only work
 * after start() or a test has set it. The drawer moves only while frames are drawn, which is why
 * settle() draws the window as the looper clock advances. serverToken() reads the fake server's
 * vendor list by reflection to see which device token it stored.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.ui.BookingsFragment;
import com.solritec.homeshiftingsVendor.ui.ContactUsFragment;
import com.solritec.homeshiftingsVendor.ui.LoginActivity;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;
import com.solritec.homeshiftingsVendor.ui.OrderTabsFragment;
import com.solritec.homeshiftingsVendor.util.AppUtils;

import homemover.HomeMoverServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The main screen, its drawer and what the drawer opens. */
public class NavigationTest extends AppTestCase {

    /**
     * Activity under test, set by start() or directly by a test and read by settle, open, title,
     * shown and screen, so those must not run before it is set.
     */
    private MainNavigationActivity main;

    /** Main as SplashScreen opens it with a saved session; waits until the home screen's requests have answered. */
    private void start() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any findViewById call.
        main = Robolectric.buildActivity(MainNavigationActivity.class,
                new Intent(context, MainNavigationActivity.class)).setup().get();
        // A simulated second lets posted and delayed work run, including the home screen's
        // requests, before the test looks at their progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest dialog is the loading dialog the home screen showed; once it is hidden, its
        // requests have answered.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets the drawer's slide run to its end: the host draws frames while the clock moves. */
    private void settle() {
        View decor = main.getWindow().getDecorView();
        // An offscreen bitmap of the window's size gives draw() somewhere to paint; the decor view
        // must already be laid out, since createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Three rounds, each advancing the clock one second and then drawing a frame, so that the
        // slide animation steps along with the moving clock until it ends.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            decor.draw(canvas);
        }
        // Runs the tasks that the last frame posted, without moving the clock again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The person opens the drawer with its button and taps the item. */
    private void open(int item) {
        // The drawer is opened and settled before the row tap so the tap lands on a fully shown
        // list; the second settle lets any closing slide and fragment change finish before callers
        // read the result.
        main.findViewById(R.id.drawerButton).performClick();
        settle();
        // The argument is the row's position in drawerList, so the numbers the tests pass are
        // positions, and group headings take a position too.
        shadowOf(main.drawerList).performItemClick(item);
        settle();
    }

    private String title() {
        // The tests show this text switching to the app name while the drawer is open and back to
        // the screen's name once it closes.
        return ((TextView) main.findViewById(R.id.title_text)).getText().toString();
    }

    private Fragment shown() {
        // After a back press this is the fragment restored from the back stack.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String screen() {
        // All text in the window, as AppTestCase.screenText collects it, used for contains checks.
        return screenText(main.getWindow().getDecorView());
    }

    /**
     * Toggles the drawer, opens three rows and a group heading, then presses back once per screen
     * until the last press finishes the activity.
     */
    @Test
    public void drawerItemsOpenTheirScreensAndBackReturns() throws Exception {
        login();
        start();
        assertEquals("Home", title());
        assertTrue(shown() instanceof OrderTabsFragment);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.drawerButton).performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(main.drawerList));
        assertEquals("Home Shiftings Vendor", title());
        main.findViewById(R.id.drawerButton).performClick();
        settle();
        assertFalse(drawer.isDrawerOpen(main.drawerList));
        assertEquals("Home", title());

        // Row 1 opens a list whose fragment arguments carry searchtype feedbacks.
        open(1);
        assertFalse(drawer.isDrawerOpen(main.drawerList));
        assertEquals("Feedbacks", title());
        assertEquals("feedbacks", shown().getArguments().getString("searchtype"));
        // Row 15 reuses BookingsFragment, with searchtype unconfirmed, under the title Auction
        // Lost.
        open(15);
        assertEquals("Auction Lost", title());
        assertTrue(shown() instanceof BookingsFragment);
        assertEquals("unconfirmed", shown().getArguments().getString("searchtype"));
        open(17);
        assertEquals("Contact Us", title());
        assertTrue(screen().contains("support@example.com"));
        // "Orders" only heads a group: the drawer stays open over the same screen
        open(3);
        assertTrue(drawer.isDrawerOpen(main.drawerList));
        // The heading row left the drawer open, so it is closed by hand before the title is
        // checked.
        main.findViewById(R.id.drawerButton).performClick();
        settle();
        assertEquals("Contact Us", title());
        assertTrue(shown() instanceof ContactUsFragment);

        // Each back press pops one screen change, and the idle lets the pop finish before the
        // title is read.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Auction Lost", title());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Feedbacks", title());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Home", title());
        assertTrue(shown() instanceof OrderTabsFragment);
        assertFalse(main.isFinishing());
        // With only Home left there is nothing to pop, so back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileShowsTheServersPartnerInfo() throws Exception {
        // The expected values come from the same get_partner_info call the screen makes, so the
        // test follows whatever the fake server returns.
        login();
        start();
        open(16);
        await(() -> screen().contains("Total confirmed orders"));
        assertEquals("Profile", title());
        JSONObject user = new JSONObject(call("GET", "home-mover/get_partner_info/", null));
        JSONObject partner = user.getJSONObject("partner");
        String screen = screen();
        // Printed so that a failing run shows the whole screen text.
        System.out.println("== What the screen shows (Profile):\n" + screen);
        // Each value is checked with its trailing newline, so it must be a whole line and not part
        // of a longer one.
        assertTrue(screen.contains("Ravi Kumar\n"));
        assertTrue(screen.contains(user.getString("email") + "\n"));
        assertTrue(screen.contains(MOBILE + "\n"));
        assertTrue(screen.contains("Swift Movers\n"));
        assertTrue(screen.contains("Rating\n" + partner.getString("rating_by_customer") + "\n"));
        assertTrue(screen.contains("Total confirmed orders\n" + partner.getString("total_confirmed_bids") + "\n"));
        assertTrue(screen.contains("Total Revenue from Northwind\n" + partner.getString("revenue_from_solritec") + "\n"));
        assertTrue(screen.contains("Rating: " + partner.getString("rating_by_customer")));
        // The email row starts a chooser whose EXTRA_INTENT holds the mail intent, while the phone
        // row starts the tel: intent directly.
        main.findViewById(R.id.email_container).performClick();
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{user.getString("email")}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        main.findViewById(R.id.phone_container).performClick();
        assertEquals("tel:" + MOBILE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void anotherTypeOfNotificationOpensHome() throws Exception {
        login();
        // Built with a notification type of confirmed and without start()'s wait; the drawer is
        // opened and closed once before the title is read, and the screen still ends on Home.
        main = Robolectric.buildActivity(MainNavigationActivity.class,
                new Intent(context, MainNavigationActivity.class).putExtra("type", "confirmed")).setup().get();
        main.findViewById(R.id.drawerButton).performClick();
        settle();
        main.findViewById(R.id.drawerButton).performClick();
        settle();
        assertEquals("Home", title());
        assertTrue(shown() instanceof OrderTabsFragment);
    }

    @Test
    public void contactUsOffersEmailAndDial() throws Exception {
        // Email goes through an ACTION_CHOOSER that wraps an ACTION_SEND; the mobile row uses
        // ACTION_DIAL, which opens the dialer with the number and does not place the call.
        login();
        start();
        open(17);
        main.findViewById(R.id.solritec_container_email).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        main.findViewById(R.id.solritec_container_mobile1).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndStartsOver() throws Exception {
        // Row 18 asks before acting. No only closes the dialog and keeps the session, while Yes
        // finishes main, empties the saved token and user data, and the chain goes on from main to
        // SplashScreen to LoginActivity.
        login();
        start();
        open(18);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertTrue(screenText(dialog.getWindow().getDecorView()).contains("Are you sure you want to logout?"));
        tap(dialog.getWindow().getDecorView(), "No");
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertFalse(AppUtils.getAuthToken(context).isEmpty());

        open(18);
        dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), "Yes");
        assertTrue(main.isFinishing());
        assertEquals("", AppUtils.getAuthToken(context));
        assertEquals("{}", AppUtils.loadUserData(context));
        next(next(main, SplashScreen.class), LoginActivity.class);
    }

    /** The device token the server holds for the seed vendor (the API has no call that reads it). */
    private static String serverToken() throws Exception {
        // vendors is a private static field of the fake server, so reflection with
        // setAccessible(true) is needed to read it.
        Field field = HomeMoverServer.class.getDeclaredField("vendors");
        field.setAccessible(true);
        // Holding the HomeMoverServer class lock keeps this read from running at the same time as
        // any code synchronized on that class.
        synchronized (HomeMoverServer.class) {
            JSONArray vendors = (JSONArray) field.get(null);
            for (int i = 0; i < vendors.length(); i++) {
                if (vendors.getJSONObject(i).getString("mobile").equals(MOBILE)) {
                    // optString returns an empty string when the vendor has no fcm_token stored.
                    return vendors.getJSONObject(i).optString("fcm_token");
                }
            }
        }
        // Reached only when no vendor has MOBILE, so the test fails here rather than comparing
        // against null.
        throw new AssertionError("no vendor " + MOBILE);
    }

    @Test
    public void deviceTokenIsSentOnceAndKept() throws Exception {
        // token is the instance token FirebaseInstanceId reports. AppUtils keeps the last token
        // the server accepted as the previous token, and the steps below show start() sending a
        // token only when it differs from that kept value.
        String token = FirebaseInstanceId.getInstance().getToken();
        // refused (the session expired): not kept, so a later start sends it again
        AppUtils.saveAccessToken(context, "expired");
        start();
        // Still empty because the expired session's send was refused.
        assertEquals("", AppUtils.getPreviousFcmToken(context));

        login();
        start();
        // After a login, start() sends the token, and both the kept value and the server now hold
        // it.
        assertEquals(token, AppUtils.getPreviousFcmToken(context));
        assertEquals(token, serverToken());

        // a later start sends nothing: the server keeps what the last login sent ("t")
        login();
        start();
        assertEquals("t", serverToken());
        assertEquals(token, AppUtils.getPreviousFcmToken(context));

        // a token other than the kept one is sent again
        AppUtils.saveFcmToken(context, "older");
        // With the saved token changed to older, start() sends again, and afterwards both sides
        // hold the instance token once more.
        start();
        assertEquals(token, serverToken());
        assertEquals(token, AppUtils.getPreviousFcmToken(context));
    }
}
