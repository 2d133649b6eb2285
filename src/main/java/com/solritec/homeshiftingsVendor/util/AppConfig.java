package com.solritec.homeshiftingsVendor.util;

public class AppConfig {
	public static final String BASE_URL = "http://127.0.0.1:8765/";
	public static int buildVariant = 1;
	public static int APP_MODE = 1;
	public static int ANALYTICS_ENABLED = 1;
}
