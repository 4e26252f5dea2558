/*
 * Replacement for the Nammu permission library (not served by any registry): checks a permission
 * and asks for it through the Android API, then hands the answer to the waiting callback.
 */
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class Nammu {

    private static Context context;
    private static final Map<Integer, PermissionCallback> pending = new HashMap<>();
    private static int nextRequestCode = 1;

    public static void init(Context context) {
        Nammu.context = context.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always asks the system and waits for its answer, while the real Nammu calls
     * permissionGranted() at once when the permission is already held.
     */
    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
