package com.solritec.homeshiftingsVendor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solritec.homeshiftingsVendor.receiver.AlarmReceiver;

import java.util.Calendar;

public class VendorApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		setupAlarm();
	}

	public FirebaseAnalytics getAnalytics() {
		return FirebaseAnalytics.getInstance(this);
	}

	public void clearNotification(int id) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}

	public void setupAlarm() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// first reminder check at the start of the next hour, then hourly
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_HOUR, pendingIntent);
	}
}
