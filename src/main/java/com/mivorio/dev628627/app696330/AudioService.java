/*
 * Never instantiated; callers use only the nested four-value PlaybackState enum.
 */
package com.mivorio.dev628627.app696330;

/**
 * Holds the playback states the player reports in its STATE_CHANGED broadcasts.
 */
public final class AudioService {

	public enum PlaybackState {
		Stopped, Preparing, Playing, Paused
	}

	private AudioService() {
	}
}
