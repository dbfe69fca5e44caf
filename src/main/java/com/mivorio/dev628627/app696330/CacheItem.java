/*
 * A mutable per-uri record that AudioCacheMap edits under its lock. A new item has an empty path,
 * NONE status, zero progress and is not downloaded.
 */
package com.mivorio.dev628627.app696330;

/**
 * State of one source uri in the audio cache.
 */
public class CacheItem {
	public enum Status {
		NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR
	}

	String filePath = "";
	Status status = Status.NONE;
	int progress;
	boolean downloaded;

	/**
	 * @return a new item for a uri that is not in the cache
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}

}
