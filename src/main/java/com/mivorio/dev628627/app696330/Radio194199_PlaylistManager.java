/*
 * An IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread and
 * reports each result by broadcast. Every status change goes to a field and to a private
 * SharedPreferences file, so the static isLoading, isExpanding and isSaving helpers can read it
 * from other components without a service instance. The playlist sits in a static field: LOAD and
 * EXPAND fill it, and EXPAND and SAVE read it, so EXPAND and SAVE need a playlist loaded first.
 * CANCEL is caught in onStartCommand on the main thread, where it flags the running loader or
 * expander and stops the service.
 */
package com.mivorio.dev628627.app696330;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio194199_PlaylistManager extends IntentService {

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Set by CANCEL and not cleared later in this class, so later LOAD or EXPAND requests on the
	 * same instance report cancellation.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Last status set; broadcastError and the not-loaded broadcast send its name, so it must be
	 * set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives each service instance and is shared through getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Radio194199_PlaylistManager() {
		super("Radio194199_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when it is loaded and fresh. If the loader ends cancelled, it
	 * returns null and leaves the status unchanged; if it ends finished, the status is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loadTask = new Playlist.PlaylistLoader();
		if (loadTask != null) {
			try {
				// Age is measured from the start of the load. With the default one-day limit, a
				// file changed 25 hours ago is STALE and null is returned; a modified time in the
				// future is also stale, and a limit of 0 or less turns the check off.
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				boolean cancelled = loadTask.isCancelled();
				boolean finished = loadTask.isFinished();
				if (!cancelled && !finished) {
					long age = now - loadTask.lastModified;
					if (maxAgeMillis > 0 && (age < 0L || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loadTask.build(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (finished) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the file setStatus writes; UNKNOWN when no status has been written, and an unknown
	 * stored name makes valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
				"com.mivorio.dev628627.app696330.Radio194199.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus
					.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio194199_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING, as does an
		// IOException from save.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING also keeps onDestroy from cancelling this loader while it writes.
			setStatus(PlaylistStatus.SAVING);
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask == null) {
				return;
			}
			try {
				loadTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent saved = new Intent();
				saved.setAction("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.broadcast.PLAYLIST_SAVED");
				saved.addCategory(Intent.CATEGORY_DEFAULT);
				saved.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(saved);
				// Returning here keeps a successful save from reaching the error status below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev628627.app696330.Radio194199.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes at once, so readStatus in another component sees the new status.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			error.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			error.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(error);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus staticStatus = readStatus(context);
		return staticStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus staticStatus = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving.
		return staticStatus == PlaylistStatus.LOADING || staticStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus staticStatus = readStatus(context);
		return staticStatus == PlaylistStatus.SAVING || staticStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while saving; otherwise a running or pending load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isRunning() || loadTask
				.isPending())) {
			loadTask.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
		}
		if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Playlist playlist;
			if ("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra(
						"com.mivorio.dev628627.app696330.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after the load returns, so a CANCEL that arrives during or before it
					// wins over any result.
					if (cancelRequested || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loaded = new Intent();
							loaded.setAction("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast, so receivers can read it through
							// getCurrentPlaylist.
							currentPlaylist = playlist;
							loaded.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(loaded);
						}
					} else {
						// Status holds what loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						Intent notLoaded = new Intent();
						notLoaded.setAction("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						notLoaded.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.STATUS",
								status.name());
						notLoaded.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME",
								filename);
						sendBroadcast(notLoaded);
					}
				}
			} else if ("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on the loaded playlist; without one it ends in ERROR_EXPANDING.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					String playlistId = basePlaylist.id;
					// Resource ids default to 0, and getStringArray throws
					// Resources.NotFoundException for an id that does not exist.
					int baseNamesRes = intent.getIntExtra(
							"com.mivorio.dev628627.app696330.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesRes = intent.getIntExtra(
							"com.mivorio.dev628627.app696330.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsRes = intent.getIntExtra(
							"com.mivorio.dev628627.app696330.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesRes = intent.getIntExtra(
							"com.mivorio.dev628627.app696330.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra(
							"com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME");
					// A missing filename is null, which passes this test; savePlaylist then
					// rejects it with ERROR_SAVING.
					boolean saveRequested = !"".equals(filename) && intent.getBooleanExtra(
							"com.mivorio.dev628627.app696330.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					playlist = null;
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
					} else if (basePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expandTask = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
							if (expandTask != null) {
								String[] baseNames = res.getStringArray(baseNamesRes);
								String[] titles = res.getStringArray(titlesRes);
								String[] descriptions = res.getStringArray(descriptionsRes);
								String[] trackTypes = res.getStringArray(trackTypesRes);
								expandTask.baseUrl = basePlaylist.baseUrl;
								expandTask.type = basePlaylist.type;
								expandTask.folderName = basePlaylist.folderName;
								expandTask.flags = basePlaylist.flags;
								// The new expander gets the base playlist's id, name, address,
								// type, folder and flags before the arrays are expanded into a new
								// playlist.
								playlist = expandTask.expand(baseNames, titles, descriptions, trackTypes).build();
							}
						}
					}
					// The expander can be cancelled from onStartCommand while expand runs on this
					// thread.
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent expanded = new Intent();
							expanded.setAction("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expanded.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.PLAYLIST_ID",
									playlist.id);
							sendBroadcast(expanded);
						}
						if (saveRequested) {
							// Saving replaces EXPANDED with SAVING and then SAVED or ERROR_SAVING,
							// each with its own broadcast.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(
						"com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME");
				// Saves whatever playlist is current; null gives ERROR_SAVING and an error
				// broadcast.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL reaches a task the worker
		// thread is running now; the queued CANCEL then does nothing in onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev628627.app696330.Radio194199.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (loadTask != null) {
					loadTask.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}

				// With no start id this stops the service outright, which leads to onDestroy
				// cancelling any loader or expander still running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
