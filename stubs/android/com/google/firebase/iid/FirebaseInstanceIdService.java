// Stand-in for Firebase's FirebaseInstanceIdService: the host signals a token refresh by starting the service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
        Log.d("FirebaseInstanceId", "Token refreshed: " + FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
