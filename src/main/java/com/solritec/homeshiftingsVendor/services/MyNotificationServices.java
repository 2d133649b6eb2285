/*
 * A started service that polls the bookings summary endpoint on a worker thread and turns the
 * counts into reminder notifications. onStartCommand queues SummaryTask only between 08:00 and
 * 21:59. The task fetches the summary, and handleSummaryResponse parses it and calls
 * processSummary, which posts at most one reminder depending on the hour. The service stops itself
 * after each attempt.
 */
package com.solritec.homeshiftingsVendor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.ResponseParser;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationServices extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the worker thread. Any failure, including a missing summary object or a non-numeric
     * count, is printed and swallowed, and the finally block stops the service whether or not a
     * notification was posted.
     */
    public void handleSummaryResponse(String summary_str) {
        try {
            AppUtils.logDebug("Response of summary service inside Parse Response");
            JSONObject response = new ResponseParser().parse(summary_str);
            processSummary(response.getJSONObject("summary"));
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            stopSelf();
        }
    }

    public void processSummary(JSONObject summary) throws JSONException {
        int new_orders_count, under_bid_count;
        // Counts arrive as strings; Integer.parseInt throws NumberFormatException on anything
        // non-numeric, which handleSummaryResponse catches.
        new_orders_count = Integer.parseInt(summary.getString("new_order_count"));
        under_bid_count = Integer.parseInt(summary.getString("under_bid_count"));
        // One intent serves both reminders; the two hour sets (8, 11, 14, 17, 20 and 9, 15, 21)
        // are disjoint, so at most one branch runs and the type extra is never overwritten.
        Intent intent = new Intent(MyNotificationServices.this,
                MainNavigationActivity.class);
        Calendar c = Calendar.getInstance();
        // The hour is read again here, at response time, so a request sent at 10:59 and answered
        // at 11:00 counts as hour 11.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // reminders are only shown at fixed hours of the day
        if (new_orders_count > 0
                && (hour == 8 || hour == 11 || hour == 14 || hour == 17 || hour == 20)) {
            String singular = "is", plural = "";
            // Example: a count of 1 gives "There is 1 new order awaiting...", and a count of 3
            // gives "There are 3 new orders awaiting...".
            if (new_orders_count > 1) {
                singular = "are";
                plural = "s";
            }
            intent.putExtra("type", "neworders");
            showNotification("New orders", "You have new orders.",
                    "There " + singular + " " + new_orders_count
                            + " new order" + plural
                            + " awaiting your quote. Bid soon before the auction ends.",
                    intent, 0);
        }
        if (under_bid_count > 0
                && (hour == 9 || hour == 15 || hour == 21)) {
            String singular = "is", plural = "";
            if (under_bid_count > 1) {
                singular = "are";
                plural = "s";
            }
            intent.putExtra("type", "underbid");
            // Under-bid reminders use id 1 and new-order reminders use id 0; the push handlers
            // also post with ids 0 and 1, so these reminders can replace push notifications and
            // vice versa.
            showNotification("Under Bid", "You have been underbid.",
                    "There " + singular + " " + under_bid_count
                            + " order" + plural
                            + " in which you are underbid. Re-bid now to increase your chance.",
                    intent, 1);
        }
    }

    public void showNotification(String title, String shortMessage, String bigMessage, Intent i, int notification_id) {
        // The same id goes into the intent, becomes the PendingIntent request code and is the
        // notify id.
        i.putExtra("notificationId", notification_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                MyNotificationServices.this);
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
                .setContentText(shortMessage)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        if (bigMessage != null) {
            big.setBigContentTitle(title);
            big.bigText(bigMessage);
            builder.setStyle(big);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder
                .create(MyNotificationServices.this);
        stackBuilder.addParentStack(MainNavigationActivity.class);
        stackBuilder.addNextIntent(i);
        // FLAG_UPDATE_CURRENT lets this intent's extras replace those of a pending intent left by
        // an earlier reminder with the same id.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                notification_id, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notification_id, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new pool is made on each start; calling shutdown right after execute still lets the
        // queued task finish but accepts no further work.
        ExecutorService service = Executors.newFixedThreadPool(2);
        AppUtils.logDebug("onStartCommand");
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Every reminder hour falls within 8 to 21 inclusive, so outside that range the service
        // stops without a network call.
        if(hour>=8 && hour<=21){
            service.execute(new SummaryTask(AppUtils.getAuthToken(getApplicationContext())));
        } else {
            stopSelf();
        }
        service.shutdown();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    class SummaryTask implements Runnable{

        String authToken = "";

        public SummaryTask(String token){
            this.authToken = token;
        }

        @Override
        public void run() {
            try {
                AppUtils.logDebug("Starting Summary service");
                // Blocking GET of the summary endpoint, sent with the token captured when the task
                // was created.
                String response = AppUtils.httpGet(AppConfig.BASE_URL + "home-mover/get_bookings_summary/", null,
                        authToken);
                AppUtils.logDebug("Response of summary service = "  + response);
                // process the response here
                handleSummaryResponse(response);
            } catch (Exception e) {
                // Request failures stop the service here; parse failures are stopped inside
                // handleSummaryResponse instead.
                e.printStackTrace();
                stopSelf();
            }
        }
    }
}
