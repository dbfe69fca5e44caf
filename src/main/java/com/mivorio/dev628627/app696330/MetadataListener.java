/*
 * A single-method callback, so a lambda can serve as the listener.
 */
package com.mivorio.dev628627.app696330;

/**
 * Receives the result of a MetadataExtractTask on the main thread.
 */
public interface MetadataListener {
	void onMetadataExtracted(MediaMetadata metadata);
}
