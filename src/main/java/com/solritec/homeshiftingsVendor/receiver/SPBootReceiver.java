package com.solritec.homeshiftingsVendor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solritec.homeshiftingsVendor.VendorApp;
import com.solritec.homeshiftingsVendor.util.AppUtils2;

public class SPBootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils2.logDebug("Received boot complete");
        if(intent.getAction().equals( "android.intent.action.BOOT_COMPLETED")){
            AppUtils2.logDebug("Received boot complete About to setup alarm");
            ((VendorApp)context.getApplicationContext()).setupAlarm();
            AppUtils2.logDebug("Received boot complete: Alarm Setup");
        }
    }
}
