// Stand-in for GCM's GcmListenerService: the host delivers a push as an Intent whose extras are the message data ("from" names the sender).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        onMessageReceived(data.getString("from"), data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
        Log.d("GcmListenerService", "Message received from " + from);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
