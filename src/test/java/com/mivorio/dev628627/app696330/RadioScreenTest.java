/*
 * Runs each radio screen, Radio194199 and Radio194200, against its own playlist manager under a
 * parameterised runner. The screen starts the manager as a service; runManager runs that service
 * by hand and delivers its broadcasts, so tests step through LOAD, EXPAND and save one at a time.
 * Clicking a list item opens the track-info dialog with id 2. For a stream the screen fetches a
 * status page from a local HttpServer, and for a file it reads tags through the shadowed
 * MediaMetadataRetriever. Because those results arrive asynchronously, click polls the main looper
 * until a condition on the screen holds.
 */
package com.mivorio.dev628627.app696330;

import static android.media.MediaMetadataRetriever.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreenTest {
	/**
	 * Each row pairs a screen class with its manager, and the screen class names the case in test
	 * reports.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {{Radio194199.class, Radio194199_PlaylistManager.class},
				{Radio194200.class, Radio194200_PlaylistManager.class}});
	}

	/**
	 * The field is typed as Radio194199 subclasses so both screens expose the same fields: items,
	 * showingTrackInfo, lastBadHtml and trackInfoTitle.
	 */
	private final Class<? extends Radio194199> screen;
	private final Class<? extends IntentService> manager;
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * The test thread writes it and the server's handler thread reads it, hence volatile. It is
	 * set before each click to change what the status page returns.
	 */
	private volatile String page;

	public RadioScreenTest(Class<? extends Radio194199> screen, Class<? extends IntentService> manager) {
		this.screen = screen;
		this.manager = manager;
	}

	@After
	public void stopServer() {
		// Stops with no delay so the port is freed after each test; tests that start no server
		// leave it null.
		if (server != null) server.stop(0);
	}

	private Radio194199 open() {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Runs the screen's next started service, which must be its own manager, and delivers its broadcasts. */
	private boolean runManager() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Returns false when the screen has started no further service, which tests use to show
		// nothing more was queued.
		if (intent == null) return false;
		assertEquals(manager.getName(), intent.getComponent().getClassName());
		IntentServiceController<? extends IntentService> c = Robolectric.buildIntentService(manager, intent).create()
				.startCommand(0, 1);
		// Runs the intent on the service's private worker looper. It then idles the main looper so
		// the screen receives the broadcasts.
		shadowOf((Looper) ReflectionHelpers.getField(c.get(), "mServiceLooper")).idle();
		c.destroy();
		shadowOf(getMainLooper()).idle();
		return true;
	}

	private static List<String> titles(Radio194199 a) {
		ListView list = a.findViewById(R.id.radio_list);
		String[] t = new String[list.getCount()];
		for (int i = 0; i < t.length; i++) t[i] = (String) list.getItemAtPosition(i);
		return Arrays.asList(t);
	}

	private static void click(Radio194199 a, int position, BooleanSupplier done) throws Exception {
		ListView list = a.findViewById(R.id.radio_list);
		list.performItemClick(null, position, position);
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
		// posted results reach the screen.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Text of a view of dialog 2, which must have been the dialog shown last. */
	private static String shown(Radio194199 a, int id) {
		// The dialog is read only after checking that dialog 2 was the last one shown.
		assertEquals(2, (int) shadowOf(a).getLastShownDialogId());
		return ((TextView) shadowOf(a).getDialogById(2).findViewById(id)).getText().toString();
	}

	private static int visibility(Radio194199 a, int id) {
		return shadowOf(a).getDialogById(2).findViewById(id).getVisibility();
	}

	/** Saves a playlist for the screen and opens it, loading that playlist. */
	private Radio194199 openWith(AudioItem... items) throws Exception {
		Playlist p = new Playlist();
		p.items.addAll(Arrays.asList(items));
		// The file is named by the lower-cased simple class name plus "_playlist.dat", e.g.
		// "radio194199_playlist.dat", which is the file the screen's LOAD reads.
		new Playlist.PlaylistLoader(p).save(app, screen.getSimpleName().toLowerCase() + "_playlist.dat");
		Radio194199 a = open();
		// Since the file exists, one run of the manager is enough: LOAD succeeds and no EXPAND
		// follows.
		runManager();
		assertEquals(items.length, a.items.size());
		return a;
	}

	@Test
	public void listsPlaylistExpandedOnFirstStartAndLoadedNext() {
		List<String> expected = Arrays.asList("Live Stream", "Lounge Stream", "Sample Clip");
		Radio194199 first = open();
		assertTrue(runManager()); // LOAD: no file yet, so the screen asks for EXPAND
		assertTrue(runManager()); // EXPAND, then save
		assertFalse(runManager());
		assertEquals(expected, titles(first));
		// The screen holds the same AudioItem objects as the manager's static currentPlaylist, not
		// copies.
		assertSame(((Playlist) ReflectionHelpers.getStaticField(manager, "currentPlaylist")).items.get(2), first.items.get(2));
		assertTrue(app.getFileStreamPath(screen.getSimpleName().toLowerCase() + "_playlist.dat").exists());

		Radio194199 next = open();
		assertTrue(runManager()); // LOAD from the saved file, no EXPAND
		assertFalse(runManager());
		assertEquals(expected, titles(next));
	}

	@Test
	public void streamItemShowsSongFromStatusPageOrKeepsBadPage() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", ex -> {
			byte[] body = page.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		Radio194199 a = openWith(new AudioItem("Live", "On air",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/radio/live", AudioItem.TRACK_STREAM));

		// The text after the sixth comma of the body is expected as the stream value, with the
		// item title shown and the artist row hidden.
		page = "<html><BODY>12,1,30,100,25,128,Artist - Song, Live</BODY></html>";
		click(a, 0, () -> a.showingTrackInfo);
		assertEquals("Artist - Song, Live", shown(a, R.id.track_info_shoutcast_value));
		assertEquals("Live", shown(a, R.id.track_info_title_value));
		assertEquals(View.GONE, visibility(a, R.id.track_info_artist_row));

		// For a page with a non-numeric field, or one without a body, the screen stores the raw
		// page in lastBadHtml. The field is cleared first so each click waits for its own page.
		for (String bad : new String[] {"<html><body>12,1,x,100,25,128,Song</body></html>", "no body"}) {
			a.lastBadHtml = null;
			page = bad;
			click(a, 0, () -> a.lastBadHtml != null);
			assertEquals(bad, a.lastBadHtml);
		}
	}

	@Test
	public void fileItemShowsTagsOrItsOwnTextAndNoItemToasts() throws Exception {
		// The transform turns a file descriptor into the key "asset@offset". That way the data
		// source built here matches the one made from the same asset descriptor, and the metadata
		// added below is found.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AssetFileDescriptor afd = app.getAssets().openFd("sample.wav");
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUMARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "2001");
		Radio194199 a = openWith(new AudioItem("Clip", "Bundled", "sample.wav", AudioItem.TRACK_FILE),
				new AudioItem("Gone", "Missing", "missing.wav", AudioItem.TRACK_FILE));

		// The album artist tag is expected in the artist row and the description comes from the
		// item; with no album tag, the album row is hidden.
		click(a, 0, () -> "Clip".equals(a.trackInfoTitle));
		assertEquals("Band", shown(a, R.id.track_info_artist_value));
		assertEquals("2001", shown(a, R.id.track_info_year_value));
		assertEquals("Bundled", shown(a, R.id.track_info_description_value));
		assertEquals(View.GONE, visibility(a, R.id.track_info_album_row));

		// A file with no metadata shows only the item's own title and description rows.
		click(a, 1, () -> "Gone".equals(a.trackInfoTitle));
		assertEquals("Missing", shown(a, R.id.track_info_description_value));
		assertEquals(View.VISIBLE, visibility(a, R.id.track_info_title_row));
		assertEquals(View.VISIBLE, visibility(a, R.id.track_info_description_row));
		assertEquals(View.GONE, visibility(a, R.id.track_info_artist_row));

		// The list has two items, so there is nothing at position 2. The test expects a toast, and
		// the loading dialog 3 is removed.
		click(a, 2, () -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getDialogById(3)); // the loading dialog is removed
	}
}
