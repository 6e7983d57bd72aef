// Stand-in for Google Analytics: Logger; the hits always go to android.util.Log.
package com.google.android.gms.analytics;

public final class Logger {

	/**
	 * Ignores the level here, unlike Google Analytics, whose logger filters its output by it.
	 */
	public void setLogLevel(int level) {
	}

	public static final class LogLevel {
		public static final int VERBOSE = 0;
	}
}
