/*
 * The contract AudioCacheMap fulfils: each uri maps to one CacheItem, read whole or field by
 * field, plus path helpers that place downloads in the cache folder.
 */
package com.mivorio.dev628627.app696330;

import com.mivorio.dev628627.app696330.CacheItem.Status;

/**
 * Lookup and update of cached audio files, keyed by source uri.
 */
public interface AudioCacheStore {
	CacheItem getItem(String fromUri);

	void setListener(StatusListener listener);

	boolean isCached(String fromUri);

	boolean contains(String fromUri);

	/**
	 * Sets progress and status together, unlike the two-argument form, which keeps the current
	 * status.
	 */
	void setProgress(String fromUri, int progress, Status status);

	void setProgress(String fromUri, int progress);

	void setStatus(String fromUri, Status status);

	void setFilePath(String fromUri, String filePath);

	void setDownloaded(String fromUri, boolean downloaded);

	Status getStatus(String fromUri);

	String getFilePath(String fromUri);

	/** Path a download is written to until it is complete */
	String getTempPath(String fromUri);

	/** New path in the cache folder for the uri */
	String generatePath(String fromUri);

	String getCacheFolder();
}
