package com.solritec.homeshiftingsVendor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUtils {
	private static final String PREFS_NAME = "vendor_session";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveAccessToken(Context context, String token) {
		getPreferences(context).edit().putString("access_token", token).apply();
	}

	public static String getAuthToken(Context context) {
		return getPreferences(context).getString("access_token", "");
	}

	public static void saveUserData(Context context, String userData) {
		getPreferences(context).edit().putString("user_data", userData).apply();
	}

	public static String loadUserData(Context context) {
		return getPreferences(context).getString("user_data", "{}");
	}

	public static void saveVendorInfo(Context context, String vendorInfo) {
		getPreferences(context).edit().putString("vendor_info", vendorInfo).apply();
	}

	public static String getVendorInfo(Context context) {
		return getPreferences(context).getString("vendor_info", "{}");
	}

	public static void saveFcmToken(Context context, String token) {
		getPreferences(context).edit().putString("fcm_token", token).apply();
	}

	public static String getPreviousFcmToken(Context context) {
		return getPreferences(context).getString("fcm_token", "");
	}

	public static void clearSession(Context context) {
		getPreferences(context).edit().clear().apply();
	}
}
