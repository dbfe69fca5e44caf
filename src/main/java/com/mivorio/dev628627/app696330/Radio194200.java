/*
 * Subclass of Radio194199 whose hook overrides route loading, expansion and playlist state to
 * Radio194200_PlaylistManager and its own arrays, title and module id. The file name comes from
 * the inherited playlistFilename, built from this moduleId. The four factory overrides return this
 * class's nested callbacks, which hide the parent's classes of the same names, hold a Radio194200
 * reference and write the same inherited fields and dialogs as the parent's versions.
 */
package com.mivorio.dev628627.app696330;

import android.widget.Toast;

/**
 * The second radio screen: Radio194199 with its own playlist manager, arrays and callbacks.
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
		// The manager exposes getPlaylist and setPlaylist here, not the getCurrentPlaylist and
		// setCurrentPlaylist that the parent calls.
		return Radio194200_PlaylistManager.getPlaylist();
	}

	@Override
	void setPlaylist(Playlist playlist) {
		Radio194200_PlaylistManager.setPlaylist(playlist);
	}

	@Override
	int[] playlistArrays() {
		// Same index order as the parent: files, titles, descriptions, track types.
		return new int[] {R.array.radio194200_files, R.array.radio194200_titles,
				R.array.radio194200_descriptions, R.array.radio194200_track_types};
	}

	@Override
	String moduleId() {
		// Also names the saved playlist file, "radio194200_playlist.dat", through the inherited
		// playlistFilename.
		return "radio194200";
	}

	@Override
	int moduleNameRes() {
		return R.string.module_radio194200;
	}

	@Override
	TrackInfoLoader.TrackInfoCallback newTrackInfoCallback(AudioItem item) {
		// Inside this class the simple name means Radio194200.StatusPageCallback, not the parent's
		// nested class.
		return new StatusPageCallback(this, item);
	}

	@Override
	MetadataListener newMetadataListener(AudioItem item) {
		return new FileMetadataListener(this, item);
	}

	@Override
	Runnable newOpenFailedCallback(AudioItem item) {
		return new OpenFailedCallback(this, item);
	}

	@Override
	Runnable newNoItemCallback() {
		return new NoItemCallback(this);
	}

	/**
	 * Receives the result of a Shoutcast metadata lookup for one item and shows the track info dialog
	 * for it.
	 */
	static final class StatusPageCallback implements TrackInfoLoader.TrackInfoCallback {
		/**
		 * The activity that receives the result, and the tapped item it belongs to.
		 */
		final Radio194200 radio;

		final AudioItem item;

		StatusPageCallback(Radio194200 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public final void onTrackInfoLoaded(TrackInfo trackInfo) {
			// Fills the fields, removes dialog 3 and shows dialog 2 through the inherited
			// showTrackInfo.
			this.radio.showTrackInfo(this.item, trackInfo);
		}

		@Override
		public final void onTrackInfoError(String html, int reason) {
			// Only ERROR_BAD_FIELDS and ERROR_NO_BODY keep the message in lastBadHtml; every other
			// code is ignored.
			switch (reason) {
				case TrackInfoLoader.ERROR_BAD_FIELDS:
				case TrackInfoLoader.ERROR_NO_BODY:
					this.radio.lastBadHtml = html;
					break;
			}
		}
	}

	/**
	 * Fills the track info fields from MediaMetadata and opens dialog 2.
	 */
	static final class FileMetadataListener implements MetadataListener {
		final Radio194200 radio;

		final AudioItem item;

		FileMetadataListener(Radio194200 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public final void onMetadataExtracted(MediaMetadata metadata) {
			// Dialog 3 is removed and the state reset before any field is set, so nothing from an earlier
			// item remains.
			this.radio.removeDialog(3);
			this.radio.clearTrackInfo();
			this.radio.trackInfoTitle = this.item.title;
			if (metadata != null) {
				this.radio.trackInfoArtist = metadata.artist;
				this.radio.trackInfoAlbum = metadata.album;
				this.radio.trackInfoYear = metadata.year;
			} else {
				this.radio.trackInfoArtist = "";
				this.radio.trackInfoAlbum = "";
				this.radio.trackInfoYear = "";
			}
			// This path has no Shoutcast data, so that field is always blank.
			this.radio.trackInfoShoutcast = "";
			this.radio.trackInfoDescription = this.item.description;
			// Fields are copied into the views before the flag is set; refreshTrackInfoViews then
			// shows only the rows with text.
			this.radio.applyTrackInfoFields();
			this.radio.showingTrackInfo = true;
			this.radio.refreshTrackInfoViews();
			this.radio.showDialog(2);
			Analytics.trackFlurryEvent("Radio", "Show Track Info", "MediaMetadata");
		}
	}

	/**
	 * Fallback when metadata could not be read: opens dialog 2 with only the item's own title and
	 * description.
	 */
	static final class OpenFailedCallback implements Runnable {
		/**
		 * Run synchronously from requestTrackInfo when the asset cannot be opened.
		 */
		final Radio194200 radio;

		final AudioItem item;

		OpenFailedCallback(Radio194200 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public final void run() {
			this.radio.removeDialog(3);
			this.radio.clearTrackInfo();
			// This refresh runs on the cleared fields, so every row is hidden until
			// applyTrackInfoFields refreshes again.
			this.radio.refreshTrackInfoViews();
			this.radio.trackInfoTitle = this.item.title;
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
			this.radio.trackInfoShoutcast = "";
			this.radio.trackInfoDescription = this.item.description;
			this.radio.applyTrackInfoFields();
			// The flag is set before showDialog(2), matching the MediaMetadata path.
			this.radio.showingTrackInfo = true;
			this.radio.showDialog(2);
			Analytics.trackFlurryEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
		}
	}

	/**
	 * Used when no track info can be shown at all.
	 */
	static final class NoItemCallback implements Runnable {
		/**
		 * Created by newNoItemCallback for a tap with no matching item.
		 */
		final Radio194200 radio;

		NoItemCallback(Radio194200 radio) {
			this.radio = radio;
		}

		@Override
		public final void run() {
			// Ends the loading dialog; no track info dialog is shown on this path.
			this.radio.removeDialog(3);
			Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
