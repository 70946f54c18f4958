/*
 * Stand-in of com.google.firebase.messaging.RemoteMessage for running the app under Robolectric on
 * the JVM: a push message holding the data payload it is made with.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
	}

	/** The data payload; never null. */
	public Map<String, String> getData() {
		return Collections.unmodifiableMap(data);
	}
}
