/*
 * Immutable holder that TrackInfoLoader.parse fills from the seven comma-separated status page
 * fields.
 */
package com.mivorio.dev628627.app696330;

/**
 * What a Shoutcast v1 status page (7.html) reports about a stream.
 */
public final class TrackInfo {
	public final int currentListeners;
	/** 1 while a source is connected, 0 otherwise. */
	public final int streamStatus;
	public final int peakListeners;
	public final int maxListeners;
	public final int uniqueListeners;
	/** In kbit/s. */
	public final int bitrate;
	/** The song now playing. */
	public final String songTitle;

	/**
	 * Parameters follow the page's field order; parse passes them in that order.
	 */
	public TrackInfo(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}
}
