/*
 * Callback interface reporting a cached uri and its new status.
 */
package com.mivorio.dev628627.app696330;

/**
 * Told whenever the status or progress of a cached uri is set.
 */
public interface StatusListener {
	void onStatusChanged(String fromUri, CacheItem.Status status);
}
