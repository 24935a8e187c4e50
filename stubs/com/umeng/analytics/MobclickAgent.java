// Stand-in for Umeng's analytics SDK, which no registry serves: events are logged under tag
// "analytics"; an online parameter is the system property umeng.<key>.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "analytics";

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "onEvent " + event);
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, "onEvent " + event + " " + label);
	}

	public static void onEventBegin(Context context, String event) {
		Log.i(TAG, "onEventBegin " + event);
	}

	public static void onEventEnd(Context context, String event) {
		Log.i(TAG, "onEventEnd " + event);
	}

	/**
	 * Fetches nothing here, unlike Umeng's SDK, which downloads the online parameters that
	 * getConfigParams then returns.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return System.getProperty("umeng." + key, "");
	}
}
