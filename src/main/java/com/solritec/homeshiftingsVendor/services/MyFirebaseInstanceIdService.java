/*
 * When Firebase refreshes the instance ID token, reads the new token and hands it to logToken,
 * which logs only a fixed message and never records the token itself.
 */
package com.solritec.homeshiftingsVendor.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solritec.homeshiftingsVendor.util.AppUtils;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService{

    private void logToken(String token) {
        AppUtils.logDebug("Received token");
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        logToken(refreshedToken);
    }
}
