/*
 * Renaming a constant makes values saved under the old name unreadable.
 */
package com.mivorio.dev628627.app696330;

/**
 * How an episode is played by default; stored by name under DEFAULT_PLAY_MODE.
 */
public enum PlayMode {
	STREAM, DOWNLOAD
}
