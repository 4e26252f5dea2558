/*
 * Starts crash reporting: initFabric registers Fabric with a Crashlytics kit that carries Answers,
 * and the DEBUG flag both marks Fabric debuggable and disables the Crashlytics core.
 */
package com.dalderel.plugs.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class AppUtils {
    public static void initFabric(Context context, boolean DEBUG) {
        Fabric fabric = new Fabric.Builder(context).kits(Crashlytics(DEBUG)).debuggable(DEBUG).build();
        Fabric.with(fabric);
    }

    private static CrashlyticsCore CrashlyticsCore(boolean DEBUG) {
        CrashlyticsCore.Builder builder = new CrashlyticsCore.Builder();
        // With DEBUG true the core is disabled, so debug runs send no crash reports.
        builder.disabled(DEBUG);

        return builder.build();
    }

    private static Crashlytics Crashlytics(boolean DEBUG) {
        return new Crashlytics.Builder().core(CrashlyticsCore(DEBUG)).answers(new Answers()).build();
    }

}
