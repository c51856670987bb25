package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's topic client: no push server is reached. It keeps the
 * topics this device is subscribed to, so that a run can see them.
 */
public class FirebaseMessaging {

	private static final FirebaseMessaging instance = new FirebaseMessaging();
	private final Set<String> topics = new LinkedHashSet<String>();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public void subscribeToTopic(String topic) {
		topics.add(topic);
		Log.i("FirebaseMessaging", "subscribed to " + topic);
	}

	/**
	 * Only this stub has getSubscribedTopics; Firebase has no such method.
	 */
	public Set<String> getSubscribedTopics() {
		return topics;
	}
}
