/*
 * Drives both playlist manager services through their intent actions. EXPAND builds a playlist
 * from four resource arrays, SAVE and LOAD write and read it by file name, and CANCEL stops a
 * later LOAD; each outcome is sent as a broadcast with a status extra. Each manager is described
 * by an M, so every test loops over both managers with the same steps. run() starts one service
 * instance, queues the intents, drains its worker and turns the broadcasts into "ACTION STATUS;"
 * text. The current playlist is static, so tests set it through the accessor before each run.
 */
package com.mivorio.dev628627.app696330;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * All extras of both managers share this prefix, while action and broadcast names use each
	 * manager's own prefix in pre.
	 */
	private static final String X = "com.mivorio.dev628627.app696330.PlaylistManager.extra.";
	private final Application app = RuntimeEnvironment.getApplication();

	/** One playlist manager: its class, action prefix, current playlist and arrays. */
	private static class M {
		final Class<? extends IntentService> cls;
		/**
		 * name keeps the bare prefix and is used to build the expected host names. pre is the full
		 * prefix that action and broadcast names start with.
		 */
		final String name, pre;
		final Supplier<Playlist> get;
		final Consumer<Playlist> set;
		final Function<Application, PlaylistStatus> status;
		/**
		 * Resource ids in the order files, titles, descriptions, track types, which is the order
		 * expand() puts them under its keys.
		 */
		final int[] arrays;

		M(Class<? extends IntentService> cls, String pre, Supplier<Playlist> get, Consumer<Playlist> set,
				Function<Application, PlaylistStatus> status, int... arrays) {
			this.cls = cls;
			this.name = pre;
			this.pre = "com.mivorio.dev628627.app696330." + pre + ".PlaylistManager.";
			this.get = get;
			this.set = set;
			this.status = status;
			this.arrays = arrays;
		}
	}

	private static final M[] MANAGERS = {
			new M(Radio194199_PlaylistManager.class, "Radio194199", Radio194199_PlaylistManager::getCurrentPlaylist,
					Radio194199_PlaylistManager::setCurrentPlaylist, Radio194199_PlaylistManager::readStatus,
					R.array.radio194199_files, R.array.radio194199_titles, R.array.radio194199_descriptions,
					R.array.radio194199_track_types),
			new M(Radio194200_PlaylistManager.class, "Radio194200", Radio194200_PlaylistManager::getPlaylist,
					Radio194200_PlaylistManager::setPlaylist, Radio194200_PlaylistManager::readStatus,
					R.array.radio194200_files, R.array.radio194200_titles, R.array.radio194200_descriptions,
					R.array.radio194200_track_types)};

	/**
	 * Reads extras as name and value pairs. ("FILENAME", "pl.json", "MAX_AGE_MILLISECS", 60000L)
	 * gives a String extra and a long extra. Long and Boolean keep their types, and any other
	 * value is cast to String.
	 */
	private Intent intent(M m, String action, Object... extras) {
		Intent i = new Intent(m.pre + "action." + action);
		for (int k = 0; k < extras.length; k += 2) {
			Object v = extras[k + 1];
			if (v instanceof Long) i.putExtra(X + extras[k], (Long) v);
			else if (v instanceof Boolean) i.putExtra(X + extras[k], (Boolean) v);
			else i.putExtra(X + extras[k], (String) v);
		}
		return i;
	}

	private Intent expand(M m, Object... extras) {
		Intent i = intent(m, "EXPAND", extras);
		String[] keys = {"FILES_RES_ID", "TITLES_RES_ID", "DESCRIPTIONS_RES_ID", "TRACK_TYPES_RES_ID"};
		// The array ids are put as int extras.
		for (int k = 0; k < 4; k++) i.putExtra(X + keys[k], m.arrays[k]);
		return i;
	}

	/** Starts the intents on one service instance, waits for its worker and returns "ACTION STATUS" per broadcast. */
	private String run(M m, Intent... intents) {
		// All intents go to one created instance with start ids 1, 2 and so on. IntentService
		// queues them on its worker in that order, which is what lets CANCEL affect a later LOAD.
		ServiceController<? extends IntentService> c = Robolectric.buildService(m.cls).create();
		for (int k = 0; k < intents.length; k++) c.withIntent(intents[k]).startCommand(0, k + 1);
		// The worker looper is a private field of IntentService, read by reflection. Idling it
		// runs every queued intent before the service is destroyed.
		Looper looper = ReflectionHelpers.getField(c.get(), "mServiceLooper");
		shadowOf(looper).idle();
		c.destroy();
		StringBuilder out = new StringBuilder();
		// The broadcasts are cleared after reading, so the next run sees only its own. A broadcast
		// with no status extra prints as "null".
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent b : sent)
			out.append(b.getAction().replace(m.pre + "broadcast.", "")).append(' ')
					.append(b.getStringExtra(X + "STATUS")).append(';');
		sent.clear();
		return out.toString();
	}

	/**
	 * Flattens a playlist into id/name/type/flags and then url,title,description,trackType for
	 * each item, so whole playlists can be compared as strings.
	 */
	private static String items(Playlist p) {
		StringBuilder s = new StringBuilder(p.id + "/" + p.name + "/" + p.type + "/" + p.flags);
		for (AudioItem i : p.items) s.append('|').append(i.url + "," + i.title + "," + i.description + "," + i.trackType);
		return s.toString();
	}

	private Playlist expandAndSave(M m) {
		Playlist base = new Playlist();
		base.id = "p1";
		base.name = "Stations";
		base.type = "radio";
		base.flags = 3;
		// The playlist set before EXPAND supplies the id, name, type and flags that the expanded
		// playlist keeps, seen in the expected "p1/Stations/radio/3" prefix.
		m.set.accept(base);
		assertEquals("PLAYLIST_EXPANDED null;PLAYLIST_SAVED null;",
				run(m, expand(m, "SAVE_AFTER_EXPANDING", true, "FILENAME", "pl.json")));
		return m.get.get();
	}

	@Test
	public void expandBuildsPlaylistFromArraysAndSavesIt() {
		for (M m : MANAGERS) {
			Playlist p = expandAndSave(m);
			assertEquals(PlaylistStatus.SAVED, m.status.apply(app));
			String h = "http://" + m.name.toLowerCase() + ".example.com:8000/";
			assertEquals("p1/Stations/radio/3|" + h + "live,Live Stream,The main live channel,stream|" + h
					+ "lounge,Lounge Stream,Relaxed music around the clock,stream|sample.wav,Sample Clip,A short bundled audio clip,file",
					items(p));
		}
	}

	@Test
	public void loadReadsSavedFileUnlessStaleMissingOrBad() throws Exception {
		for (M m : MANAGERS) {
			String saved = items(expandAndSave(m));
			// Clearing the current playlist shows that the following LOAD fills it from the file.
			m.set.accept(null);
			assertEquals("PLAYLIST_LOADED null;", run(m, intent(m, "LOAD", "FILENAME", "pl.json")));
			assertEquals(saved, items(m.get.get()));
			assertEquals(PlaylistStatus.FRESH, m.status.apply(app));
			Playlist loaded = m.get.get();

			File f = app.getFileStreamPath("pl.json");
			// A file last modified ten minutes ago is stale under a one-minute MAX_AGE. A time ten
			// minutes in the future is stale even with no max age. In both cases the loaded
			// playlist remains the same object.
			f.setLastModified(System.currentTimeMillis() - 600000);
			assertEquals("PLAYLIST_NOT_LOADED STALE;", run(m, intent(m, "LOAD", "FILENAME", "pl.json",
					"MAX_AGE_MILLISECS", 60000L)));
			f.setLastModified(System.currentTimeMillis() + 600000);
			assertEquals("PLAYLIST_NOT_LOADED STALE;", run(m, intent(m, "LOAD", "FILENAME", "pl.json")));
			assertSame(loaded, m.get.get());

			assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND;", run(m, intent(m, "LOAD", "FILENAME", "none.json")));
			// A LOAD with no FILENAME is reported as ERROR with ERROR_LOADING, not as
			// PLAYLIST_NOT_LOADED.
			assertEquals("ERROR ERROR_LOADING;", run(m, intent(m, "LOAD")));
			try (FileOutputStream out = app.openFileOutput("bad.json", 0)) {
				out.write("not a playlist".getBytes());
			}
			// Unparseable content gives PLAYLIST_NOT_LOADED with ERROR_LOADING and leaves the
			// earlier playlist in place.
			assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING;", run(m, intent(m, "LOAD", "FILENAME", "bad.json")));
			assertSame(loaded, m.get.get());
		}
	}

	@Test
	public void saveAndExpandWithoutPlaylistReportErrors() {
		for (M m : MANAGERS) {
			// With no current playlist, both SAVE and EXPAND fail and the stored status follows
			// the last failure. No file is written, even with SAVE_AFTER_EXPANDING.
			m.set.accept(null);
			assertEquals("ERROR ERROR_SAVING;", run(m, intent(m, "SAVE", "FILENAME", "x.json")));
			assertEquals(PlaylistStatus.ERROR_SAVING, m.status.apply(app));
			assertEquals("ERROR ERROR_EXPANDING;", run(m, expand(m, "SAVE_AFTER_EXPANDING", true, "FILENAME", "x.json")));
			assertEquals(PlaylistStatus.ERROR_EXPANDING, m.status.apply(app));
			assertEquals(false, app.getFileStreamPath("x.json").exists());
		}
	}

	@Test
	public void cancelStopsLaterLoadOnSameService() {
		for (M m : MANAGERS) {
			Playlist before = expandAndSave(m);
			// CANCEL sends no broadcast of its own. The LOAD queued after it reports
			// CANCELLED_LOADING as an ERROR broadcast and leaves the current playlist untouched.
			assertEquals("ERROR CANCELLED_LOADING;", run(m, intent(m, "CANCEL"),
					intent(m, "LOAD", "FILENAME", "pl.json")));
			assertEquals(PlaylistStatus.CANCELLED_LOADING, m.status.apply(app));
			assertSame(before, m.get.get());
		}
	}
}
