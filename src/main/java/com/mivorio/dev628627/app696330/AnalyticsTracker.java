/*
 * Process-wide singleton that wraps the object from u.a and the tracker it returns, gated by the
 * static trackingEnabled and optedOut flags. initialize must run first, because setScreenName and
 * sendEvent do nothing while tracker is null.
 */
package com.mivorio.dev628627.app696330;

import android.content.Context;

import com.google.analytics.tracking.android.ak;
import com.google.analytics.tracking.android.n;
import com.google.analytics.tracking.android.q;
import com.google.analytics.tracking.android.u;
import com.google.analytics.tracking.android.z;

public final class AnalyticsTracker {

    private static boolean trackingEnabled = false;

    private static boolean optedOut = true;

    private Context appContext;
    /**
     * Package-visible so that Analytics.onOptOutChanged can pass opt-out changes to it.
     */
    u analytics;
    private ak tracker;

    public static boolean isOptedOut() {
        return optedOut;
    }

    public static AnalyticsTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initialize(final Context context) {
        // init is read before appContext is assigned, so the block below runs only on the call
        // that first sets tracker; while trackingEnabled is false neither field is set and that
        // block does not run.
        boolean init = appContext == null;

        if (context != null && trackingEnabled) {
            appContext = context.getApplicationContext();
            analytics = u.a(context);
            tracker = analytics.a("", "");

            // Make sure to anonymize any IPs
            tracker.a("&aip", /* send anonymized */"1");
            tracker.a("&av", "5.0.11");
        }
        if (init && tracker != null) {
            boolean optOut = u.a(appContext).c();
            // Copies the opt-out state read from u, inverted, into the "enable_analytics"
            // preference.
            Analytics.saveAnalyticsPref(appContext, /* enable analytics pref */!optOut);
            q.a().a(300);
            // The new default handler is built from tracker, q.a(), the previously installed
            // default handler and appContext.
            Thread.setDefaultUncaughtExceptionHandler(new n(tracker, q.a(), Thread.getDefaultUncaughtExceptionHandler(), appContext));
        }
    }

    public void setScreenName(final String screenName) {
        if (tracker != null) {
            if (trackingEnabled && !optedOut) {
                tracker.a("&cd", screenName);

                tracker.a(z.b().a());
            }
        }
    }

    public void sendEvent(final String category, final String action, final String label, final Long value) {
        if (tracker != null) {
            if (trackingEnabled) {
                // A null label becomes the package name; optedOut is not consulted here, so
                // callers check isOptedOut themselves.
                tracker.a(z.a(category, action, label != null ? label : "com.mivorio.dev628627.app696330", value).a());
            }
        }
    }

    private AnalyticsTracker() {
    }

    private static final class InstanceHolder {
        public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }

}
