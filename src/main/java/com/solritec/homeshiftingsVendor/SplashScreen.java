package com.solritec.homeshiftingsVendor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solritec.homeshiftingsVendor.ui.LoginActivity;
import com.solritec.homeshiftingsVendor.ui.MainNavigationActivity;
import com.solritec.homeshiftingsVendor.util.AppUtils;

public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppUtils.getAuthToken(this).equals("")) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, MainNavigationActivity.class));
		}
		finish();
	}
}
