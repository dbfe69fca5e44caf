// Stands in for the ad network's interstitial: no ad is ever filled, so showing always fails
// and the pending action runs at once.
package com.mivorio.dev628627.app696330;

import android.app.Activity;

class AdNetworkInterstitial extends InterstitialHelperBase {

	/** Returned by getState; tests may set any AdState. */
	int state = AdState.ON_CLOSE;

	@Override
	protected int getState() {
		return state;
	}

	@Override
	protected boolean isLoaded(Activity activity) {
		return false;
	}

	@Override
	protected boolean isReady() {
		return false;
	}

	@Override
	protected void load() {
		Analytics.onAdFailed();
	}

	@Override
	protected boolean tryShow(Activity activity) {
		return false;
	}
}
