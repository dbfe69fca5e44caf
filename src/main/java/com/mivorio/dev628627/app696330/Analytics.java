/*
 * Static facade that sends lifecycle, screen, event and opt-out calls to up to three tracking
 * paths, each gated by its own private static flag: the l/t/u/z classes under analyticsEnabled,
 * AnalyticsTracker under flurryEnabled, and the AnalyticsStub singleton under stubEnabled.
 * Activities call onActivityStart and onActivityStop in pairs, because both methods read and
 * update the same counter b on the object returned by l.a. trackScreenName and sendEvent need
 * setAppContext to have run first. The user's choice is stored in default SharedPreferences under
 * "enable_analytics", read by isAnalyticsEnabled and written by saveAnalyticsPref.
 */
package com.mivorio.dev628627.app696330;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.google.analytics.tracking.android.ak;
import com.google.analytics.tracking.android.l;
import com.google.analytics.tracking.android.q;
import com.google.analytics.tracking.android.t;
import com.google.analytics.tracking.android.u;
import com.google.analytics.tracking.android.z;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class Analytics {

    private static boolean flurryEnabled = false;

    private static boolean stubEnabled = false;

    private static boolean analyticsEnabled = true;

    /**
     * Assigned only in setAppContext; while it is null, trackScreenName and sendEvent do nothing.
     */
    private static Context appContext;

    static void onActivityStop(final Activity activity) {
        if (analyticsEnabled) {
            l easyTracker = l.a(activity);
            t.a().a(t.a.EASY_TRACKER_ACTIVITY_STOP);
            // b is decremented and then clamped at zero, so an unmatched stop with b already 0
            // leaves it at 0 rather than -1.
            easyTracker.b--;
            easyTracker.b = Math.max(0, easyTracker.b);
            // d records g.a() at this stop; onActivityStart compares the current g.a() against d +
            // c.
            easyTracker.d = easyTracker.g.a();
            // Only the stop that brings b to 0, for example from 1, calls a() and schedules i on a
            // fresh Timer to run after 1000 ms.
            if (easyTracker.b == 0) {
                easyTracker.a();
                easyTracker.i = easyTracker.new a((byte) 0);
                easyTracker.h = new Timer("waitForActivityStart");
                easyTracker.h.schedule(easyTracker.i, 1000L);
            }
        }
        if (flurryEnabled) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            if (!AnalyticsTracker.isOptedOut()) {
                tracker.sendEvent("", "", "", 0L);
            }
        }
        if (stubEnabled) {
            // Only touches the stub singleton
            AnalyticsStub stub = AnalyticsStub.StubHolder.INSTANCE;
        }
    }

    static void onActivityStart(final Activity activity,
                                final String screenName) {
        if (analyticsEnabled) {
            l easyTracker = l.a(activity);
            t.a().a(t.a.EASY_TRACKER_ACTIVITY_START);
            easyTracker.a();
            // k is set only when j is false, b is 0, and c is either 0 or positive with g.a()
            // greater than d + c; with c = 30 and d = 100, g.a() = 131 sets k but 130 does not,
            // and a negative c never sets it.
            if (!easyTracker.j && easyTracker.b == 0
                    && !(easyTracker.c != 0L
                    && (easyTracker.c <= 0L || easyTracker.g.a() <= easyTracker.d + easyTracker.c))) {
                easyTracker.k = true;
            }
            // j and b change only after the check, so the check sees the state left by earlier
            // calls.
            easyTracker.j = true;
            easyTracker.b++;
            if (easyTracker.a_5) {
                Map<String, String> params = new HashMap<>();
                params.put("&t", "appview");
                t.a().a(true);
                String canonicalName = activity.getClass().getCanonicalName();
                String activityName;
                // Each canonical class name is resolved once: a cached entry in e wins, otherwise
                // f.a maps it, falling back to the canonical name itself when f.a returns null,
                // and the result is stored in e.
                if (easyTracker.e.containsKey(canonicalName)) {
                    activityName = easyTracker.e.get(canonicalName);
                } else {
                    activityName = easyTracker.f.a(canonicalName);
                    if (activityName == null) {
                        activityName = canonicalName;
                    }
                    easyTracker.e.put(canonicalName, activityName);
                }
                easyTracker.a("&cd", activityName);
                easyTracker.a(params);
                t.a().a(false);
            }
        }
        if (flurryEnabled) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            if (!AnalyticsTracker.isOptedOut()) {
                tracker.setScreenName(screenName);
            }
        }
        if (stubEnabled) {
            AnalyticsStub stub = AnalyticsStub.StubHolder.INSTANCE;
        }
    }

    /**
     * Passes the stored preference inverted as the opt-out flag; with no saved value
     * isAnalyticsEnabled returns true, so opt-out is false. Nothing happens when all three path
     * flags are off.
     */
    static void syncOptOut(final Context context) {
        if (isAnyEnabled()) {
            boolean isAnalyticsEnabled = isAnalyticsEnabled(context);
            u.a(context).a(
                    /* optOut */!isAnalyticsEnabled);
        }
    }

    static void onOptOutChanged(final Context activity, boolean optOut) {
        u.a(activity).a(optOut);
        if (flurryEnabled) {
            // In this branch "Disabled in Prefs" is logged before tracker.analytics receives the
            // new flag, and "Enabled in Prefs" only after it.
            if (optOut) {
                logEvent("Analytics", "Disabled in Prefs");
                q.a().c();
            }
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            // analytics stays null until AnalyticsTracker.initialize has run with a non-null
            // context while its trackingEnabled is set.
            if (tracker.analytics != null) {
                tracker.analytics.a(optOut);
            }
            if (!optOut) {
                logEvent("Analytics", "Enabled in Prefs");
            }
        } else if (stubEnabled) {
            if (optOut) {
                logEvent("Analytics", "Disabled in Prefs");
                q.a().c();
            }
            AnalyticsStub stub = AnalyticsStub.StubHolder.INSTANCE;
            if (!optOut) {
                logEvent("Analytics", "Enabled in Prefs");
            }
        }
    }

    static void trackScreenName(final String page) {
        if (analyticsEnabled && appContext != null) {
            ak tracker = l.a(appContext);
            tracker.a("&cd", page);
            tracker.a(z.b().a());
        }
    }

    /**
     * Sends the same category and action, with a null label, down all three paths; each callee
     * checks its own flag.
     */
    private static void logEvent(final String category, final String action) {
        sendEvent(category, action, null);
        trackFlurryEvent(category, action, null);
        pingStubAlt();
    }

    static void sendEvent(final String category, final String action, final String value) {
        if (analyticsEnabled && appContext != null) {
            l.a(appContext).a(z.a(category, action, value, null).a());
        }
    }

    static boolean isAnyEnabled() {
        return analyticsEnabled || flurryEnabled || stubEnabled;
    }

    static void pingStub() {
        if (stubEnabled) {
            AnalyticsStub stub = AnalyticsStub.StubHolder.INSTANCE;
        }
    }

    static void setAppContext(final Context context) {
        Analytics.appContext = context;
        if (flurryEnabled) {
            AnalyticsTracker.getInstance().initialize(context);
        }
        if (stubEnabled) {
            AnalyticsStub stub = AnalyticsStub.StubHolder.INSTANCE;
        }
    }

    /**
     * The parameter shadows the static analyticsEnabled, so only the stored preference changes,
     * not the field. commit() writes synchronously, and a null context or null prefs writes
     * nothing.
     */
    static void saveAnalyticsPref(final Context context, final boolean analyticsEnabled) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("enable_analytics", analyticsEnabled);
                editor.commit();
            }
        }
    }

    static void trackFlurryScreen(final String page) {
        if (flurryEnabled) {
            AnalyticsTracker.getInstance().setScreenName(page);
        }
    }

    /**
     * Opt-out is checked here because AnalyticsTracker.sendEvent checks only trackingEnabled; a
     * null label is replaced there by the package name.
     */
    static void trackFlurryEvent(final String category, final String action, final String label) {
        if (flurryEnabled) {
            AnalyticsTracker.getInstance();
            if (!AnalyticsTracker.isOptedOut()) {
                AnalyticsTracker.getInstance().sendEvent(category, action, label, null);
            }
        }
    }

    static void pingStubAlt() {
        if (stubEnabled) {
            AnalyticsStub stub = AnalyticsStub.StubHolder.INSTANCE;
        }
    }

    /**
     * Returns false for a null context but true when the key was never saved; the local variable
     * shadows the static field of the same name.
     */
    static boolean isAnalyticsEnabled(final Context context) {
        boolean analyticsEnabled = false;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (prefs != null) {
                analyticsEnabled = prefs.getBoolean("enable_analytics", /* def value */true);
            }
        }
        return analyticsEnabled;
    }

    /**
     * Each ad callback goes through logEvent under the "AdMob" category.
     */
    static void onAdClicked() {
        logEvent("AdMob", "Clicked");
    }

    static void onAdReceived() {
        logEvent("AdMob", "Received");
    }

    static void onAdFailed() {
        logEvent("AdMob", "Failed (Nothing Received)");
    }
}
