/*
 * Fetches a stream server's status page and reports the parsed result once. start runs run on a
 * new thread, which downloads the page with fetch, cuts out the body text with body and splits it
 * with parse. It then posts a single result to the main thread: onTrackInfoLoaded with a
 * TrackInfo, or onTrackInfoError with the page (or null) and a negative reason. body and parse are
 * static and do no I/O, so they can be called on their own.
 */
package com.mivorio.dev628627.app696330;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads the Shoutcast v1 status page "/7.html" of the stream's server on a background thread. Its body is
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle",
 * where the song title comes last and may itself contain commas. The callback runs on the main
 * thread.
 */
public final class TrackInfoLoader implements Runnable {

	public interface TrackInfoCallback {
		void onTrackInfoLoaded(TrackInfo trackInfo);

		/**
		 * reason is ERROR_NO_BODY or ERROR_BAD_FIELDS when the page came back but could not be
		 * parsed (html is the page), ERROR_NETWORK when it could not be fetched (html is null).
		 */
		void onTrackInfoError(String html, int reason);
	}

	/**
	 * Reasons are negative; run uses 0 internally for success, and that value never reaches the
	 * callback.
	 */
	static final int ERROR_NO_BODY = -1;
	static final int ERROR_NETWORK = -2;
	static final int ERROR_BAD_FIELDS = -3;

	/**
	 * Applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	private final String streamUrl;
	private final TrackInfoCallback callback;
	/**
	 * Bound to the main looper at construction, so callbacks reach the main thread whichever
	 * thread creates the loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TrackInfoLoader(String streamUrl, TrackInfoCallback callback) {
		this.streamUrl = streamUrl;
		this.callback = callback;
	}

	public void start() {
		// Each call starts another thread and another fetch.
		new Thread(this, "TrackInfoLoader").start();
	}

	@Override
	public void run() {
		// Stays null when fetch throws, which is why ERROR_NETWORK comes with a null page.
		String html = null;
		int reason;
		TrackInfo info = null;
		try {
			html = fetch(statusPageUrl(streamUrl));
			String body = body(html);
			if (body == null) {
				reason = ERROR_NO_BODY;
			} else {
				info = parse(body);
				// A parsed TrackInfo always goes to onTrackInfoLoaded below; reason only matters
				// when info is null.
				reason = info != null ? 0 : ERROR_BAD_FIELDS;
			}
		} catch (IOException e) {
			e.printStackTrace();
			reason = ERROR_NETWORK;
		}
		// Final copies so the posted Runnable can capture them.
		final TrackInfo result = info;
		final String page = html;
		final int error = reason;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					callback.onTrackInfoLoaded(result);
				} else {
					callback.onTrackInfoError(page, error);
				}
			}
		});
	}

	/** The status page sits at the server's root, whatever the stream's path. */
	static URL statusPageUrl(String streamUrl) throws IOException {
		return new URL(new URL(streamUrl), "/7.html");
	}

	private static String fetch(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		// Shoutcast v1 serves the status page only to browsers; other agents get the stream.
		conn.setRequestProperty("User-Agent", "Mozilla/5.0");
		try {
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// Reads to end of stream; the read timeout ends a stalled server with an
				// IOException.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// The whole body is decoded as UTF-8.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Disconnects even when opening or reading the stream throws.
			conn.disconnect();
		}
	}

	/** The text between the body tags, or null when the page has none. */
	static String body(String html) {
		if (html == null) {
			return null;
		}
		// The tags are found in a lowercase copy so "<BODY>" also matches, and the text is then
		// cut from the original to keep its case.
		String lower = html.toLowerCase(Locale.US);
		int open = lower.indexOf("<body");
		int start = open < 0 ? -1 : lower.indexOf('>', open);
		int end = start < 0 ? -1 : lower.indexOf("</body>", start);
		// For "<html><BODY>3,1,5,100,2,128,Song</body></html>" this gives "3,1,5,100,2,128,Song";
		// a missing "<body", closing '>' or "</body>" gives null.
		return end < 0 ? null : html.substring(start + 1, end).trim();
	}

	/** Parses the comma separated body, or gives null when fields are missing or not numbers. */
	static TrackInfo parse(String body) {
		// The limit of 7 leaves every later comma in the title: "1,1,9,50,3,128,A, B" gives f[6] =
		// "A, B".
		String[] f = body.split(",", 7);
		// Fewer than six commas means a missing field.
		if (f.length < 7) {
			return null;
		}
		try {
			// Each number is trimmed before parsing, so spaces around commas are accepted.
			return new TrackInfo(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
					Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()),
					Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()), f[6].trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
