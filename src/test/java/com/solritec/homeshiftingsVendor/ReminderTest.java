/*
 * Checks the hourly reminder chain. An alarm aimed at AlarmReceiver starts MyNotificationServices,
 * which posts a new-orders reminder under id 0 or an underbid reminder under id 1, but only at its
 * set hours; a boot broadcast re-arms the alarm. itIs() fakes the hour by replacing the default
 * time zone, and restoreZone puts the real zone back after each test. remind() runs the service
 * and waits until it stops itself, so the checks after it see everything it posted.
 */
package com.solritec.homeshiftingsVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solritec.homeshiftingsVendor.receiver.AlarmReceiver;
import com.solritec.homeshiftingsVendor.services.MyNotificationServices;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The hourly alarm starts MyNotificationServices, which posts reminders at their hours; boot re-arms it. */
public class ReminderTest extends AppTestCase {
    /**
     * In milliseconds, HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * The zone in force when the test instance was created, restored after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The service reads the hour from Calendar.getInstance(): a zone where it is now half past the given hour. */
    private static void itIs(int hour) {
        // Gap from the current UTC time of day to half past the wanted hour. For example, at 03:10
        // UTC with hour 8, the gap is 30,600,000 - 11,400,000 = 19,200,000, which is a zone five
        // hours twenty minutes ahead.
        long offset = (hour * HOUR + HOUR / 2 - System.currentTimeMillis() % DAY) % DAY;
        // Folds the gap into the range from -12 hours up to just under +12 hours, which also
        // handles a negative result from %. For example, 20h gives (20 + 24 + 12) % 24 - 12 = -4h,
        // the same local time.
        offset = (offset + DAY + DAY / 2) % DAY - DAY / 2;
        // The ID is only a label built from the offset, and a SimpleTimeZone built this way has no
        // daylight saving.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "GMT" + offset));
        // Aiming at half past leaves half an hour either side, so the hour holds while the test
        // runs; this check fails at once if the fake zone misses it.
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ScheduledAlarm alarm() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm must be scheduled; none or two fail the test here.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    /** Starts the reminder service as the alarm does and waits until it has handled the summary. */
    private void remind() {
        MyNotificationServices service = Robolectric.buildService(MyNotificationServices.class).create().get();
        service.onStartCommand(new Intent(context, MyNotificationServices.class), 0, 1);
        // The service stops itself only after handling the summary, so waiting for that covers the
        // fetch as well.
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void hourlyAlarmPostsTheNewOrdersReminder() throws Exception {
        login();
        itIs(8);
        // alarm() finds the single alarm that is already scheduled.
        PendingIntent operation = alarm().operation;
        assertEquals(AlarmReceiver.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
        // Sending the operation delivers its broadcast to AlarmReceiver, which runs once the
        // looper idles; the service it asks to start is then read from the application's shadow.
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(MyNotificationServices.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the test builds the
        // service from the started intent itself.
        MyNotificationServices service = Robolectric.buildService(MyNotificationServices.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        await(() -> shadowOf(manager()).getNotification(0) != null);

        Notification reminder = shadowOf(manager()).getNotification(0);
        assertEquals("New orders", shadowOf(reminder).getContentTitle());
        // 2 is the count of new orders in the fake server's summary for this vendor.
        assertEquals("There are 2 new orders awaiting your quote. Bid soon before the auction ends.",
                shadowOf(reminder).getBigText());
        // 8 is a new-orders hour only, so id 1 stays empty.
        assertNull("no underbid reminder at 8", shadowOf(manager()).getNotification(1));
        Intent[] stack = shadowOf(reminder.contentIntent).getSavedIntents();
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class, stack[stack.length - 1])
                .setup().get();
        assertTrue(screenText(main.getWindow().getDecorView()).contains("New Orders"));
    }

    @Test
    public void remindersOnlyAtTheirHours() throws Exception {
        login();
        // Each hour starts from an empty notification manager. New orders come every three hours
        // from 8 (8, 11, 14, 17, 20), and underbid reminders at 9, 15 and 21.
        for (int hour = 8; hour <= 21; hour++) {
            manager().cancelAll();
            itIs(hour);
            remind();
            boolean newOrders = hour == 8 || hour == 11 || hour == 14 || hour == 17 || hour == 20;
            boolean underbid = hour == 9 || hour == 15 || hour == 21;
            assertEquals("new orders at " + hour, newOrders, shadowOf(manager()).getNotification(0) != null);
            assertEquals("underbid at " + hour, underbid, shadowOf(manager()).getNotification(1) != null);
        }
        // After the loop, id 1 holds the reminder posted at 21.
        Notification underbid = shadowOf(manager()).getNotification(1);
        assertEquals("There are 2 orders in which you are underbid. Re-bid now to increase your chance.",
                shadowOf(underbid).getBigText());
        Intent[] stack = shadowOf(underbid.contentIntent).getSavedIntents();
        assertEquals("underbid", stack[stack.length - 1].getStringExtra("type"));
        // after re-bidding below the lowest on HMV1004 one underbid order is left
        call("POST", "home-mover/add_bid/", "booking_id=HMV1004&amount=6000&truck_load_type=FTL&payment_percentage=60-40&sla=3");
        // At 15 the service posts under id 1 again, now in the singular for one order.
        itIs(15);
        remind();
        assertEquals("There is 1 order in which you are underbid. Re-bid now to increase your chance.",
                shadowOf(shadowOf(manager()).getNotification(1)).getBigText());
        // a later new-orders reminder leaves the underbid one opening its own list
        itIs(8);
        remind();
        stack = shadowOf(shadowOf(manager()).getNotification(1).contentIntent).getSavedIntents();
        assertEquals("underbid", stack[stack.length - 1].getStringExtra("type"));

        // outside 8 to 21 the summary is not even fetched: the service stops at once
        for (int hour : new int[]{7, 22}) {
            itIs(hour);
            MyNotificationServices service = Robolectric.buildService(MyNotificationServices.class).create().get();
            service.onStartCommand(new Intent(context, MyNotificationServices.class), 0, 1);
            // Checked right after onStartCommand returns, with no wait, so the service stops
            // before any fetch.
            assertTrue("stops at " + hour, shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void expiredSessionPostsNoReminder() {
        // Without login the session has expired, so nothing is posted, and remind() still returns
        // because the service stops itself.
        itIs(8);
        remind();
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void bootReArmsTheHourlyAlarm() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the existing alarm shows that the boot broadcast, not a leftover, schedules
        // the new one.
        alarms.cancel(alarm().operation);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // BOOT_COMPLETED reaches the app's receiver once the looper idles.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm alarm = alarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The first trigger must fall on the hour within the next hour: at 10:20, for example, it
        // is 11:00, forty minutes away.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(0, at.get(Calendar.MINUTE));
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue("first check at the start of the next hour", wait > 0 && wait <= HOUR);
    }
}
