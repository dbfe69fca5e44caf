/*
 * Checks two paths of the interstitial code under Robolectric. First, with no ad received,
 * AdNetworkInterstitial.showInterstitial returns false and runs the given action exactly once,
 * whatever state the ad is in. Second, InterstitialHelperBase's receiver records a current item
 * only while one is awaited. Both tests work on static state of shared classes, so each clears the
 * hit list, currentItem or the receiver registration first instead of relying on test order.
 */
package com.mivorio.dev628627.app696330;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.analytics.tracking.android.ak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showInterstitialRunsTheActionOnceInEveryState() {
		// The application context is set and the opt-out synced before the ad is fetched, so the
		// hits read from ak.HITS in each round are recorded.
		Analytics.setAppContext(app);
		Analytics.syncOptOut(app);
		AdNetworkInterstitial ad = (AdNetworkInterstitial) AdManager.getInterstitial();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] runs = new int[1];
		// The same ad instance is reused, and its state field is set directly to each of the four
		// AdState values in turn.
		for (int state : new int[] {AdState.BEFORE_SHOW, AdState.AFTER_SHOW, AdState.ON_CLOSE, AdState.ON_CLOSE_OR_FINISH}) {
			ad.state = state;
			runs[0] = 0;
			ak.HITS.clear();
			assertFalse(ad.showInterstitial(activity, new Runnable() {
				@Override
				public void run() {
					runs[0]++;
				}
			}));
			// Closing and finishing after the call must not run the action a second time, so the
			// count is still 1 in every round.
			ad.closeAd();
			ad.finishAd();
			assertEquals(1, runs[0]);
			// The first hit after the list is cleared must carry this event action when nothing
			// was received.
			assertEquals("Failed (Nothing Received)", ak.HITS.get(0).get("&ea"));
		}
	}

	/**
	 * Sends the state-changed broadcast the receiver listens for, with the state as its enum name
	 * and a stream AudioItem named by title. It then idles the main looper so onReceive has run
	 * before the caller asserts.
	 */
	private void broadcast(AudioService.PlaybackState state, String title) {
		Intent intent = new Intent("com.mivorio.dev628627.app696330.broadcast.STATE_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev628627.app696330.extra.STATE", state.name());
		intent.putExtra("com.mivorio.dev628627.app696330.extra.CURRENT_ITEM", new AudioItem(title, "", "", AudioItem.TRACK_STREAM));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void receiverKeepsTheItemOfTheFirstPauseAfterItIsAwaited() {
		InterstitialHelperBase.unregisterReceiver(app); // a launcher of an earlier test may hold it
		InterstitialHelperBase.registerReceiver(app);
		InterstitialHelperBase.currentItem = null;
		// A pause while nothing is awaited leaves currentItem null.
		broadcast(AudioService.PlaybackState.Paused, "early");
		assertNull(InterstitialHelperBase.currentItem);

		InterstitialHelperBase.awaitingCurrentItem = true;
		// A Playing state sets nothing even while an item is awaited. Only the first Paused does,
		// and it clears awaitingCurrentItem, so "second" is ignored.
		broadcast(AudioService.PlaybackState.Playing, "playing");
		assertNull(InterstitialHelperBase.currentItem);
		broadcast(AudioService.PlaybackState.Paused, "first");
		broadcast(AudioService.PlaybackState.Paused, "second");
		assertEquals("first", InterstitialHelperBase.currentItem.title);
		assertFalse(InterstitialHelperBase.awaitingCurrentItem);

		// Once unregistered, the receiver gets no broadcasts even with awaiting set, so "first" is
		// kept.
		InterstitialHelperBase.unregisterReceiver(app);
		InterstitialHelperBase.awaitingCurrentItem = true;
		broadcast(AudioService.PlaybackState.Paused, "after");
		assertEquals("first", InterstitialHelperBase.currentItem.title);
	}
}
