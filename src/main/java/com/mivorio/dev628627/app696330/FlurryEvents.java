/*
 * Static helpers that each check a.a() first and do nothing when it returns false; the logging
 * methods put the package name in the event map under "package_name".
 */
package com.mivorio.dev628627.app696330;

import com.flurry.android.a;

import java.util.HashMap;
import java.util.Map;

public final class FlurryEvents {

    public static void logPageView(String name) {
        if (a.a()) {
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.mivorio.dev628627.app696330");
            // activity_type is added only for a non-null, non-empty name; for null or "" the
            // page_view event carries the package name alone.
            if (name != null && !name.equals("")) {
                params.put("activity_type", name);
            }
            a.a("page_view", params);
        }
    }

    public static boolean isFlurryEnabled() {
        return a.a();
    }

    public static void endSession() {
        if (a.a()) {
            a.b();
        }
    }

    public static void logBannerAd() {
        if (a.a()) {
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.mivorio.dev628627.app696330");
            a.a("banner_ad", params);
        }
    }
}
