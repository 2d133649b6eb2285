/*
 * Builds system notifications from GCM messages, following the same path as the Firebase handler
 * but reading the payload from a Bundle. notification_type selects the activity, default text and
 * notification id. A booking JSON, when present, is parsed, attached and may replace the id. The
 * id doubles as PendingIntent request code and notify id, so equal ids replace each other;
 * messages lacking notification_type are only logged.
 */
package com.solritec.homeshiftingsVendor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GcmListenerService;
import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.object.Booking;
import com.solritec.homeshiftingsVendor.ui.ConfirmendOrderDetailsActivity;
import com.solritec.homeshiftingsVendor.ui.FragmentChooserActivity;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// The base listener runs first, before the payload is read.
		super.onMessageReceived(from, data);
		String log = "Message = " + data.getString("message");
		log = log + " and notification_type = ";
		if (data.containsKey("notification_type")) {
			log = log + data.getString("notification_type");
			// Null when small_message is missing, which lets the per-type default apply; an
			// unrecognised type with no small_message posts a notification with no content text.
			String message = data.getString("small_message", null);
			String type = data.getString("notification_type");
			// Kept as the target, with id 0, when the type matches none of the branches.
			Intent i = new Intent(MyGcmListenerService.this,
					MainNavigationActivity.class);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					MyGcmListenerService.this);
			int notification_id = 0;
			if (data.getString("notification_type").equals("BOOKING_CONFIRMED")) {
				AppUtils.logDebug("You have a Booking Confirmation");
				if (message == null) {
					message = "You have a Booking Confirmation";
				}
				i = new Intent(MyGcmListenerService.this,
						ConfirmendOrderDetailsActivity.class);
				notification_id = 1;
			} else if (data.getString("notification_type").equals("NEW_ORDER")) {
				AppUtils.logDebug("You have a New Booking");
				if (message == null) {
					message = "You have a New Booking";
				}
				i = new Intent(MyGcmListenerService.this,
						FragmentChooserActivity.class);
				notification_id = 0;
			} else if (data.getString("notification_type").equals("UNDER_BID")) {
				AppUtils.logDebug("You have been underbid");
				if (message == null) {
					message = "You have been underbid.";
				}
				i = new Intent(MyGcmListenerService.this,
						FragmentChooserActivity.class);
				// Only the under-bid intent carries bids_tab set to true.
				i.putExtra("bids_tab", true);
				notification_id = 2;
			} else if (data.getString("notification_type").equals(
					"NEW_ORDERS_TOTAL")) {
				AppUtils.logDebug("You have been underbid");
				if (message == null) {
					message = "You have few new orders";
				}
				i = new Intent(MyGcmListenerService.this,
						MainNavigationActivity.class);
				i.putExtra("type", "neworders");
				// Shares id 0 with NEW_ORDER, so the two replace each other.
				notification_id = 0;
			}
			if (data.containsKey("booking")) {
				String booking_string = data.getString("booking");
				Booking booking = new Booking();
				try {
					AppUtils.logDebug("You have a Booking Notification");
					// A JSONException or ParseException is printed and skipped: the notification
					// is still posted, without order_details and with whatever id was set before
					// the failure.
					booking.populateFromJson(new JSONObject(booking_string));
					if (type.equals("UNDER_BID")
							|| type.equals("BOOKING_CONFIRMED")) {
						// For under-bid and confirmation messages, the id becomes
						// AppUtils.parseLastFourDigits of the booking id instead of the fixed 2 or
						// 1.
						notification_id = AppUtils.parseLastFourDigits(booking
								.getBookingId());
						if (type.equals("BOOKING_CONFIRMED")) {
							i.putExtra("type", "confirmed");
						}
					}
					i.putExtra("order_details", booking);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (i != null) {
				String shortMessage, bigMessage = null, title;
				title = data.getString("message");
				// Null when big_message is absent, which leaves the notification without an
				// expanded style.
				bigMessage = data.getString("big_message", null);
				shortMessage = message;
				// Vibration pattern: 1 s delay, then vibrate and pause for 1 s each, twice.
				builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
						.setContentText(shortMessage)
						.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
				NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
				if (bigMessage != null) {
					big.setBigContentTitle(title);
					big.bigText(bigMessage);
					builder.setStyle(big);
				}
				i.putExtra("notificationId", notification_id);
				TaskStackBuilder stackBuilder = TaskStackBuilder
						.create(MyGcmListenerService.this);
				// Puts the parent activities declared for MainNavigationActivity beneath the
				// target intent, so tapping opens a back stack rather than a lone screen.
				stackBuilder.addParentStack(MainNavigationActivity.class);
				stackBuilder.addNextIntent(i);
				// With an equal request code, FLAG_UPDATE_CURRENT makes the newest extras win, and
				// FLAG_ONE_SHOT makes the intent usable once.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
						notification_id, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(resultPendingIntent);
				Notification notification = builder.build();
				notification.defaults |= Notification.DEFAULT_SOUND;
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(notification_id, notification);
			}
		} else {
			log = log + " NA ";
		}
		// Logged in every case, whether or not a notification was posted.
		AppUtils.logDebug("Push Received = " + log);
	}

}
