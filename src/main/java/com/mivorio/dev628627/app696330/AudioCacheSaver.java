/*
 * Runs on the IntentService worker thread and needs both a non-empty file name and an
 * AudioCacheMap extra. It writes the map with writeTo into the app's private storage and replies
 * with a broadcast that carries the file name. Any missing input or IOException gives ERROR.
 */
package com.mivorio.dev628627.app696330;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the private file FILENAME, then broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	public static final String
			EXTRA_AUDIO_CACHE = "com.mivorio.dev628627.app696330.extra.AUDIO_CACHE",
			EXTRA_FILENAME = "com.mivorio.dev628627.app696330.extra.FILENAME";

	public static final String
			ACTION_SAVED = "com.mivorio.dev628627.app696330.AudioCacheSaver.broadcast.SAVED",
			ACTION_ERROR = "com.mivorio.dev628627.app696330.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		boolean saved = false;
		if (fileName != null && fileName.length() > 0 && cache != null) {
			try {
				// MODE_PRIVATE replaces any earlier file of that name.
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
				try {
					cache.writeTo(out);
				} finally {
					out.close();
				}
				// Set only after close returns, because close flushes the buffered bytes and can
				// still fail.
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent result = new Intent();
		result.setAction(saved ? ACTION_SAVED : ACTION_ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(result);
	}
}
