/*
 * Stand-in for the Crashlytics kit (a crash-reporting service, not served by any registry): it
 * sends nothing, and log() writes to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private Crashlytics() {
    }

    /**
     * Writes to logcat only, while the real log() keeps the message for crash reports.
     */
    public static void log(String message) {
        Log.d("Crashlytics", message);
    }

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Builder answers(Answers answers) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
