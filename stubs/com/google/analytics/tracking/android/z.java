/*
 * Stand-in for Google Analytics' MapBuilder (Android SDK v3, obfuscated name), written from the
 * app's calls alone: builds the parameter map of an appview or event hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class z {
	private final Map<String, String> map = new HashMap<>();

	/** createAppView */
	public static z b() {
		z builder = new z();
		builder.map.put("&t", "appview");
		return builder;
	}

	/** createEvent; null values are left out. */
	public static z a(String category, String action, String label, Long value) {
		z builder = new z();
		builder.map.put("&t", "event");
		builder.map.put("&ec", category);
		builder.map.put("&ea", action);
		if (label != null) {
			builder.map.put("&el", label);
		}
		if (value != null) {
			builder.map.put("&ev", value.toString());
		}
		return builder;
	}

	/** build */
	public Map<String, String> a() {
		return new HashMap<>(map);
	}
}
