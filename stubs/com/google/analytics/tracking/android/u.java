/*
 * Stand-in for Google Analytics' GoogleAnalytics singleton (Android SDK v3, obfuscated name),
 * written from the app's calls alone: the app-wide opt-out and the trackers.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class u {
	private static final u INSTANCE = new u();

	static volatile boolean optOut;

	public static u a(Context context) {
		return INSTANCE;
	}

	/** setAppOptOut: while set, no hit is kept. */
	public void a(boolean optOut) {
		u.optOut = optOut;
	}

	/** getAppOptOut */
	public boolean c() {
		return optOut;
	}

	/** getTracker(name, trackingId) */
	public ak a(String name, String trackingId) {
		// Always a fresh tracker; Google Analytics reuses one per name.
		return new ak();
	}
}
