package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import homemover.HomeMoverServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Runs each test in the app's host (Robolectric) against the home-mover API stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String MOBILE = "9876543210";
    protected static final String PASSWORD = "mover123";

    protected Context context;

    @Before
    public void startServer() {
        HomeMoverServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds: the app's requests answer on background threads. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seed vendor in at the server and saves the session as LoginActivity does. */
    protected JSONObject login() throws Exception {
        JSONObject response = new JSONObject(call("POST", "home-mover/vendor_login/",
                "mobile=" + MOBILE + "&password=" + PASSWORD + "&device_token=t&device_type=android"));
        AppUtils.saveAccessToken(context, response.getString("access_token"));
        AppUtils.saveUserData(context, response.toString());
        return response;
    }

    /** One call to the server with the saved session, as the app's HttpTask makes it. */
    protected String call(String method, String path, String form) throws Exception {
        boolean post = method.equals("POST");
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.BASE_URL + path
                + (post || form == null ? "" : "?" + form)).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("accesstoken", AppUtils.getAuthToken(context));
        if (post) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** A booking of the server's list as the app holds it (ResponseParser.parseBookings, as BookingsFragment reads it). */
    protected Booking booking(String searchType, String bookingId) throws Exception {
        JSONArray list = new JSONObject(call("GET", "home-mover/get_vendor_bookings/", "search_type=" + searchType))
                .getJSONArray("bookings");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("booking_id").equals(bookingId)) {
                return new ResponseParser().parseBookings(new JSONArray().put(list.getJSONObject(i))).get(0);
            }
        }
        throw new AssertionError(bookingId + " is not in " + searchType);
    }

    /** Taps the visible view showing exactly this text, as a person would. */
    protected static void tap(View root, String text) {
        View found = find(root, text);
        if (found == null) fail("nothing shows " + text);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity the given one started, built and shown as the host would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts a person sees on the screen, one a line. */
    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() == 0) shown = ((TextView) view).getHint();
            if (shown != null && shown.length() > 0) text.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Lets an order list (BookingsFragment, which loads 100 ms after it resumes) load and answer. */
    protected static void awaitList(Activity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_view);
        ListView list = main.findViewById(R.id.listViewBookedItems);
        await(() -> main.isFinishing() || list.getAdapter() != null && !swipe.isRefreshing());
    }

    /** What each row of the shown order list shows, as the person scrolling it sees it. */
    protected static List<String> listRows(Activity main) {
        ListView list = main.findViewById(R.id.listViewBookedItems);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(screenText(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The booking ids of the shown order list, top to bottom. */
    protected static List<String> listIds(Activity main) {
        List<String> ids = new ArrayList<>();
        for (String row : listRows(main)) ids.add(row.split("\n")[0]);
        return ids;
    }
}
