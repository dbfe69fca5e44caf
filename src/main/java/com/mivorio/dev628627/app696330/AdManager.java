/*
 * One interstitial is created when the class is first used and shared by every caller of
 * getInterstitial; refresh asks that same object to load.
 */
package com.mivorio.dev628627.app696330;

/**
 * Holds the app's single interstitial.
 */
final class AdManager {

	private static final InterstitialHelperBase interstitial = new AdNetworkInterstitial();

	private AdManager() {
	}

	static InterstitialHelperBase getInterstitial() {
		return interstitial;
	}

	/** Asks the interstitial to load its next ad. */
	static void refresh() {
		interstitial.load();
	}
}
