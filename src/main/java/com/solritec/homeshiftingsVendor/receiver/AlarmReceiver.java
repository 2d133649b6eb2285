/*
 * Starts MyNotificationServices on every broadcast this receiver gets, ignoring the intent's
 * action and extras; the service itself decides whether a summary check runs at the current hour.
 */
package com.solritec.homeshiftingsVendor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.services.MyNotificationServices;

public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent i) {
        AppUtils.logDebug("Broadcast message received");
        Intent service = new Intent( context, MyNotificationServices.class );
        AppUtils.logDebug("Broadcast message received now starting service");
        context.startService( service );
        AppUtils.logDebug("Broadcast message received hopefully started");
    }
}
