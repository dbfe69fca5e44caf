package com.mivorio.dev628627.app696330;

/**
 * Shows track info when metadata could not be read. Only title and description come from the item.
 */
final class Radio194199$17 implements Runnable {
	final Radio194199 radio;
	final AudioItem audioItem;

	Radio194199$17(Radio194199 r, AudioItem item) {
		radio = r;
		audioItem = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.clearTrackInfo();
		// This refresh runs right after clearing, before the new fields below are set.
		radio.refreshTrackInfoViews();
		radio.trackInfoTitle = audioItem.title;
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = audioItem.description;
		radio.applyTrackInfoFields();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackFlurryEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
