package com.mivorio.dev628627.app696330;

final class Radio194199$15 implements TrackInfoLoader.TrackInfoCallback {
	final Radio194199 radio;
	final AudioItem audioItem;

	Radio194199$15(Radio194199 r, AudioItem item) {
		radio = r;
		audioItem = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo ti) {
		radio.showTrackInfo(audioItem, ti);
	}

	@Override
	public final void onTrackInfoError(String html, int reason) {
		// Only reasons -3 and -1 keep the returned HTML in lastBadHtml; every other reason drops
		// it.
		switch (reason) {
			case -3:
			case -1:
				radio.lastBadHtml = html;
				break;

			default:
				break;
		}
	}
}
