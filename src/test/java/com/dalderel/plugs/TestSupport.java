/*
 * Static helpers for the Robolectric tests. idleUntil alternates draining the main looper with
 * short sleeps, so results posted by real background threads get handled. pollers finds those
 * threads by their stack frames. addCamera writes a camera through Database and reads it back so
 * callers get its stored id.
 */
package com.dalderel.plugs;

import android.content.Context;
import android.os.Looper;

import com.dalderel.plugs.helper.Database;
import com.github.belterex.mjpeg.Model.Camera;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: waiting on background work, and stored cameras.
 */
public class TestSupport {

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once. The condition is checked before the deadline on every pass,
        // so a condition that becomes true on the last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Results posted by background threads wait on the main looper until it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // The sleep gives real threads time to make progress between checks.
            Thread.sleep(20);
        }
    }

    /**
     * How many live threads run a polling loop of owner (the run method of one of its inner classes).
     */
    public static long pollers(Class<?> owner) {
        // Matches any nested or anonymous class of owner, whose names follow owner plus "$", that
        // is running a run method somewhere on its stack. A thread counts once however many of its
        // frames match.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().startsWith(owner.getName() + "$") && frame.getMethodName().equals("run"))).count();
    }

    /**
     * Runs the main looper until no polling loop of owner is left, then once more, so that what the
     * last ones reported before ending is handled too.
     */
    public static void idleUntilPollersEnd(Class<?> owner) throws InterruptedException {
        idleUntil(() -> pollers(owner) == 0);
        // The final idle handles messages a poller posted just before its thread ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores one camera through the app's database and returns it as read back.
     */
    public static Camera addCamera(Context context, String alias, int port, String model, String user, String password, int groupId) {
        // Only this one model name gets /video2.mjpg; every other model gets /video/mjpg.cgi.
        String video = model.equals("DCS 2103/2130") ? "/video2.mjpg" : "/video/mjpg.cgi";
        Database.addCamera(user, password, alias, "127.0.0.1", String.valueOf(port), "/image/jpeg.cgi", video, model, false, 1, groupId, context);
        // Looks the camera up by alias, so aliases must be unique within a test; the first match
        // is returned.
        for (Camera camera : Database.getCameras(context)) {
            if (camera.getAlias().equals(alias)) {
                return camera;
            }
        }
        throw new AssertionError("camera " + alias + " not stored");
    }
}
