/*
 * Robolectric tests for analytics and event logging. reset clears Analytics' static appContext,
 * the hits recorded in ak.HITS and the events in a.EVENTS before each test, so no test sees
 * another's state. The tests cover the preferences screen's play mode and opt-out, the appview hit
 * sent on a screen start, and the rule that events and screens are sent only after setAppContext.
 * They also check that Flurry page views are logged only between session start and endSession.
 */
package com.mivorio.dev628627.app696330;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;

import com.flurry.android.a;
import com.google.analytics.tracking.android.ak;
import com.google.analytics.tracking.android.u;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// appContext is a static field, so it is reset by reflection; without this a context set
		// by one test would let the next test send hits.
		ReflectionHelpers.setStaticField(Analytics.class, "appContext", null);
		u.a(app).a(false);
		ak.HITS.clear();
		a.b();
		a.EVENTS.clear();
	}

	@Test
	public void preferencesScreenShowsAndStoresThePlayModeAndTheOptOut() {
		ActivityController<PodcastPreferences> controller = Robolectric.buildActivity(PodcastPreferences.class).setup();
		PodcastPreferences activity = controller.get();
		assertEquals(app.getString(R.string.options_menu_preferences), activity.toolbar.getTitle());
		PodcastPreferencesFragment fragment = (PodcastPreferencesFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.podcast_pref_content);
		ListPreference playMode = (ListPreference) fragment.findPreference("DEFAULT_PLAY_MODE");
		// With no stored value the summary reads "Stream" and the default play mode is STREAM.
		assertEquals("Stream", playMode.getSummary());
		assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(app));

		// Setting the list value changes both the summary and what getDefaultPlayMode reads.
		playMode.setValue(PlayMode.DOWNLOAD.name());
		assertEquals("Download", playMode.getSummary());
		assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(app));

		((CheckBoxPreference) fragment.findPreference("enable_analytics")).performClick();
		// After one click the test expects analytics to be disabled.
		assertFalse(Analytics.isAnalyticsEnabled(app));
		assertTrue(u.a(app).c());
		// Hits are cleared after the opt-out, so the checks below count only what the event and
		// the screen stop produce; none is expected.
		ak.HITS.clear();
		Analytics.sendEvent("Radio", "Play", null);
		controller.pause().stop();
		assertTrue(ak.HITS.isEmpty());
	}

	@Test
	public void startAndStopOfAScreenRecordAnAppviewForIt() {
		ActivityController<PodcastPreferences> controller = Robolectric.buildActivity(PodcastPreferences.class).setup();
		// The newest hit is the one recorded by the activity's start.
		Map<String, String> hit = ak.HITS.get(ak.HITS.size() - 1);
		assertEquals("appview", hit.get("&t"));
		// The appview's screen name is the activity's canonical class name.
		assertEquals(PodcastPreferences.class.getCanonicalName(), hit.get("&cd"));
		controller.pause().stop();
		assertEquals(0, com.google.analytics.tracking.android.l.a(app).b);
	}

	@Test
	public void eventsAndScreensAreSentOnlyOnceTheAppContextIsSet() {
		// Before setAppContext both calls are expected to record nothing.
		Analytics.sendEvent("Market", "market://x", null);
		Analytics.trackScreenName("Radio");
		assertTrue(ak.HITS.isEmpty());

		Analytics.setAppContext(app);
		Analytics.sendEvent("Market", "market://x", null);
		Analytics.trackScreenName("Radio");
		// Once the context is set, hits arrive in call order: the event with its action in "&ea",
		// then the screen with its name in "&cd".
		assertEquals(2, ak.HITS.size());
		assertEquals("market://x", ak.HITS.get(0).get("&ea"));
		assertEquals("Radio", ak.HITS.get(1).get("&cd"));
	}

	@Test
	public void flurryLogsOnlyDuringTheSession() {
		// Before a session starts, a page view logs nothing.
		FlurryEvents.logPageView("Radio");
		assertTrue(a.EVENTS.isEmpty());

		a.a(app, new AppLaunchListener());
		Map<String, String> launch = new HashMap<>();
		launch.put("package_name", "com.mivorio.dev628627.app696330");
		// Starting the session logs "app_launch" with the package name as its only parameter.
		assertEquals("app_launch", a.EVENTS.get(0).getKey());
		assertEquals(launch, a.EVENTS.get(0).getValue());

		FlurryEvents.logPageView("Radio");
		// Events 1 and 2 come from these two calls: the named page view carries activity_type
		// "Radio", while the empty name logs parameters equal to the launch map.
		FlurryEvents.logPageView("");
		assertEquals("Radio", a.EVENTS.get(1).getValue().get("activity_type"));
		assertEquals(launch, a.EVENTS.get(2).getValue());

		// After the session ends, logging is disabled and the event count stays at 3.
		FlurryEvents.endSession();
		assertFalse(FlurryEvents.isFlurryEnabled());
		FlurryEvents.logPageView("Radio");
		assertEquals(3, a.EVENTS.size());
	}
}
