package com.mivorio.dev628627.app696330;

import android.app.Activity;

final class ActivityTracker {

	private ActivityTracker() {
	}

	/**
	 * Ends the Flurry session when a screen stops.
	 */
	static void onActivityStopped(final Activity activity) {
		FlurryEvents.endSession();
	}
}
