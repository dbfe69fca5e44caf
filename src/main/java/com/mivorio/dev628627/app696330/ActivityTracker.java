/*
 * Stateless lifecycle hooks: the start hook passes the activity and null to
 * com.flurry.android.a.a, and the stop hook calls FlurryEvents.endSession and ignores its
 * activity.
 */
package com.mivorio.dev628627.app696330;

import android.app.Activity;

final class ActivityTracker {

	private ActivityTracker() {
	}

	/**
	 * Begins a Flurry session when a screen starts; onActivityStopped ends it.
	 */
	static void onActivityStarted(final Activity activity) {
		com.flurry.android.a.a(activity, null);
	}

	/**
	 * Ends the Flurry session when a screen stops.
	 */
	static void onActivityStopped(final Activity activity) {
		FlurryEvents.endSession();
	}
}
