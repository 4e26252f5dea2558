/*
 * Application subclass whose onCreate sets up crash reporting first and the database second, so
 * both are ready before any activity is created.
 */
package com.dalderel.plugs;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.dalderel.plugs.helper.Database;
import com.dalderel.plugs.utils.AppUtils;

/**
 * Starts crash reporting and makes or upgrades the database before any screen opens.
 */
public class PlugsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The mask test is true only for debuggable builds, so release builds start crash
        // reporting in non-debug mode.
        AppUtils.initFabric(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        Database.initDB(this);
    }
}
