// Stand-in for Google Analytics: GoogleAnalytics makes the Trackers; nothing is dispatched anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();
	boolean appOptOut;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	/**
	 * Ignored here; in Google Analytics dry run stops hits being sent, which this stub never does
	 * anyway.
	 */
	public void setDryRun(boolean dryRun) {
	}

	public void setLocalDispatchPeriod(int seconds) {
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}

	public void reportActivityStart(Activity activity) {
		Log.v("GAv4", "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.v("GAv4", "stop " + activity.getClass().getSimpleName());
	}
}
