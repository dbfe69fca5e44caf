/*
 * Stand-in for Google Analytics' GAUsage (Android SDK v3, obfuscated name), written from the
 * app's calls alone: it notes which SDK features the app used, unless noting is turned off.
 */
package com.google.analytics.tracking.android;

import java.util.EnumSet;
import java.util.Set;

public class t {
	public enum a {
		EASY_TRACKER_ACTIVITY_START, EASY_TRACKER_ACTIVITY_STOP
	}

	private static final t INSTANCE = new t();

	private final Set<a> used = EnumSet.noneOf(a.class);
	private boolean disabled;

	public static t a() {
		return INSTANCE;
	}

	public synchronized void a(a usage) {
		if (!disabled) {
			used.add(usage);
		}
	}

	/** Turns noting off (true) or back on (false). */
	public synchronized void a(boolean disable) {
		disabled = disable;
	}
}
