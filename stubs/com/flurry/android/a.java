/*
 * Stand-in for Flurry Analytics' agent (obfuscated name), written from the app's calls alone.
 * Nothing leaves the device: events logged during a session are kept in EVENTS and session
 * properties in PROPERTIES; nothing is logged outside a session.
 */
package com.flurry.android;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a {
	/** Logged events, oldest first: name and parameters. */
	public static final List<Map.Entry<String, Map<String, String>>> EVENTS = Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, String>>>());
	public static final Map<String, String> PROPERTIES = Collections.synchronizedMap(new HashMap<String, String>());

	private static volatile boolean sessionActive;

	private a() {
	}

	/** Begins a session and tells the listener. */
	public static void a(Context context, b listener) {
		sessionActive = true;
		if (listener != null) {
			listener.a();
		}
	}

	/** Whether a session is active. */
	public static boolean a() {
		return sessionActive;
	}

	/** Ends the session. */
	public static void b() {
		sessionActive = false;
	}

	/** Sets a session property. */
	public static void a(String name, String value) {
		if (sessionActive) {
			PROPERTIES.put(name, value);
		}
	}

	/** Logs an event with its parameters. */
	public static void a(String event, Map<String, String> params) {
		if (sessionActive) {
			EVENTS.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(event, new HashMap<>(params)));
		}
	}
}
