/*
 * Starts the app as a phone launcher does, by resolving the package's launch intent to its
 * activity class, and checks where that start leads. On a fresh install it must reach the login
 * screen with one hourly alarm set; with a saved session it must reach the main screen.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;

import com.solritec.homeshiftingsVendor.ui.LoginActivity;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, and the README's start command: the phone launches the manifest's launcher activity. */
public class StartTest extends AppTestCase {

    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names its activity only by class name, so the class is loaded by
        // reflection before Robolectric can build it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so whatever the launch
        // schedules is in place before the checks.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test
    public void freshStartShowsLoginAndArmsTheReminder() throws Exception {
        LoginActivity login = next(launch(), LoginActivity.class);
        String screen = screenText(login.getWindow().getDecorView());
        System.out.println("== What the screen shows (" + login.getClass().getSimpleName() + "):\n" + screen);
        assertTrue(screen.contains("Login"));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    @Test
    public void savedSessionOpensMain() throws Exception {
        login();
        next(launch(), MainNavigationActivity.class);
    }
}
