/*
 * Callback whose a() passes the package name to a.a as "package_name", then calls a.a with
 * "app_launch" and a one-entry map holding that name.
 */
package com.mivorio.dev628627.app696330;

import com.flurry.android.a;
import com.flurry.android.b;

import java.util.HashMap;
import java.util.Map;

final class AppLaunchListener implements b {
    @Override
    public final void a() {
        a.a("package_name", "com.mivorio.dev628627.app696330");
        Map<String, String> params = new HashMap<>();
        params.put("package_name", "com.mivorio.dev628627.app696330");
        a.a("app_launch", params);
    }
}
