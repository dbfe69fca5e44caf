/*
 * Downloads one file per queued request on the IntentService worker thread and reports each stage
 * through broadcasts with the default category: started, progress, downloaded, error or cancelled.
 * onHandleIntent reads the extras and hands them to downloadFile, which resolves the target file,
 * holds a Wi-Fi lock and streams the response through HttpDownloader, feeding byte counts to a
 * ProgressReporter. A cancel request arrives through onStartCommand on the main thread and sets
 * the volatile cancelled flags shared with the worker, so the running transfer can see it through
 * the reporter's return value.
 */
package com.mivorio.dev628627.app696330;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	public static final String
			ACTION_CANCEL = "com.mivorio.dev628627.app696330.FileDownloader.action.CANCEL";

	public static final String
			EXTRA_ACCEPT_HEADER = "com.mivorio.dev628627.app696330.extra.ACCEPT_HEADER",
			EXTRA_AUTOPLAY = "com.mivorio.dev628627.app696330.extra.AUTOPLAY",
			EXTRA_ERROR_MESSAGE = "com.mivorio.dev628627.app696330.extra.ERROR_MESSAGE",
			EXTRA_FROM_URI = "com.mivorio.dev628627.app696330.extra.FROM_URI",
			EXTRA_OVERWRITE = "com.mivorio.dev628627.app696330.extra.OVERWRITE",
			EXTRA_PROGRESS_BYTES = "com.mivorio.dev628627.app696330.extra.PROGRESS_BYTES",
			EXTRA_TO_PATH = "com.mivorio.dev628627.app696330.extra.TO_PATH",
			EXTRA_TOTAL_BYTES = "com.mivorio.dev628627.app696330.extra.TOTAL_BYTES",
			EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev628627.app696330.extra.UNACCEPTABLE_MIME_TYPES";

	public static final String
			ACTION_CANCELLED = "com.mivorio.dev628627.app696330.FileDownloader.broadcast.CANCELLED",
			ACTION_DOWNLOADED = "com.mivorio.dev628627.app696330.FileDownloader.broadcast.DOWNLOADED",
			ACTION_ERROR = "com.mivorio.dev628627.app696330.FileDownloader.broadcast.ERROR",
			ACTION_PROGRESS = "com.mivorio.dev628627.app696330.FileDownloader.broadcast.PROGRESS",
			ACTION_STARTED = "com.mivorio.dev628627.app696330.FileDownloader.broadcast.DOWNLOADING";

	ProgressReporter progressReporter;
	/**
	 * Written on the main thread by onStartCommand and onDestroy and read on the worker thread,
	 * hence volatile; nothing in this class sets it back to false.
	 */
	private volatile boolean cancelled;
	/**
	 * URI of the request now being handled; a cancel request must name this URI to stop that
	 * download.
	 */
	private volatile String sourceUri;


	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the saved file, or the existing file when overwrite is off. Returns null when an
	 * argument is missing or on an I/O failure, and an error broadcast has been sent in the
	 * failure case. An IllegalArgumentException for a target with no name is not caught here.
	 */
	private File downloadFile(String fromURI, String toPath, String acceptHeader,
							  Collection<String> unacceptableContentTypes, boolean overwrite) {
		if (fromURI == null || toPath == null)
			return null;

		File destFile = new File(toPath);
		// A directory target gets a file name derived from the URI, e.g. a URI ending in /song.mp3
		// gives dir/song.mp3.
		if (destFile.isDirectory()) {
			String fileName = URLUtil.guessFileName(fromURI, null, null);
			if (fileName == null)
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			else
				destFile = new File(destFile, fileName);
		}

		// Skipping an existing file still counts as success, so onHandleIntent broadcasts
		// DOWNLOADED for it.
		if (!overwrite && destFile.exists())
			return destFile;

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(
				WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

		try {
			if (wifiLock != null) {
				// The lock is not reference counted, so the single release in finally frees it
				// however often acquire ran. A failed acquire is only logged, and the download
				// goes on without the lock.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			String toFile = destFile.getAbsolutePath();
			Intent intent = new Intent();
			intent.setAction(ACTION_STARTED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FROM_URI, fromURI);
			intent.putExtra(EXTRA_TO_PATH, toFile);
			sendBroadcast(intent);
			// A new reporter per download starts its byte total at zero; onStartCommand and
			// onDestroy mark this instance cancelled.
			progressReporter = new ProgressReporter(fromURI);
			if (fromURI == null)
				throw new IllegalArgumentException("spec cannot be null");
			HttpURLConnection connection = HttpDownloader.connect(fromURI, acceptHeader, null,
					30 * 1000 /* 30 seconds */,
					60 * 1000 /* 60 seconds */);
			if (connection != null) {
				// Throwing here rejects the response before anything is saved; the catch below
				// turns it into an error broadcast.
				if (unacceptableContentTypes != null
						&& HttpDownloader.isUnacceptableContentType(connection, unacceptableContentTypes))
					throw new FileNotFoundException("Unacceptable content-type.");
				HttpDownloader.saveToFile(connection, destFile, progressReporter);
			}
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromURI, e.getMessage());
			destFile = null;
		} finally {
			// isHeld keeps release from running on a lock that was never acquired.
			if (wifiLock != null && wifiLock.isHeld())
				wifiLock.release();
		}
		return destFile;
	}

	private void broadcastCancelled(String fromURI) {
		Intent intent = new Intent();
		intent.setAction(FileDownloader.ACTION_CANCELLED);
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromURI);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String fromURI, String message) {
		Intent intent = new Intent();
		intent.setAction(FileDownloader.ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromURI);
		intent.putExtra(FileDownloader.EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		if (progressReporter != null)
			progressReporter.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was handled in onStartCommand and is not a download request.
		if (ACTION_CANCEL.equals(intent.getAction()))
			return;
		// Kept in the field so onStartCommand can compare a cancel request's URI with it.
		sourceUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH),
			acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		if (sourceUri == null || toPath == null) {
			broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
			return;
		}

		File result = downloadFile(sourceUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		// The cancel check comes first, so a download stopped part way is reported as cancelled
		// rather than downloaded.
		if (cancelled) {
			broadcastCancelled(sourceUri);
		} else if (result != null) {
			boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			String fromURI = sourceUri,
				toFile = result.getAbsolutePath();
			Intent i = new Intent();
			i.setAction(FileDownloader.ACTION_DOWNLOADED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra(FileDownloader.EXTRA_FROM_URI, fromURI);
			i.putExtra(FileDownloader.EXTRA_TO_PATH, toFile);
			i.putExtra(FileDownloader.EXTRA_AUTOPLAY, autoPlay);
			sendBroadcast(i);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread while onHandleIntent may still be busy, which is why cancel is
		// handled here and not queued. A null URI extra cancels whatever is running; otherwise the
		// URI must be non-empty and equal the current one, so an empty string cancels nothing.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL)) {
				String fromURI = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromURI == null ||
					(fromURI.length() > 0 && fromURI.equals(sourceUri))) {
					cancelled = true;
					if (progressReporter != null)
						progressReporter.cancelled = true;
					broadcastCancelled(sourceUri);
					stopSelf();
				}
			}
		}
		// The cancel intent is still passed on and queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	private final class ProgressReporter implements HttpDownloader.ProgressListener {

		volatile boolean cancelled;
		private String fromUri;
		private long totalBytes;

		ProgressReporter(String fromUri) {
			this.fromUri = fromUri;
		}

		@Override
		public final void addBytes(long contentLength) {
			// Adds up the lengths it is given, e.g. 100 then 50 gives a total of 150 in later
			// progress broadcasts.
			totalBytes += contentLength;
		}

		@Override
		public final boolean reportProgress(long bytesReceived) {
			if (!cancelled) {
				Intent intent = new Intent();
				intent.setAction(ACTION_PROGRESS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FROM_URI, fromUri);
				intent.putExtra(EXTRA_PROGRESS_BYTES, bytesReceived);
				intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
				sendBroadcast(intent);
			}
			// True once cancelled; from that point no further progress broadcast is sent.
			return cancelled;
		}
	}
}
