// Stand-in for Firebase Cloud Messaging: RemoteMessage, a push's data map ("from" names the sender).
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = data;
	}

	/**
	 * Read from the data map here; Firebase keeps the sender apart from getData.
	 */
	public String getFrom() {
		return data.get("from");
	}

	public Map<String, String> getData() {
		return data;
	}
}
