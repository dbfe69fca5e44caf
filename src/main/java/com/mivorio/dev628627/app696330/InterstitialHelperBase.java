/*
 * Base for interstitial ad helpers that run a caller's follow-up action at a point chosen by the
 * ad state: before the show, after it, on close, or on close or finish. Subclasses supply the
 * state, loading and showing. Static fields shared by all helpers hold the audio player's current
 * item, which a broadcast receiver captures.
 */
package com.mivorio.dev628627.app696330;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

abstract public class InterstitialHelperBase {

	public static class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			String action = intent.getAction();
			if (action == null || !"com.mivorio.dev628627.app696330.broadcast.STATE_CHANGED".equals(action))
				return;

			// valueOf needs the state extra to match a PlaybackState constant name exactly.
			AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(
				intent.getStringExtra("com.mivorio.dev628627.app696330.extra.STATE"));
			switch (playbackState) {
				case Paused:
					// Captures the item only on the first pause after awaitingCurrentItem was set,
					// then clears the flag.
					if (InterstitialHelperBase.awaitingCurrentItem) {
						currentItem = intent.getParcelableExtra("com.mivorio.dev628627.app696330.extra.CURRENT_ITEM");
						awaitingCurrentItem = false;
					}
					break;
				default:
					break;
			}
		}
	}

	boolean enabled = true;
	private Runnable pendingAction;

	private static AudioServiceReceiver audioReceiver;
	static Context appContext;
	static AudioItem currentItem;
	static boolean awaitingCurrentItem;
	static boolean adRunning;

	static void registerReceiver(Context context) {
		// Registers only once; repeated calls keep the first receiver until unregisterReceiver
		// runs.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev628627.app696330.broadcast.STATE_CHANGED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			context.registerReceiver(audioReceiver, filter);
		}
	}

	static void unregisterReceiver(Context context) {
		if (audioReceiver != null) {
			try {
				// An IllegalArgumentException for a receiver that is no longer registered is
				// logged. The field is cleared either way, so a later register starts fresh.
				context.unregisterReceiver(audioReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			audioReceiver = null;
		}
	}

	protected abstract int getState();

	protected final void closeAd() {
		int state = getState();
		// With ON_CLOSE_OR_FINISH either closeAd or finishAd runs the action; whichever comes
		// first uses it up.
		if (state == AdState.ON_CLOSE || state == AdState.ON_CLOSE_OR_FINISH)
			runPendingAction();
		AdManager.refresh();
	}

	protected final void finishAd() {
		if (getState() == AdState.ON_CLOSE_OR_FINISH)
			runPendingAction();
		AdManager.refresh();
	}

	protected abstract boolean isLoaded(Activity activity);

	protected abstract boolean isReady();

	protected abstract void load();

	protected void onAdClosed() {
	}

	/**
	 * Clearing after the run stops a later close or finish from running the same action twice.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	/**
	 * With BEFORE_SHOW the action runs before tryShow. With AFTER_SHOW, or when the show fails, it
	 * runs right after. With ON_CLOSE it waits for closeAd. Returns whether the ad was shown.
	 */
	public final boolean showInterstitial(Activity activity, Runnable then) {
		pendingAction = then;
		int state = getState();
		if (state == AdState.BEFORE_SHOW) {
			runPendingAction();
			AdManager.refresh();
		}
		boolean result = tryShow(activity);
		if (!result || getState() == AdState.AFTER_SHOW) {
			runPendingAction();
			AdManager.refresh();
		}
		return result;
	}

	protected abstract boolean tryShow(Activity activity);
}
