/*
 * Handles instance ID token refreshes by deferring entirely to the base listener service.
 */
package com.solritec.homeshiftingsVendor.services;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIdListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
	}

}
