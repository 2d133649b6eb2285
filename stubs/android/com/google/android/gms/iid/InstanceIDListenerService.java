// Stand-in for GCM's InstanceIDListenerService: the host signals a token refresh by starting the service.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class InstanceIDListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
        Log.d("InstanceID", "Token refresh requested");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
