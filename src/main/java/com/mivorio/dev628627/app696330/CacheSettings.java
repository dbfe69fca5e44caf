/*
 * One static check, read fresh on each call, because storage can be mounted or removed while the
 * app runs.
 */
package com.mivorio.dev628627.app696330;

import android.os.Environment;

public final class CacheSettings {
	private CacheSettings() {
	}

	/**
	 * @return true when external storage is mounted read/write, so the cache folder can be used
	 */
	public static boolean isCachingEnabled() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
