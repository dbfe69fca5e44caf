/*
 * Stand-in for Google Analytics' GAServiceManager (Android SDK v3, obfuscated name), written from
 * the app's calls alone. Hits are kept as soon as they are sent, so there is never a queue to
 * dispatch.
 */
package com.google.analytics.tracking.android;

public class q {
	private static final q INSTANCE = new q();

	int dispatchPeriodSeconds = 1800;

	public static q a() {
		return INSTANCE;
	}

	/** dispatchLocalHits: nothing waits in a queue here. */
	public void c() {
	}

	/** setLocalDispatchPeriod */
	public void a(int seconds) {
		// Only stored here; Google Analytics dispatches queued hits on this period.
		dispatchPeriodSeconds = seconds;
	}
}
