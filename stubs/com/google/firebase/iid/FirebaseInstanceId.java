package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id: this instance's token is made once, here, and kept. No
 * network.
 */
public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private String token = null;

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/**
	 * Never null here, unlike Firebase's getToken.
	 */
	public synchronized String getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString();
		}
		return token;
	}
}
