package com.mivorio.dev628627.app696330;

/**
 * The second radio screen: Radio194199 with its own playlist manager, arrays and callbacks. It has
 * no anonymous classes of its own, as those would be numbered like Radio194200$15..$18.
 */
public class Radio194200 extends Radio194199 {

	@Override
	Class<?> managerClass() {
		return Radio194200_PlaylistManager.class;
	}

	@Override
	String actionPrefix() {
		return "com.mivorio.dev628627.app696330.Radio194200.PlaylistManager";
	}

	@Override
	Playlist getPlaylist() {
		return Radio194200_PlaylistManager.getPlaylist();
	}

	@Override
	void setPlaylist(Playlist playlist) {
		Radio194200_PlaylistManager.setPlaylist(playlist);
	}

	@Override
	int[] playlistArrays() {
		return new int[] {R.array.radio194200_files, R.array.radio194200_titles,
				R.array.radio194200_descriptions, R.array.radio194200_track_types};
	}

	@Override
	String moduleId() {
		return "radio194200";
	}

	@Override
	int moduleNameRes() {
		return R.string.module_radio194200;
	}

	@Override
	TrackInfoLoader.TrackInfoCallback newTrackInfoCallback(AudioItem item) {
		return new Radio194200$15(this, item);
	}

	@Override
	MetadataListener newMetadataListener(AudioItem item) {
		return new Radio194200$16(this, item);
	}

	@Override
	Runnable newOpenFailedCallback(AudioItem item) {
		return new Radio194200$17(this, item);
	}

	@Override
	Runnable newNoItemCallback() {
		return new Radio194200$18(this);
	}
}
