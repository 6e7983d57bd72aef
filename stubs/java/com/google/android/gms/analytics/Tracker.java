// Stand-in for Google Analytics: Tracker, its hits go to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

	private final GoogleAnalytics analytics;
	private final String trackingId;
	private String screenName;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	/**
	 * No-op here; the real Tracker then reports uncaught exceptions.
	 */
	public void enableExceptionReporting(boolean enable) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		if (!analytics.appOptOut) {
			Log.i("GAv4", trackingId + " " + screenName + " " + hit);
		}
	}
}
