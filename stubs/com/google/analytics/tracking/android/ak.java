/*
 * Stand-in for Google Analytics' tracker (Android SDK v3, seen by the app only under obfuscated
 * names), written from the app's calls alone. No hit leaves the device: each sent hit is kept in
 * HITS, and none is kept while the app is opted out (u's flag).
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ak {
	/** Every hit sent while not opted out, oldest first: the tracker's fields with the hit's own. */
	public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Map<String, String> fields = new HashMap<>();

	/** Sets a field sent with every later hit. */
	public void a(String key, String value) {
		fields.put(key, value);
	}

	/** Sends a hit. */
	public void a(Map<String, String> params) {
		if (u.optOut) {
			return;
		}
		Map<String, String> hit = new HashMap<>(fields);
		hit.putAll(params);
		HITS.add(hit);
	}
}
