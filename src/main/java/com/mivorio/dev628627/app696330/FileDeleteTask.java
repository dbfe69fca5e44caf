/*
 * Tries every path even after a failure and reports one combined result. A missing file counts as
 * a failure, and an empty path list gives true.
 */
package com.mivorio.dev628627.app696330;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given paths in the background and reports on the main thread whether all were deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	public interface DeleteCallback {
		void onDeleteFinished(boolean success);
	}

	private final DeleteCallback callback;

	public FileDeleteTask(final DeleteCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(final String... paths) {
		boolean success = true;
		for (String path : paths) {
			if (!new File(path).delete()) success = false;
		}
		return success;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		// Runs on the main thread, and callback must not be null.
		callback.onDeleteFinished(success);
	}
}
