/*
 * Holds a single AnalyticsStub, created when StubHolder is first loaded.
 */
package com.mivorio.dev628627.app696330;

public final class AnalyticsStub {

    private AnalyticsStub() {
    }

    static final class StubHolder {
        public static final AnalyticsStub INSTANCE = new AnalyticsStub();
    }

}
