package com.mivorio.dev628627.app696330;

final class Radio194199$16 implements MetadataListener {
	final Radio194199 radio;
	final AudioItem audioItem;

	Radio194199$16(Radio194199 r, AudioItem item) {
		radio = r;
		audioItem = item;
	}

	@Override
	public final void onMetadataExtracted(MediaMetadata md) {
		// Dialog 3 is removed before the fields are filled and dialog 2 is shown.
		radio.removeDialog(3);
		radio.clearTrackInfo();
		radio.trackInfoTitle = audioItem.title;
		// With no metadata, artist, album and year are empty, but title and description still come
		// from the item.
		if (md != null) {
			radio.trackInfoArtist = md.artist;
			radio.trackInfoAlbum = md.album;
			radio.trackInfoYear = md.year;
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = audioItem.description;
		// Fields are applied before the flag is set and the views are refreshed.
		radio.applyTrackInfoFields();
		radio.showingTrackInfo = true;
		radio.refreshTrackInfoViews();
		radio.showDialog(2);
		Analytics.trackFlurryEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
