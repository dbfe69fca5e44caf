/*
 * Four distinct int codes, 0 through 3, ordered from before the show to the close; the private
 * constructor keeps this holder from being instantiated.
 */
package com.mivorio.dev628627.app696330;

/**
 * When an interstitial runs its pending action (see InterstitialHelperBase).
 */
final class AdState {
	/** Before the ad is shown. */
	static final int BEFORE_SHOW = 0;
	/** Right after a successful show. */
	static final int AFTER_SHOW = 1;
	/** When the ad is closed. */
	static final int ON_CLOSE = 2;
	/** When the ad is closed or finishes. */
	static final int ON_CLOSE_OR_FINISH = 3;

	private AdState() {
	}
}
