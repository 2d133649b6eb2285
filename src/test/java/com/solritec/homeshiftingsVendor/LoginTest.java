/*
 * Fills LoginActivity's mobile and password fields and taps the login button. It checks three
 * outcomes: local validation that only toasts, a server refusal shown in error_box, and a
 * successful login that saves the user data and a token the server accepts. The activity is built
 * on the first submit and reused for the rest of that test.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.ui.LoginActivity;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;
import com.solritec.homeshiftingsVendor.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login form, as SplashScreen opens it. */
public class LoginTest extends AppTestCase {

    private LoginActivity login;

    private void submit(String mobile, String password) {
        // Built lazily, so the form cases in one test share a single activity.
        if (login == null) {
            login = Robolectric.buildActivity(LoginActivity.class, new Intent(context, LoginActivity.class)).setup().get();
        }
        ((TextView) login.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void rightPasswordSavesTheSessionAndOpensMain() throws Exception {
        submit(MOBILE, PASSWORD);
        // On success the login screen finishes and opens main.
        await(login::isFinishing);
        next(login, MainNavigationActivity.class);
        // The user data is saved as a JSON string.
        JSONObject user = new JSONObject(AppUtils.loadUserData(context));
        assertEquals("Ravi", user.getString("first_name"));
        assertEquals("Swift Movers", user.getJSONObject("partner").getString("company_name"));
        // the saved token is a session the server knows
        assertEquals("ok", new JSONObject(call("GET", "home-mover/get_partner_info/", null)).getString("status"));
    }

    @Test
    public void formChecksToastAndSendNothing() {
        // Each case holds mobile, password and the expected toast. 9 digits, 11 digits and a dash
        // all fail the 10-digit rule, and "mover" has 5 characters, one fewer than the minimum.
        String[][] cases = {
                {"", PASSWORD, "Please enter your phone number"},
                {"987654321", PASSWORD, "Please enter a 10 digit phone number"},
                {"98765432100", PASSWORD, "Please enter a 10 digit phone number"},
                {"98765-4321", PASSWORD, "Please enter a 10 digit phone number"},
                {MOBILE, "", "Please enter your password"},
                {MOBILE, "mover", "The password must have at least 6 characters"}};
        for (String[] form : cases) {
            // Resetting toasts makes each case read only its own toast.
            ShadowToast.reset();
            submit(form[0], form[1]);
            assertEquals(form[2], ShadowToast.getTextOfLatestToast());
        }
        // no request went out: no progress dialog, no answer, no session
        assertNull(ShadowDialog.getLatestDialog());
        // Idling runs any posted work before the error box is checked, so the empty box shows that
        // no answer came back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, login.findViewById(R.id.error_box).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", AppUtils.getAuthToken(context));
    }

    @Test
    public void serverRefusalIsShownInTheErrorBox() {
        // A wrong password reaches the server and is refused.
        submit(MOBILE, "mover124");
        TextView errorBox = login.findViewById(R.id.error_box);
        await(() -> errorBox.getVisibility() == View.VISIBLE);
        assertEquals("Invalid mobile number or password", errorBox.getText().toString());
        assertFalse(login.isFinishing());
        // The progress dialog is dismissed once the refusal arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", AppUtils.getAuthToken(context));
        assertTrue(screenText(login.getWindow().getDecorView()).contains("Invalid mobile number or password"));
    }
}
