/*
 * Holds a playlist's header fields and AudioItems and converts them to and from a single JSON
 * object. Two nested helpers produce Playlists: PlaylistLoader reads or writes the JSON file, and
 * PlaylistExpander assembles items from parallel arrays. Both track a PENDING, RUNNING, FINISHED
 * or CANCELLED mode that another thread may set to CANCELLED. Cancel is sticky in both, so later
 * steps never overwrite it.
 */
package com.mivorio.dev628627.app696330;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of AudioItems. PlaylistLoader reads and writes it as a JSON file in the app's
 * private files; PlaylistExpander builds it from parallel string arrays.
 */
public class Playlist {

	public String id;
	public String name;
	public String baseUrl;
	public String type;
	public String folderName;
	public boolean shuffle;
	public int flags;
	/**
	 * The reference is final, but the list itself is mutable and is filled in place by fromJson
	 * and build.
	 */
	public final List<AudioItem> items = new ArrayList<AudioItem>();

	public Playlist() {
	}

	private JSONObject toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (AudioItem item : items) {
			// Nulls go through orNull because org.json drops a key put with a null value;
			// JSONObject.NULL keeps the key present.
			array.put(new JSONObject().put("title", orNull(item.title))
					.put("description", orNull(item.description)).put("url", orNull(item.url))
					.put("trackType", orNull(item.trackType)));
		}
		return new JSONObject().put("id", orNull(id)).put("name", orNull(name))
				.put("baseUrl", orNull(baseUrl)).put("type", orNull(type))
				.put("folderName", orNull(folderName)).put("shuffle", shuffle).put("flags", flags)
				.put("items", array);
	}

	/** Throws JSONException when items, shuffle or flags is missing or of the wrong type. */
	private static Playlist fromJson(JSONObject json) throws JSONException {
		Playlist playlist = new Playlist();
		// string() maps both a JSON null and a missing key back to null, so optional text fields
		// round-trip.
		playlist.id = string(json, "id");
		playlist.name = string(json, "name");
		playlist.baseUrl = string(json, "baseUrl");
		playlist.type = string(json, "type");
		playlist.folderName = string(json, "folderName");
		playlist.shuffle = json.getBoolean("shuffle");
		playlist.flags = json.getInt("flags");
		JSONArray array = json.getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			playlist.items.add(new AudioItem(string(item, "title"), string(item, "description"),
					string(item, "url"), string(item, "trackType")));
		}
		return playlist;
	}

	private static Object orNull(String value) {
		return value == null ? JSONObject.NULL : value;
	}

	private static String string(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? null : json.getString(key);
	}

	/**
	 * Loads a playlist file (no-arg constructor) or saves one (Playlist constructor). mode is
	 * written from other threads to cancel; a CANCELLED mode is never replaced.
	 */
	public static class PlaylistLoader {

		public enum LoadMode {PENDING, RUNNING, FINISHED, CANCELLED}

		/**
		 * volatile, so a cancel written on another thread is seen by the next check in load or
		 * save.
		 */
		public volatile LoadMode mode = LoadMode.PENDING;
		/** Modification time of the file read by load, in milliseconds. */
		public long lastModified;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		private void advance(LoadMode next) {
			if (mode != LoadMode.CANCELLED)
				mode = next;
		}

		/**
		 * Reads filename from the app's private files; a missing file throws
		 * FileNotFoundException. A file that is not a playlist ends FINISHED with no playlist;
		 * a good one leaves the mode RUNNING, ready for build.
		 */
		public void load(Context context, String filename) throws IOException {
			// A loader cancelled before it starts reads nothing and leaves lastModified and
			// playlist as they were.
			if (mode == LoadMode.CANCELLED)
				return;
			advance(LoadMode.RUNNING);
			String text;
			InputStream in = context.openFileInput(filename);
			try {
				// Read while the stream is open; File.lastModified gives 0 when the time cannot be
				// read.
				lastModified = context.getFileStreamPath(filename).lastModified();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				// The whole file is read into memory before decoding, so a multi-byte UTF-8
				// character split across chunks still decodes correctly.
				for (int n; (n = in.read(chunk)) != -1; )
					buffer.write(chunk, 0, n);
				text = buffer.toString("UTF-8");
			} finally {
				in.close();
			}
			// A cancel that arrived during the read stops here, before the current playlist is
			// replaced.
			if (mode == LoadMode.CANCELLED)
				return;
			try {
				playlist = fromJson(new JSONObject(text));
			} catch (JSONException e) {
				playlist = null;
				advance(LoadMode.FINISHED);
			}
		}

		public Playlist build(Context context) {
			// Null after a failed parse. Before any load, this is the playlist given to the
			// constructor, or null.
			return playlist;
		}

		/** Writes the playlist to filename in the app's private files, replacing it. */
		public void save(Context context, String filename) throws IOException {
			// There is no early return on CANCELLED: the file is still written, and only the mode
			// stays CANCELLED.
			advance(LoadMode.RUNNING);
			byte[] data;
			try {
				// Serialized before the file is opened, so a JSON failure leaves the existing file
				// untouched.
				data = playlist.toJson().toString().getBytes("UTF-8");
			} catch (JSONException e) {
				throw new IOException(e.toString());
			}
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// Reached only after a successful close, so a write failure leaves the mode RUNNING.
			advance(LoadMode.FINISHED);
		}

		public boolean isPending() {
			return mode == LoadMode.PENDING;
		}

		public boolean isRunning() {
			return mode == LoadMode.RUNNING;
		}

		public boolean isFinished() {
			return mode == LoadMode.FINISHED;
		}

		public boolean isCancelled() {
			return mode == LoadMode.CANCELLED;
		}
	}

	/**
	 * Builds a playlist with one AudioItem per base name. cancel() may be called from another
	 * thread and stops expand between items.
	 */
	public static class PlaylistExpander {

		public String baseUrl;
		public String type;
		public String folderName;
		public boolean shuffle;
		public int flags;
		private final String id;
		private final String name;
		private final List<AudioItem> items = new ArrayList<AudioItem>();
		/**
		 * Uses PlaylistLoader's modes; volatile, so a cancel from another thread is seen by the
		 * loop.
		 */
		private volatile PlaylistLoader.LoadMode mode = PlaylistLoader.LoadMode.PENDING;

		public PlaylistExpander(String id, String name) {
			this.id = id;
			this.name = name;
		}

		private void advance(PlaylistLoader.LoadMode next) {
			if (mode != PlaylistLoader.LoadMode.CANCELLED)
				mode = next;
		}

		/**
		 * url is baseUrl + base name (the base name alone when baseUrl is null); title,
		 * description and track type come from the same index, "" where an array is shorter.
		 */
		public PlaylistExpander expand(String[] baseNames, String[] titles, String[] descriptions,
				String[] trackTypes) {
			advance(PlaylistLoader.LoadMode.RUNNING);
			// Cancel is checked before each item, so items already added stay and the rest are
			// skipped.
			for (int i = 0; i < baseNames.length && !isCancelled(); i++) {
				// Example: baseUrl "x/" with baseNames {"a.mp3", "b.mp3"} and titles {"A"} gives
				// urls x/a.mp3 and x/b.mp3, with titles A and "".
				String url = baseUrl == null ? baseNames[i] : baseUrl + baseNames[i];
				items.add(new AudioItem(at(titles, i), at(descriptions, i), url, at(trackTypes, i)));
			}
			// After a cancel the mode stays CANCELLED. Repeated expand calls add to the items
			// already collected rather than replacing them.
			advance(PlaylistLoader.LoadMode.FINISHED);
			return this;
		}

		private static String at(String[] array, int i) {
			return i < array.length ? array[i] : "";
		}

		/**
		 * Copies the current field values and item list into a new Playlist, but the AudioItem
		 * objects are shared. Set baseUrl before expand and the other public fields before build.
		 */
		public Playlist build() {
			Playlist playlist = new Playlist();
			playlist.id = id;
			playlist.name = name;
			playlist.baseUrl = baseUrl;
			playlist.type = type;
			playlist.folderName = folderName;
			playlist.shuffle = shuffle;
			playlist.flags = flags;
			playlist.items.addAll(items);
			return playlist;
		}

		public void cancel() {
			// Written directly rather than through advance, so it overrides any state.
			mode = PlaylistLoader.LoadMode.CANCELLED;
		}

		public boolean isPending() {
			return mode == PlaylistLoader.LoadMode.PENDING;
		}

		public boolean isRunning() {
			return mode == PlaylistLoader.LoadMode.RUNNING;
		}

		public boolean isFinished() {
			return mode == PlaylistLoader.LoadMode.FINISHED;
		}

		public boolean isCancelled() {
			return mode == PlaylistLoader.LoadMode.CANCELLED;
		}
	}
}
