/*
 * Robolectric tests of AudioCacheService and FileDownloader against a local HTTP server. The
 * server serves a seeded 50000-byte body, or an HTML page, a 404 or a body held back by a latch,
 * depending on the path. Tests send actions through the service controller and run each started
 * IntentService by hand with runNext. Results are read from the recorded broadcasts: statuses
 * gives one uri's STATUS_CHANGE sequence, and waitFor polls for results produced on background
 * threads.
 */
package com.mivorio.dev628627.app696330;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mivorio.dev628627.app696330.CacheItem.Status;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * P is the package prefix; B and F prefix the broadcasts of AudioCache and FileDownloader, and
	 * X prefixes every extra key.
	 */
	private static final String P = "com.mivorio.dev628627.app696330.", B = P + "AudioCache.broadcast.",
			F = P + "FileDownloader.broadcast.", X = P + "extra.";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Random(1) makes the content repeatable; a test later refills it from Random(2) to tell an
	 * overwrite from the old file.
	 */
	private final byte[] body = new byte[50000];
	/**
	 * Counts every request, so a test can prove that an answer came from the cache and not the
	 * network.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Holds a "slow" response after its first bytes; tearDown releases it so server threads do not
	 * stay blocked.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);
	private HttpServer server;
	private ServiceController<AudioCacheService> ctl;
	private AudioCacheService svc;

	@Before
	public void setUp() throws Exception {
		new Random(1).nextBytes(body);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			String p = ex.getRequestURI().getPath();
			// Paths containing "html" get a small page typed text/html; all others get the body
			// typed audio/mpeg, chosen by comparing array identity.
			byte[] b = p.contains("html") ? "<html></html>".getBytes() : body;
			// For example "/slow.mp3" writes 100 bytes and waits on the gate, while "/404.mp3"
			// answers 404 with no body.
			int n = p.contains("slow") ? 100 : 0, code = p.contains("404") ? 404 : 200;
			ex.getResponseHeaders().add("Content-Type", b != body ? "text/html; charset=UTF-8" : "audio/mpeg");
			// A length of -1 declares an empty body; otherwise the full length is declared up
			// front, so a client can report total bytes.
			ex.sendResponseHeaders(code, code == 404 ? -1 : b.length);
			try (OutputStream out = ex.getResponseBody()) {
				if (code == 404) return;
				out.write(b, 0, n);
				out.flush();
				if (n > 0) gate.await(10, TimeUnit.SECONDS);
				out.write(b, n, b.length - n);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
		// The service is created once per test but never started; every action arrives through
		// startCommand.
		ctl = Robolectric.buildService(AudioCacheService.class).create();
		svc = ctl.get();
	}

	@After
	public void tearDown() {
		gate.countDown();
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void idle() {
		// Runs the tasks queued on the main looper, such as handler posts from the services, so
		// their effects are visible to the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(String action, String extra, String value) {
		Intent i = new Intent(P + "AudioCache.action." + action);
		if (extra != null) i.putExtra(X + extra, value);
		// Uses start id 1 for every command sent through this helper.
		ctl.withIntent(i).startCommand(0, 1);
		idle();
	}

	/** Runs the next started IntentService with its recorded intent, as the system would. */
	private Intent runNext() throws Exception {
		// Started services are recorded in order; this takes the oldest one not yet consumed.
		Intent i = shadowOf(app).getNextStartedService();
		Class<? extends IntentService> c = Class.forName(i.getComponent().getClassName()).asSubclass(IntentService.class);
		// handleIntent runs onHandleIntent on the test thread, so the work is finished when this
		// returns.
		Robolectric.buildIntentService(c, i).create().handleIntent().destroy();
		idle();
		return i;
	}

	private List<Intent> sent(String action) {
		List<Intent> r = new ArrayList<>();
		// Loops over a copy, so broadcasts recorded by other threads while looping cannot disturb
		// it.
		for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents()))
			if (action.equals(i.getAction())) r.add(i);
		return r;
	}

	private List<String> statuses(String uri) {
		List<String> r = new ArrayList<>();
		for (Intent i : sent(B + "STATUS_CHANGE"))
			if (uri.equals(i.getStringExtra(X + "FILE"))) r.add(i.getStringExtra(X + "STATUS"));
		return r;
	}

	private void waitFor(BooleanSupplier c) throws InterruptedException {
		// Checks every 10 ms and idles the looper each time, failing once 10 seconds have passed.
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(10)) {
			assertTrue(System.currentTimeMillis() < end);
			idle();
		}
	}

	@Test
	public void downloadCachesTheBodyThenAnswersFromCacheAndDeleteRemovesIt() throws Exception {
		String u = url("/a.mp3");
		send("DOWNLOAD", "FROM_URI", u);
		// Before the downloader runs, only QUEUED has been reported.
		assertEquals(asList("QUEUED"), statuses(u));
		assertEquals(FileDownloader.class.getName(), runNext().getComponent().getClassName());
		// Running the downloader produces DOWNLOADING and then DOWNLOADED, and the file holds the
		// exact body.
		assertEquals(asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(u));
		String path = svc.getFilePath(u);
		assertEquals(path, sent(B + "DOWNLOADING").get(0).getStringExtra(X + "TO_PATH"));
		assertEquals(path, sent(B + "DOWNLOADED").get(0).getStringExtra(X + "TO_PATH"));
		assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
		assertTrue(svc.isCached(u));
		assertEquals(Status.DOWNLOADED, svc.getStatus(u));

		// A repeat request is answered with ALREADY_IN_CACHE; no service is started and the hit
		// count stays at 1.
		send("DOWNLOAD", "FROM_URI", u);
		assertEquals(path, sent(B + "ALREADY_IN_CACHE").get(0).getStringExtra(X + "TO_PATH"));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, hits.get());

		new Random(2).nextBytes(body);
		// OVERWRITE forces a second fetch: hits becomes 2 and the file holds the new Random(2)
		// bytes.
		ctl.withIntent(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(X + "FROM_URI", u)
				.putExtra(X + "OVERWRITE", true)).startCommand(0, 2);
		runNext();
		assertEquals(2, hits.get());
		assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));

		send("DELETE", "FROM_URI", u);
		// DELETE finishes off the test thread, so the test polls for the DELETED broadcast.
		waitFor(() -> !sent(B + "DELETED").isEmpty());
		assertFalse(new File(path).exists());
		assertFalse(svc.isCached(u));
		// Two download cycles are expected, each QUEUED, DOWNLOADING, DOWNLOADED and then READY.
		assertEquals(asList("QUEUED", "DOWNLOADING", "DOWNLOADED", "READY", "QUEUED", "DOWNLOADING", "DOWNLOADED", "READY"),
				statuses(u));
	}

	@Test
	public void htmlBody404AndMissingUriEndInErrors() throws Exception {
		for (String p : new String[] {"/page.html", "/404.mp3"}) {
			String u = url(p);
			send("DOWNLOAD", "FROM_URI", u);
			runNext();
			// Both the HTML page and the 404 end in ERROR and leave no file behind.
			assertEquals(asList("QUEUED", "DOWNLOADING", "ERROR"), statuses(u));
			assertFalse(new File(svc.getFilePath(u)).exists());
		}
		List<Intent> errors = sent(B + "ERROR");
		// The HTML page is rejected by content type; the 404's message begins "HTTP 404".
		assertEquals("Unacceptable content-type.", errors.get(0).getStringExtra(X + "ERROR_MESSAGE"));
		assertEquals(url("/page.html"), errors.get(0).getStringExtra(X + "FILE"));
		assertTrue(errors.get(1).getStringExtra(X + "ERROR_MESSAGE").startsWith("HTTP 404"));
		assertTrue(sent(F + "DOWNLOADED").isEmpty());

		// An empty FROM_URI and a missing one both start no downloader.
		send("DOWNLOAD", "FROM_URI", "");
		send("DOWNLOAD", null, null);
		assertNull(shadowOf(app).getNextStartedService());
		// A downloader given only TO_PATH reports "Invalid parameters"; it is FileDownloader's
		// third ERROR, after the HTML and 404 errors.
		Robolectric.buildIntentService(FileDownloader.class, new Intent().putExtra(X + "TO_PATH", "/x")).create().handleIntent();
		assertEquals("Invalid parameters", sent(F + "ERROR").get(2).getStringExtra(X + "ERROR_MESSAGE"));
		assertTrue(sent(B + "DOWNLOADED").isEmpty());
	}

	@Test
	public void cancelDownloadStopsTheRunningDownload() throws Exception {
		String u = url("/slow.mp3");
		send("DOWNLOAD", "FROM_URI", u);
		Intent dl = shadowOf(app).getNextStartedService();
		FileDownloader d = Robolectric.buildIntentService(FileDownloader.class, dl).create().get();
		d.onStartCommand(dl, 0, 1); // the controller's startCommand would wait out the download
		// The server now holds the response after 100 bytes, so the download is known to be in
		// progress.
		waitFor(() -> !sent(F + "PROGRESS").isEmpty() && svc.getStatus(u) == Status.DOWNLOADING);
		// Cancelling starts FileDownloader again with a cancel intent, which is delivered to the
		// same instance with start id 2.
		svc.cancelDownload(u);
		Intent cancel = shadowOf(app).getNextStartedService();
		d.onStartCommand(cancel, 0, 2);
		idle();
		assertEquals(Status.CANCELLED, svc.getStatus(u));
		assertTrue(shadowOf(d).isStoppedBySelf());
		d.onDestroy(); // the system ends the service that stopped itself
		// Releases the server so the worker thread can finish, then joins that thread before
		// checking the results.
		gate.countDown();
		((Looper) ReflectionHelpers.getField(d, "mServiceLooper")).getThread().join(10000);
		idle();
		// Two CANCELLED broadcasts are expected, with no DOWNLOADED broadcast and no file left
		// behind.
		assertEquals(2, sent(F + "CANCELLED").size());
		assertTrue(sent(F + "DOWNLOADED").isEmpty());
		assertFalse(new File(svc.getFilePath(u)).exists());
		assertEquals(Status.CANCELLED, svc.getStatus(u));

		// A cancel that matches no running download is not taken for a download request.
		Robolectric.buildIntentService(FileDownloader.class, cancel).create().startCommand(0, 1);
		idle();
		assertTrue(sent(F + "ERROR").isEmpty());
		assertEquals(Status.CANCELLED, svc.getStatus(u));
	}

	@Test
	public void savedCacheComesBackOnLoadAndPrepareCacheSwitchesFiles() throws Exception {
		String u = url("/a.mp3"), v = url("/b.mp3");
		// u is marked downloaded at a fixed path; SAVE_CACHE with no FILENAME writes the default
		// file.
		svc.setFilePath(u, "/sd/a.mp3");
		svc.setDownloaded(u, true);
		svc.setStatus(u, Status.DOWNLOADED);
		send("SAVE_CACHE", null, null);
		runNext();
		svc.setStatus(v, Status.QUEUED);
		// two.dat is saved after v was queued, so it holds u and v, while the default file holds
		// only u.
		send("SAVE_CACHE", "FILENAME", "two.dat");
		runNext();
		assertEquals(2, sent(B + "SAVED").size());

		// Loading the default file restores u and its path, and drops v.
		send("LOAD_CACHE", null, null);
		runNext();
		assertTrue(svc.isCached(u));
		assertEquals("/sd/a.mp3", svc.getFilePath(u));
		assertFalse(svc.contains(v));
		// READY exists only in memory until prepareCache saves it.
		svc.setStatus(u, Status.READY);

		// Switching saves the current cache (u READY) to the default file and then loads two.dat,
		// where u is DOWNLOADED and v is QUEUED.
		svc.prepareCache("two.dat");
		runNext(); // saves the current cache, then loads two.dat
		runNext();
		assertEquals(Status.QUEUED, svc.getStatus(v));
		assertEquals(Status.DOWNLOADED, svc.getStatus(u));
		// The default name is "com.mivorio.dev628627.app696330_cache.dat"; loading it back gives
		// the READY state saved by the previous switch and no v.
		svc.prepareCache(P.substring(0, P.length() - 1) + "_cache.dat");
		runNext();
		runNext();
		assertEquals(Status.READY, svc.getStatus(u));
		assertFalse(svc.contains(v));
		// Three loads in all: one LOAD_CACHE and two prepareCache calls.
		assertEquals(3, sent(B + "LOADED").size());
	}

	@Test
	public void fileDownloaderReportsProgressAndKeepsAnExistingFile() throws Exception {
		// TO_PATH is a directory; the downloaded file is expected to be named after the URL's last
		// path segment, song.mp3.
		File dir = new File(app.getCacheDir(), "dl"), f = new File(dir, "song.mp3");
		dir.mkdirs();
		Intent i = new Intent(app, FileDownloader.class).putExtra(X + "FROM_URI", url("/song.mp3"))
				.putExtra(X + "TO_PATH", dir.getPath());
		Robolectric.buildIntentService(FileDownloader.class, i).create().handleIntent();
		List<Intent> progress = sent(F + "PROGRESS");
		// The 50000 bytes are expected to produce at least four progress broadcasts, the last one
		// equal to the total.
		assertTrue(progress.size() >= 4);
		Intent last = progress.get(progress.size() - 1);
		assertEquals(body.length, last.getLongExtra(X + "PROGRESS_BYTES", 0));
		assertEquals(body.length, last.getLongExtra(X + "TOTAL_BYTES", 0));
		assertEquals(f.getAbsolutePath(), sent(F + "DOWNLOADED").get(0).getStringExtra(X + "TO_PATH"));
		assertArrayEquals(body, Files.readAllBytes(f.toPath()));

		// With a one-byte file present and OVERWRITE false, no request is made and DOWNLOADED is
		// still reported for the existing file.
		Files.write(f.toPath(), new byte[1]);
		Robolectric.buildIntentService(FileDownloader.class, new Intent(i).putExtra(X + "OVERWRITE", false))
				.create().handleIntent();
		assertEquals(1, hits.get());
		assertEquals(f.getAbsolutePath(), sent(F + "DOWNLOADED").get(1).getStringExtra(X + "TO_PATH"));
		assertEquals(1, f.length());
		// The original intent has no OVERWRITE extra; the test expects it to fetch again (hits
		// becomes 2) and restore the full body.
		Robolectric.buildIntentService(FileDownloader.class, i).create().handleIntent();
		assertEquals(2, hits.get());
		assertArrayEquals(body, Files.readAllBytes(f.toPath()));
	}
}
