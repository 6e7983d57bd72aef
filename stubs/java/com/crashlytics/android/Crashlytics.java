// Stand-in for Crashlytics: the keys, logs and reported exceptions go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class Crashlytics {

	private static final String TAG = "Crashlytics";
	private static final Map<String, String> keys = new TreeMap<String, String>();

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Only logs to Log.e with the keys; Crashlytics itself sends a non-fatal report.
	 */
	public static void logException(Throwable throwable) {
		synchronized (keys) {
			Log.e(TAG, "keys " + keys, throwable);
		}
	}

	public static void setString(String key, String value) {
		synchronized (keys) {
			keys.put(key, value);
		}
	}

	public static void setBool(String key, boolean value) {
		setString(key, String.valueOf(value));
	}

	public static void setInt(String key, int value) {
		setString(key, String.valueOf(value));
	}

	public static void setLong(String key, long value) {
		setString(key, String.valueOf(value));
	}
}
