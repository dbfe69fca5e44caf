/*
 * Checks how Market149585 and Market149586 turn a sublink into a store link. The default sublink
 * from resources becomes a market: URI, and the web link is used when no app resolves that URI.
 * When the manufacturer string is set, the code uses a manufacturer-specific scheme or shows a
 * toast. Started activities are read from the application shadow, so each runIntent is followed by
 * one call to opened().
 */
package com.mivorio.dev628627.app696330;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A context whose application resources give the sublink for both market strings. */
	private Context withSublink(final String sublink) {
		Resources base = app.getResources();
		// Only getString is overridden, and only for the two sublink ids. Every other lookup falls
		// through to resources built from the same assets, metrics and configuration.
		final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.Market149585_sublink || id == R.string.Market149586_sublink ? sublink : super.getString(id);
			}
		};
		final Context appContext = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
		// The classes read the sublink through getApplicationContext().getResources(), so the
		// override sits on the application context. Starting activities still goes to app, where
		// opened() sees it.
		return new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return appContext;
			}
		};
	}

	/**
	 * Each call takes one started intent off the queue, and returns null when none was started.
	 */
	private String opened() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	@Test
	public void googlePlayLinksForEachKindOfSublink() {
		new Market149585().runIntent(app);
		assertEquals("market://details?id=com.example.radio", opened());
		new Market149586().runIntent(app);
		assertEquals("market://developer?id=Example+Developer", opened());
		new Market149585().runIntent(withSublink("dev?id=123"));
		assertEquals("market://dev?id=123", opened());
		new Market149586().runIntent(withSublink("search?q=radio"));
		assertEquals("market://search?q=radio", opened());
	}

	@Test
	public void fallsBackToTheWebLinkWhenNoStoreAppTakesIt() {
		String url = "https://play.google.com/store/apps/dev?id=123";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		// With checkActivities(true), starting an intent that nothing resolves fails. Only the
		// https URL has a resolver, so the market URI is refused and the web link for the same
		// sublink is opened.
		shadowOf(app).checkActivities(true);
		new Market149586().runIntent(withSublink("dev?id=123"));
		assertEquals(url, opened());
	}

	@Test
	public void amazonDevicesGetTheAmazonLinkOrAToast() {
		// With this manufacturer, the default details sublink of 149585 maps to that store's own
		// scheme. For the default developer sublink of 149586, no activity starts and the
		// unable_to_open_market_link toast is shown.
		ShadowBuild.setManufacturer("Amazon");
		new Market149585().runIntent(app);
		assertEquals("amzn://apps/com.example.radio", opened());
		new Market149586().runIntent(app);
		assertNull(opened());
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void samsungDevicesGetTheSamsungLinkOrAToast() {
		ShadowBuild.setManufacturer("samsung");
		// A details sublink maps to this manufacturer's product scheme using the package name
		// after "id=".
		new Market149586().runIntent(withSublink("details?id=com.example.radio"));
		assertEquals("samsungapps://ProductDetail/com.example.radio", opened());
		// From here nothing resolves the store scheme, so 149585 starts nothing and shows the
		// toast.
		shadowOf(app).checkActivities(true);
		new Market149585().runIntent(app);
		assertNull(opened());
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}
}
