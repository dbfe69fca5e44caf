/*
 * A two-step download: connect sends a GET and accepts only 2xx responses, the caller may then
 * check the content type, and saveToFile streams the body to disk and always disconnects. Progress
 * and cancellation go through one ProgressListener, called on the downloading thread.
 * AudioCacheMap.getTempPath uses the same temp suffix, so both agree on where a partial download
 * lives.
 */
package com.mivorio.dev628627.app696330;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * Plain HttpURLConnection helpers for FileDownloader.
 */
public final class HttpDownloader {
	/** Appended to the destination path while a download is incomplete */
	static final String TEMP_SUFFIX = ".part";

	public interface ProgressListener {
		/** Called once with the content length, when the server sends one */
		void addBytes(long contentLength);

		/** Called as bytes arrive; returning true cancels the download */
		boolean reportProgress(long bytesReceived);
	}

	private HttpDownloader() {
	}

	/**
	 * Opens a GET connection and checks the response.
	 *
	 * @param userAgent User-Agent header, or null for the default
	 * @return the connected connection with a 2xx response
	 * @throws IOException on network failure, a non-http uri or a non-2xx response
	 */
	public static HttpURLConnection connect(final String uri, final String acceptHeader, final String userAgent,
											final int connectTimeoutMs, final int readTimeoutMs) throws IOException {
		URLConnection urlConnection = new URL(uri).openConnection();
		// An https uri passes because its connection subclasses HttpURLConnection; file: and other
		// schemes are refused.
		if (!(urlConnection instanceof HttpURLConnection))
			throw new IOException("Not an http uri: " + uri);
		HttpURLConnection connection = (HttpURLConnection) urlConnection;
		connection.setConnectTimeout(connectTimeoutMs);
		connection.setReadTimeout(readTimeoutMs);
		if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
		if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);

		// getResponseCode sends the request. On a non-2xx code the connection is dropped before
		// throwing, so the caller never holds one to clean up. Example: 404 Not Found gives "HTTP
		// 404 Not Found: " followed by the uri.
		int code = connection.getResponseCode();
		if (code < 200 || code >= 300) {
			String message = connection.getResponseMessage();
			connection.disconnect();
			throw new IOException("HTTP " + code + (message != null ? " " + message : "") + ": " + uri);
		}
		return connection;
	}

	/**
	 * @return true when the response media type (without parameters such as charset) is one of types
	 */
	public static boolean isUnacceptableContentType(final HttpURLConnection connection, final Collection<String> types) {
		String contentType = connection.getContentType();
		if (contentType == null) return false;
		int semicolon = contentType.indexOf(';');
		// Example: "audio/mpeg; charset=x" is compared as "audio/mpeg", ignoring case. A missing
		// header never counts as unacceptable.
		String mediaType = (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim();
		for (String type : types) {
			if (mediaType.equalsIgnoreCase(type)) return true;
		}
		return false;
	}

	/**
	 * Streams the response body into file. The body goes to file + TEMP_SUFFIX first and is renamed
	 * to file only when complete; on cancel or error the partial file is deleted and file is untouched.
	 */
	public static void saveToFile(final HttpURLConnection connection, final File file, final ProgressListener listener)
			throws IOException {
		File tempFile = new File(file.getPath() + TEMP_SUFFIX);
		// The absolute form gives a parent directory even for a bare relative name.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();

		InputStream in = null;
		OutputStream out = null;
		boolean complete = false;
		try {
			long contentLength = connection.getContentLength();
			// getContentLength returns -1 when the server sends no length, so addBytes is skipped
			// in that case.
			if (contentLength >= 0) listener.addBytes(contentLength);

			in = connection.getInputStream();
			out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[16 * 1024];
			long received = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				received += count;
				// This return skips the rename and leaves complete false, so finally removes the
				// partial temp file.
				if (listener.reportProgress(received)) return; // cancelled
			}
			// Closed before the rename so all bytes are flushed; setting it to null stops finally
			// from closing it twice.
			out.close();
			out = null;
			// renameTo may refuse to replace an existing file on some systems
			if (!tempFile.renameTo(file) && !(file.delete() && tempFile.renameTo(file)))
				throw new IOException("Unable to move download to " + file);
			// Only from here on is the download kept. Every earlier exit, including a failed
			// second rename after the old file was deleted, drops the temp file in finally.
			complete = true;
		} finally {
			close(out);
			close(in);
			connection.disconnect();
			if (!complete) tempFile.delete();
		}
	}

	/**
	 * Close errors are swallowed so the cleanup in finally cannot hide an exception already in
	 * flight.
	 */
	private static void close(final Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
