/*
 * Activity that lists a module's playlist and shows track info for a tapped item. onCreate
 * registers a receiver for the playlist manager's broadcasts and then starts a LOAD. A loaded or
 * expanded playlist is read from the manager's static state into the list. A missing playlist or
 * an error instead triggers one EXPAND from resource arrays, which is saved under the same file
 * name. A tap shows progress dialog 3, then fetches a stream's status page or reads an asset's
 * tags. The chosen callback writes the shared trackInfo* fields, copies them into dialog 2's views
 * and shows that dialog.
 */
package com.mivorio.dev628627.app696330;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of this module's playlist and shows track info for a tapped item. Radio194200
 * reuses it, overriding only the playlist hooks and the track info callback factories.
 */
public class Radio194199 extends Activity {
	/**
	 * Every extra key sent to the manager starts with this fixed prefix, whichever subclass runs;
	 * only action names depend on actionPrefix.
	 */
	static final String EXTRA_PREFIX = "com.mivorio.dev628627.app696330.PlaylistManager.extra.";

	/**
	 * ROW_IDS, VALUE_IDS and trackInfoFields are parallel arrays: index i of each refers to the
	 * same field, for example index 4 is the Shoutcast row, its value view and trackInfoShoutcast.
	 * Reordering one without the others puts text in the wrong row.
	 */
	private static final int[] ROW_IDS = {R.id.track_info_title_row, R.id.track_info_artist_row,
			R.id.track_info_album_row, R.id.track_info_year_row, R.id.track_info_shoutcast_row,
			R.id.track_info_description_row};
	private static final int[] VALUE_IDS = {R.id.track_info_title_value,
			R.id.track_info_artist_value, R.id.track_info_album_value, R.id.track_info_year_value,
			R.id.track_info_shoutcast_value, R.id.track_info_description_value};

	/**
	 * Written only by StatusPageCallback, and only when a status page came back but could not be
	 * parsed.
	 */
	String lastBadHtml;
	/**
	 * These six fields are written by the callbacks and copied into dialog 2 by
	 * applyTrackInfoFields; an empty or null field hides its row.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True from when a callback shows dialog 2 until the dialog is dismissed or clearTrackInfo
	 * runs.
	 */
	boolean showingTrackInfo;

	/**
	 * Kept in step with the adapter rows, so a list position is also an index into items.
	 */
	final List<AudioItem> items = new ArrayList<AudioItem>();
	private ArrayAdapter<String> adapter;
	/** The custom view of dialog 2, once created. */
	private View trackInfoView;
	/** Expanding from the arrays is tried once per screen, so a failing expand cannot loop. */
	private boolean expandRequested;

	/**
	 * Action names are rebuilt from actionPrefix on each receive, so a subclass only matches its
	 * own manager's broadcasts.
	 */
	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String prefix = actionPrefix() + ".broadcast.";
			if ((prefix + "PLAYLIST_LOADED").equals(action) || (prefix + "PLAYLIST_EXPANDED").equals(action)) {
				// The playlist comes from the manager's static state through the getPlaylist hook,
				// not from the intent.
				showPlaylist(getPlaylist());
			} else if (!expandRequested && ((prefix + "PLAYLIST_NOT_LOADED").equals(action)
					|| (prefix + "ERROR").equals(action))) {
				expandRequested = true;
				expandPlaylist();
			}
		}
	};

	// Hooks that Radio194200 overrides.

	Class<?> managerClass() {
		return Radio194199_PlaylistManager.class;
	}

	String actionPrefix() {
		// Manager actions are this prefix plus ".action.LOAD" or ".action.EXPAND", and its
		// broadcasts are this prefix plus ".broadcast." and a name.
		return "com.mivorio.dev628627.app696330.Radio194199.PlaylistManager";
	}

	Playlist getPlaylist() {
		return Radio194199_PlaylistManager.getCurrentPlaylist();
	}

	void setPlaylist(Playlist playlist) {
		Radio194199_PlaylistManager.setCurrentPlaylist(playlist);
	}

	/** Files, titles, descriptions and track types, in the order EXPAND takes them. */
	int[] playlistArrays() {
		// expandPlaylist sends index 0 as FILES_RES_ID, 1 as TITLES_RES_ID, 2 as
		// DESCRIPTIONS_RES_ID and 3 as TRACK_TYPES_RES_ID, so the order here must not change.
		return new int[] {R.array.radio194199_files, R.array.radio194199_titles,
				R.array.radio194199_descriptions, R.array.radio194199_track_types};
	}

	String moduleId() {
		return "radio194199";
	}

	int moduleNameRes() {
		return R.string.module_radio194199;
	}

	String playlistFilename() {
		// Gives "radio194199_playlist.dat" here, and "radio194200_playlist.dat" in Radio194200,
		// which overrides only moduleId.
		return moduleId() + "_playlist.dat";
	}

	TrackInfoLoader.TrackInfoCallback newTrackInfoCallback(AudioItem item) {
		// requestTrackInfo reaches the callbacks only through these four factories, so a subclass
		// can supply its own callback classes.
		return new StatusPageCallback(this, item);
	}

	MetadataListener newMetadataListener(AudioItem item) {
		return new FileMetadataListener(this, item);
	}

	Runnable newOpenFailedCallback(AudioItem item) {
		return new OpenFailedCallback(this, item);
	}

	Runnable newNoItemCallback() {
		return new NoItemCallback(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(moduleNameRes());
		// The list view and its adapter must exist before the receiver is registered, because
		// showPlaylist writes to the adapter.
		setContentView(R.layout.radio_layout);
		// The adapter holds titles only; the matching AudioItem sits at the same index in items.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.radio_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position past the end of items gives null, which ends in NoItemCallback's
				// toast instead of an exception.
				requestTrackInfo(position < items.size() ? items.get(position) : null);
			}
		});
		IntentFilter filter = new IntentFilter();
		for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
			filter.addAction(actionPrefix() + ".broadcast." + b);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The receiver is registered before LOAD is started, so the manager's first broadcast
		// cannot be missed.
		registerReceiver(playlistReceiver, filter);
		// LOAD and the later EXPAND send the same file name, so a saved expansion is what the next
		// LOAD reads.
		startService(new Intent(this, managerClass()).setAction(actionPrefix() + ".action.LOAD")
				.putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename()));
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate.
		unregisterReceiver(playlistReceiver);
		super.onDestroy();
	}

	/** Sets a base playlist for this module and has the manager fill it from the arrays and save it. */
	void expandPlaylist() {
		// The base playlist has no items; its id is the module id and its name is the module's
		// display name.
		Playlist base = new Playlist();
		base.id = moduleId();
		base.name = getString(moduleNameRes());
		base.baseUrl = "";
		// The base is set in the manager's static state before EXPAND starts.
		setPlaylist(base);
		int[] arrays = playlistArrays();
		// SAVE_AFTER_EXPANDING asks the manager to write the expanded playlist to the file given
		// in FILENAME.
		startService(new Intent(this, managerClass()).setAction(actionPrefix() + ".action.EXPAND")
				.putExtra(EXTRA_PREFIX + "FILES_RES_ID", arrays[0])
				.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", arrays[1])
				.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", arrays[2])
				.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", arrays[3])
				.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true)
				.putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename()));
	}

	void showPlaylist(Playlist playlist) {
		// Both lists are cleared together so positions stay aligned; a null playlist or a null
		// item list leaves the screen empty.
		items.clear();
		adapter.clear();
		if (playlist != null && playlist.items != null) {
			for (AudioItem item : playlist.items) {
				items.add(item);
				adapter.add(item.title);
			}
		}
	}

	/**
	 * Shows the loading dialog, then track info from the stream's status page or from the file's
	 * tags. The callbacks remove the loading dialog, except when a stream's status page fails:
	 * that error keeps it until the user cancels it.
	 */
	void requestTrackInfo(AudioItem item) {
		// Dialog 3 is shown before any branch, so each callback can end it with removeDialog(3).
		showDialog(3);
		if (item == null) {
			newNoItemCallback().run();
		} else if (AudioItem.TRACK_STREAM.equals(item.trackType)) {
			// A stream item's url is treated as the stream address; the loader asks its server for
			// the status page on its own thread.
			new TrackInfoLoader(item.url, newTrackInfoCallback(item)).start();
		} else {
			try {
				// Any other track type is read as an asset path from item.url, and its tags are
				// extracted by MetadataExtractTask.
				new MetadataExtractTask(newMetadataListener(item)).execute(getAssets().openFd(item.url));
			} catch (IOException e) {
				e.printStackTrace();
				// A missing or unreadable asset runs the fallback right away, on the calling
				// thread, showing title and description only.
				newOpenFailedCallback(item).run();
			}
		}
	}

	/** Fills the track info from a Shoutcast status page and shows dialog 2. */
	void showTrackInfo(AudioItem item, TrackInfo trackInfo) {
		removeDialog(3);
		// Clearing first keeps nothing from an earlier item; artist, album and year are then left
		// empty, so their rows hide.
		clearTrackInfo();
		trackInfoTitle = item.title;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The Shoutcast row shows the song now playing as reported by the status page.
		trackInfoShoutcast = trackInfo.songTitle;
		trackInfoDescription = item.description;
		// Before dialog 2 is first created this changes no views; onPrepareDialog applies the
		// fields again once they exist.
		applyTrackInfoFields();
		showingTrackInfo = true;
		showDialog(2);
		Analytics.trackFlurryEvent("Radio", "Show Track Info", "Shoutcast");
	}

	void clearTrackInfo() {
		// With every field empty, a following refreshTrackInfoViews hides all six rows.
		trackInfoTitle = "";
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoShoutcast = "";
		trackInfoDescription = "";
		showingTrackInfo = false;
	}

	/**
	 * The order here must match ROW_IDS and VALUE_IDS.
	 */
	private String[] trackInfoFields() {
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear,
				trackInfoShoutcast, trackInfoDescription};
	}

	/** Puts the fields into the value views of dialog 2 and shows only the rows that have text. */
	void applyTrackInfoFields() {
		// trackInfoView stays null until onCreateDialog(2) has run.
		if (trackInfoView != null) {
			String[] fields = trackInfoFields();
			for (int i = 0; i < VALUE_IDS.length; i++) {
				((TextView) trackInfoView.findViewById(VALUE_IDS[i])).setText(fields[i]);
			}
		}
		refreshTrackInfoViews();
	}

	/** Shows only the rows of dialog 2 whose field has text. */
	void refreshTrackInfoViews() {
		if (trackInfoView != null) {
			String[] fields = trackInfoFields();
			for (int i = 0; i < ROW_IDS.length; i++) {
				// TextUtils.isEmpty is true for both null and "", so a null tag from the metadata
				// also hides its row.
				trackInfoView.findViewById(ROW_IDS[i]).setVisibility(
						TextUtils.isEmpty(fields[i]) ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 2:
				// The inflated view is kept so later apply and refresh calls can reach dialog 2's
				// rows.
				trackInfoView = getLayoutInflater().inflate(R.layout.track_info_dialog, null);
				Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, null).create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						// Any way of closing dialog 2 clears the flag.
						showingTrackInfo = false;
					}
				});
				return dialog;
			case 3:
				// Dialog 3 is rebuilt on each showDialog(3), because every path drops it with
				// removeDialog instead of dismissing it.
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.loading_track_info));
				progress.setIndeterminate(true);
				return progress;
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The fields may have been set before dialog 2 and its views existed.
		if (id == 2) {
			applyTrackInfoFields();
		}
	}

	/**
	 * Holds one activity and one item, so a late result still refers to the item that was tapped.
	 */
	static final class StatusPageCallback implements TrackInfoLoader.TrackInfoCallback {
		final Radio194199 radio;
		final AudioItem audioItem;

		StatusPageCallback(Radio194199 r, AudioItem item) {
			radio = r;
			audioItem = item;
		}

		@Override
		public final void onTrackInfoLoaded(TrackInfo ti) {
			radio.showTrackInfo(audioItem, ti);
		}

		@Override
		public final void onTrackInfoError(String html, int reason) {
			// Only ERROR_BAD_FIELDS and ERROR_NO_BODY keep the returned HTML in lastBadHtml; every
			// other reason drops it.
			switch (reason) {
				case TrackInfoLoader.ERROR_BAD_FIELDS:
				case TrackInfoLoader.ERROR_NO_BODY:
					radio.lastBadHtml = html;
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Receives MetadataExtractTask's result for one asset item.
	 */
	static final class FileMetadataListener implements MetadataListener {
		final Radio194199 radio;
		final AudioItem audioItem;

		FileMetadataListener(Radio194199 r, AudioItem item) {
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
				// Tags may be null or empty; refreshTrackInfoViews then hides those rows.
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
			// On the first show, onPrepareDialog fills the views that the calls above could not
			// reach.
			radio.showDialog(2);
			Analytics.trackFlurryEvent("Radio", "Show Track Info", "MediaMetadata");
		}
	}

	/**
	 * Shows track info when metadata could not be read. Only title and description come from the item.
	 */
	static final class OpenFailedCallback implements Runnable {
		/**
		 * Created by newOpenFailedCallback and run from requestTrackInfo's IOException branch.
		 */
		final Radio194199 radio;
		final AudioItem audioItem;

		OpenFailedCallback(Radio194199 r, AudioItem item) {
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

	/**
	 * Ends the loading dialog with a long toast and shows no track info dialog.
	 */
	static final class NoItemCallback implements Runnable {
		/**
		 * Used when the tapped position has no item.
		 */
		final Radio194199 radio;

		NoItemCallback(Radio194199 r) {
			radio = r;
		}

		@Override
		public final void run() {
			radio.removeDialog(3);
			Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
