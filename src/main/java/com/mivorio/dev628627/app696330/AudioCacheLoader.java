/*
 * Runs on the IntentService worker thread, one request at a time: it takes the file name from the
 * intent, decodes that file with AudioCacheMap.readFrom and answers with a broadcast. The reply
 * always carries the requested file name, so receivers can tell which load finished, and on
 * success it also carries the decoded map as a parcelable extra.
 */
package com.mivorio.dev628627.app696330;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the private file FILENAME written by AudioCacheSaver, then broadcasts LOADED with the
 * AUDIO_CACHE map, or ERROR when the file is missing or unreadable.
 */
public class AudioCacheLoader extends IntentService {
	public static final String
			ACTION_LOADED = "com.mivorio.dev628627.app696330.AudioCacheLoader.broadcast.LOADED",
			ACTION_ERROR = "com.mivorio.dev628627.app696330.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
		AudioCacheMap cache = null;
		// A null or empty name skips the read and leaves cache null, so the reply is ERROR.
		if (fileName != null && fileName.length() > 0) {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
				try {
					cache = AudioCacheMap.readFrom(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// Missing (FileNotFoundException) or truncated/corrupt file
				e.printStackTrace();
			}
		}

		Intent result = new Intent();
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(AudioCacheSaver.EXTRA_FILENAME, fileName);
		if (cache != null) {
			result.setAction(ACTION_LOADED);
			result.putExtra(AudioCacheSaver.EXTRA_AUDIO_CACHE, cache);
		} else {
			result.setAction(ACTION_ERROR);
		}
		sendBroadcast(result);
	}
}
