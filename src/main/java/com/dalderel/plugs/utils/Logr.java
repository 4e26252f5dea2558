/*
 * Static forwarding to android.util.Log. Verbose messages use the caller's tag, while throwables
 * use the fixed "plugs" tag and carry their stack trace.
 */
package com.dalderel.plugs.utils;

import android.util.Log;

/**
 * Thin wrapper over the Android log.
 */
public class Logr {

    private static final String TAG = "plugs";

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    /**
     * Defaults to warning level.
     */
    public static void stackTrack(Throwable e) {
        stackTrack(e, false);
    }

    /**
     * Logs the throwable with its stack trace, at error level when error is true, else as a
     * warning.
     */
    public static void stackTrack(Throwable e, boolean error) {
        // The flag chooses only the level; the tag and stack trace are the same either way.
        if (error) {
            Log.e(TAG, e.getMessage(), e);
        } else {
            Log.w(TAG, e.getMessage(), e);
        }
    }
}
