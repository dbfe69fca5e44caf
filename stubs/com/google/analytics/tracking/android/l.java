/*
 * Stand-in for Google Analytics' EasyTracker (Android SDK v3, obfuscated name and fields), written
 * from the app's calls alone. The app's Analytics class reads and writes these fields itself.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class l extends ak {
	private static l instance;

	/** Number of started activities. */
	public int b;
	/** Session timeout in milliseconds; 0 starts a new session on every return to the app. */
	public long c = 30000L;
	/** Time of the last activity stop. */
	public long d;
	/** Screen names by activity class name. */
	public final Map<String, String> e = new HashMap<>();
	/** Screen names configured for activity classes. */
	public final ScreenNames f = new ScreenNames();
	/** Clock. */
	public final Clock g = new Clock();
	/** Timer that waits for another activity to start. */
	public Timer h;
	/** The task that timer runs. */
	public TimerTask i;
	/** Whether the app is in the foreground. */
	public boolean j;
	/** Whether the next hit starts a new session. */
	public boolean k;
	/** Whether activity starts are sent as appview hits. */
	public boolean a_5 = true;

	public static synchronized l a(Context context) {
		if (instance == null) {
			instance = new l();
		}
		return instance;
	}

	/** Cancels the timer that waits for an activity start. */
	public void a() {
		if (h != null) {
			h.cancel();
			h = null;
		}
	}

	@Override
	public void a(Map<String, String> params) {
		if (k) {
			params = new HashMap<>(params);
			params.put("&sc", "start");
			k = false;
		}
		super.a(params);
	}

	/** Marks the app as no longer in the foreground once no activity started in time. */
	public final class a extends TimerTask {
		public a(byte unused) {
		}

		@Override
		public void run() {
			j = false;
		}
	}

	public static final class Clock {
		public long a() {
			return System.currentTimeMillis();
		}
	}

	public static final class ScreenNames {
		private final Map<String, String> names = new HashMap<>();

		/** The configured screen name of an activity class, or null. */
		public String a(String className) {
			// Always null in this stub, as nothing fills names; EasyTracker reads screen names
			// from its XML configuration.
			return names.get(className);
		}
	}
}
