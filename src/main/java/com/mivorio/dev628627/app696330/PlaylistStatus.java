/*
 * Names the states a playlist manager's job can be in, from loading through expanding to saving.
 */
package com.mivorio.dev628627.app696330;

/**
 * Status of the playlist managers' jobs, persisted by name in SharedPreferences.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
