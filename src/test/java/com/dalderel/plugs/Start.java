/*
 * Robolectric smoke run that boots the app and finds the launcher activity through the package
 * manager instead of naming a class. It drives that activity through setup, drains the main
 * looper, then prints the application class name and the text of every visible, non-empty TextView
 * in the window. It asserts nothing, so a problem shows up only as a thrown exception.
 */
package com.dalderel.plugs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on its host, Android under Robolectric: the launcher activity from the manifest,
 * on the app's own Application class, then prints the texts its first screen shows.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // work done in onResume is finished before anything is printed.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Runs tasks posted to the main thread during start-up, so texts set by those tasks appear
        // in the output.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + context.getClass().getSimpleName() + ", showing " + activityClass.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view cuts off its whole subtree here, since none of its descendants can be
        // shown either.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
