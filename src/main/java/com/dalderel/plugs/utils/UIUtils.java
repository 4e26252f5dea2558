/*
 * Static helper that reads the screen width from the context's resource display metrics, in raw
 * pixels rather than dp.
 */
package com.dalderel.plugs.utils;

import android.content.Context;

public class UIUtils {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
