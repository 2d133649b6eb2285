package com.solritec.homeshiftingsVendor.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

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

	private static double earthRadius = 6371000;

	public static float toPixels(int dps, Context context) {
		if (dps == 0) {
			return 0f;
		}
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps,
				r.getDisplayMetrics());
		return px;
	}

	public static int daysInMonth(int month, int year) {
		switch (month) {
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			return 31;
		case Calendar.FEBRUARY:
			return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) ? 29 : 28;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			return 30;
		default:
			throw new IllegalArgumentException("Invalid Month");
		}
	}

	public static int dpToPx(final Resources res, final float dp) {
		final DisplayMetrics metrics = res.getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, metrics);
	}

	public static ObjectAnimator createScaleAnimator(View view,
			float normalScale, float popupScale) {
		Keyframe frame1 = Keyframe.ofFloat(0, 1.0f);
		Keyframe frame2 = Keyframe.ofFloat(0.275f, normalScale);
		Keyframe frame3 = Keyframe.ofFloat(0.69f, popupScale);
		Keyframe frame4 = Keyframe.ofFloat(1.0f, 1.0f);

		PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("scaleX",
				frame1, frame2, frame3, frame4);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("scaleY",
				frame1, frame2, frame3, frame4);
		final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
				view, pvhX, pvhY);
		animator.setDuration(544);
		return animator;
	}

	private static String readStream(InputStream is) {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String output = sb.toString();
		Log.e("respnse:", "" + output);
		return output.trim();
	}

	public static String httpGet(String url, Bundle params, String access_token) {
		String sResponse = "";
		InputStream is = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			if (params != null) {
				String sParams = "";
				Iterator<String> it = params.keySet().iterator();
				while (it.hasNext()) {
					String pKey = it.next().trim();
					if (params.containsKey(pKey)) {
						if (pKey.startsWith("<") && pKey.endsWith(">"))
							sParams += "&" + pKey.replace("<", "").replace(">", "")
									+ "=" + params.getString(pKey) ;
						else
							sParams += "&" + pKey + "="
									+ URLEncoder.encode(params.getString(pKey),
											"UTF-8");
					}
				}
				url += "?" + sParams;
			}

			Log.d("URL", url);
			HttpGet request = new HttpGet(url);
			if (access_token != null && !access_token.equals("")) {
				request.addHeader("accesstoken", access_token);
			}
			HttpResponse response = httpClient.execute(request);

			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			sResponse = readStream(is);
			is.close();
			return sResponse;
		} catch (Throwable e) {
			throw rethrow(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static void dialPhone(Activity context, String contactNumber) {
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
		phoneIntent.setData(Uri.parse("tel:" + contactNumber));
		context.startActivity(phoneIntent);
	}

	public static void showToast(Context ctx, String string) {
		if (ctx != null && string != null) {
			Toast.makeText(ctx, string, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	public static void announceText(View rootView, CharSequence text) {
		if (isJellyBeanOrNewer() && rootView != null && text != null)
			rootView.announceForAccessibility(text);
	}

	public static void logDebug(String text) {
		Log.d("Solritec", text);
	}

	public static void appendToFile(String fileName, String text) {
		try {
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root + "/truvu_app");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(root + "/truvu_app", fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			if (file.exists()) {
				FileOutputStream fOut = null;
				try {

					fOut = new FileOutputStream(file, true);

					OutputStreamWriter osw = new OutputStreamWriter(fOut);
					osw.append(text);
					osw.close();
					fOut.close();
				} catch (Exception e) {
				} finally {
					if (fOut != null) {
						fOut.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public static boolean isJellyBeanOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static void sendEmail(Activity ctx, String recipient) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		emailIntent.setType("message/rfc822");
		ctx.startActivity(Intent.createChooser(emailIntent, "Choose an email provider :"));
	}

	/**
	 * Checks that the password has at least 6 characters.
	 */
	public static boolean hasMinimumLength(String password) {
		return password.length() >= 6;
	}


	/**
	 * Checks whether the mobile number consists of exactly 10 digits.
	 */
	public static boolean isTenDigits(String mobileNumber) {

		Pattern pattern = Pattern.compile("\\d{10}");

		return pattern.matcher(mobileNumber).matches();
	}

	public static int parseLastFourDigits(String mobileNumber) {
		String str = mobileNumber.substring((mobileNumber.length() - 4));
		String firstString = "";
		for (int i = 0; i < str.length(); i++) {
			firstString += Character.getNumericValue(str
					.charAt(i));
		}
		return (int) Long.parseLong(firstString);
	}

	// Rethrows any throwable unchecked, so callers see the original exception.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
