// Stand-in for Firebase Cloud Messaging: FirebaseMessaging keeps the subscribed topics.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Set;
import java.util.TreeSet;

public final class FirebaseMessaging {

	private static final FirebaseMessaging instance = new FirebaseMessaging();

	private final Set<String> topics = new TreeSet<String>();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	/**
	 * Only records the topic locally, with no name check; Firebase validates the name and
	 * subscribes on its server.
	 */
	public synchronized void subscribeToTopic(String topic) {
		topics.add(topic);
		Log.d("FirebaseMessaging", "topics " + topics);
	}

	public synchronized void unsubscribeFromTopic(String topic) {
		topics.remove(topic);
		Log.d("FirebaseMessaging", "topics " + topics);
	}

	public void setAutoInitEnabled(boolean enabled) {
		if (enabled) {
			FirebaseInstanceId.getInstance().getToken();
		}
	}
}
