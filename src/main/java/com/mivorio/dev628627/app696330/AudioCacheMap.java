/*
 * Keeps one mutable CacheItem per source uri in a HashMap guarded by the object's own lock. The
 * whole map can be written to a Parcel, so it travels in intent extras to AudioCacheSaver and back
 * from AudioCacheLoader, or to a data stream for the cache file. Setters create an item on first
 * use, while getters never add one and return defaults for unknown uris. Status and progress
 * changes go to one optional StatusListener after the lock is released; path and downloaded-flag
 * changes do not.
 */
package com.mivorio.dev628627.app696330;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import com.mivorio.dev628627.app696330.CacheItem.Status;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory audio cache: one CacheItem per source uri. Synchronized because the saver service
 * writes it out on its worker thread.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Relative to the external storage root; getCacheFolder joins the two.
	 */
	private static final String CACHE_FOLDER = "Android/data/com.mivorio.dev628627.app696330/audio";

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Only one listener is kept: setListener replaces it, and null turns notification off.
	 */
	private StatusListener listener;

	public AudioCacheMap() {
		super();
	}

	// Item for the uri, added if missing; callers hold the lock
	private CacheItem obtain(final String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	/**
	 * The field is copied into a local first, so a concurrent setListener(null) between the check
	 * and the call cannot lead to a null call. Callers invoke this after leaving the lock, so a
	 * listener may call back into the map.
	 */
	private void notifyListener(final String fromUri, final Status status) {
		StatusListener current = listener;
		if (current != null) current.onStatusChanged(fromUri, status);
	}

	@Override
	public synchronized CacheItem getItem(final String fromUri) {
		CacheItem item = items.get(fromUri);
		// Returns a fresh default item that is not stored, so changes to it never reach the map.
		return (item != null ? item : CacheItem.empty());
	}

	@Override
	public void setListener(final StatusListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized boolean isCached(final String fromUri) {
		CacheItem item = items.get(fromUri);
		// Needs both the downloaded flag and a non-empty path; a missing item, or a path that
		// arrived as null through a parcel, counts as not cached. The file itself is not checked.
		return item != null && item.downloaded && item.filePath != null && item.filePath.length() > 0;
	}

	@Override
	public synchronized boolean contains(final String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public void setProgress(final String fromUri, final int progress, final Status status) {
		synchronized (this) {
			CacheItem item = obtain(fromUri);
			item.progress = progress;
			item.status = status;
		}
		notifyListener(fromUri, status);
	}

	@Override
	public void setProgress(final String fromUri, final int progress) {
		Status status;
		synchronized (this) {
			CacheItem item = obtain(fromUri);
			item.progress = progress;
			// The stored status is kept and reported again, so listeners still hear every progress
			// step.
			status = item.status;
		}
		notifyListener(fromUri, status);
	}

	@Override
	public void setStatus(final String fromUri, final Status status) {
		synchronized (this) {
			obtain(fromUri).status = status;
		}
		notifyListener(fromUri, status);
	}

	@Override
	public synchronized void setFilePath(final String fromUri, final String filePath) {
		// Path and downloaded flag change without notifying the listener.
		obtain(fromUri).filePath = filePath;
	}

	@Override
	public synchronized void setDownloaded(final String fromUri, final boolean downloaded) {
		obtain(fromUri).downloaded = downloaded;
	}

	@Override
	public synchronized Status getStatus(final String fromUri) {
		CacheItem item = items.get(fromUri);
		return (item != null ? item.status : Status.NONE);
	}

	@Override
	public synchronized String getFilePath(final String fromUri) {
		CacheItem item = items.get(fromUri);
		// An unknown uri gives "", but a stored path can be null after a parcel transfer.
		return (item != null ? item.filePath : "");
	}

	@Override
	public String getTempPath(final String fromUri) {
		String path = getFilePath(fromUri);
		// Falls back to a generated path when none is stored. The result equals the temp file
		// HttpDownloader.saveToFile writes when it is given that same path.
		if (path == null || path.length() == 0) path = generatePath(fromUri);
		return path + HttpDownloader.TEMP_SUFFIX;
	}

	@Override
	public String generatePath(final String fromUri) {
		// Hash prefix keeps uris that end in the same file name apart
		String name = Integer.toHexString(fromUri.hashCode()) + "_" + URLUtil.guessFileName(fromUri, null, null);
		// Example: a uri whose guessed file name is ep1.mp3 becomes <hex of its hashCode>_ep1.mp3
		// inside the cache folder, and the same uri always yields the same path.
		return new File(getCacheFolder(), name).getAbsolutePath();
	}

	@Override
	public String getCacheFolder() {
		// Resolved on every call, so it follows the current external storage root.
		return new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER).getAbsolutePath();
	}

	// ****************************************************************************************
	// Storage: the same fields in the same order for parcels and for cache files

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(final Parcel dest, final int flags) {
		// The count comes first, then five fields per item, and createFromParcel must read them in
		// exactly this order. Holding the lock stops setters from changing the HashMap during the
		// iteration.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.filePath);
			dest.writeString(item.status.name());
			dest.writeInt(item.progress);
			dest.writeInt(item.downloaded ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			// A count of zero or less yields an empty map. A repeated uri reuses its item, so the
			// later fields win.
			for (int count = source.readInt(); count > 0; count--) {
				CacheItem item = map.obtain(source.readString());
				item.filePath = source.readString();
				item.status = Status.valueOf(source.readString());
				item.progress = source.readInt();
				item.downloaded = source.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};

	/**
	 * Writes every item to a cache file (read back by readFrom)
	 */
	synchronized void writeTo(final DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			// writeUTF cannot take null, so a null path is stored as "".
			out.writeUTF(item.filePath != null ? item.filePath : "");
			out.writeUTF(item.status.name());
			out.writeInt(item.progress);
			out.writeBoolean(item.downloaded);
		}
	}

	/**
	 * Reads a cache file written by writeTo
	 */
	static AudioCacheMap readFrom(final DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// Same layout as writeTo. Truncated input throws EOFException, which is an IOException,
		// from the read that runs out.
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = map.obtain(in.readUTF());
			item.filePath = in.readUTF();
			try {
				item.status = Status.valueOf(in.readUTF());
			} catch (IllegalArgumentException e) {
				// Wrapped so that AudioCacheLoader's IOException handler turns a bad status into
				// an ERROR broadcast.
				throw new IOException("Unknown status in cache file", e);
			}
			item.progress = in.readInt();
			item.downloaded = in.readBoolean();
		}
		return map;
	}
}
