/*
 * After the device finishes booting, asks the application object to set up its alarm again; any
 * other action is only logged. The application context must be a VendorApp or the cast throws
 * ClassCastException.
 */
package com.solritec.homeshiftingsVendor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solritec.homeshiftingsVendor.VendorApp;
import com.solritec.homeshiftingsVendor.util.AppUtils;

public class SPBootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug("Received boot complete");
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            AppUtils.logDebug("Received boot complete About to setup alarm");
            ((VendorApp)context.getApplicationContext()).setupAlarm();
            AppUtils.logDebug("Received boot complete: Alarm Setup");
        }
    }
}
