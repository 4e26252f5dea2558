/*
 * Stand-in for the core kit of Crashlytics (not served): it reports nothing, enabled or not.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    public static class Builder {

        /**
         * Ignored here, while the real builder turns reporting off.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
