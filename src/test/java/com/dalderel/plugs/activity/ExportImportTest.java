/*
 * Drives the home activity's export and import options under Robolectric. One test exports the
 * database while read permission is already held, deletes the only group, then imports the
 * exported file back through the file picker and checks that the group is listed again. The other
 * refuses the permission for both options and checks that nothing is started or toasted. Both
 * reach the options through choose, which opens the settings menu item and clicks a row of the
 * dialog it shows. The import path also needs answerPermission to clear the permission request
 * before the picker's intent can be read.
 */
package com.dalderel.plugs.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalderel.plugs.R;
import com.dalderel.plugs.helper.Database;
import com.github.developerpaul123.filepickerlibrary.FilePickerActivity;
import com.github.developerpaul123.filepickerlibrary.enums.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    /**
     * Context passed to every Database call in these tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens the dialog behind the export_settings menu item and clicks row option of its list: in
     * these tests row 1 starts the export and row 0 the import. The dialog is taken as the latest
     * one shown, so no other dialog may appear between the menu click and the row click.
     */
    private static void choose(CamerasGroupsActivity home, int option) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.export_settings));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
    }

    /**
     * Answers the permission request that the app made, which Android shows as an activity.
     */
    private static void answerPermission(CamerasGroupsActivity home, int result) {
        // Takes the request's entries off both queues of started activities, so later
        // getNextStartedActivity and getNextStartedActivityForResult calls see only what the app
        // starts afterwards.
        shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The result array holds one entry, matching the single permission checked above.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void exportThenImportRestoresADeletedGroup() {
        // Added before the activity is set up, so the exported database already holds it.
        Database.addGroup("Garden", app);
        ActivityController<CamerasGroupsActivity> controller = Robolectric.buildActivity(CamerasGroupsActivity.class).setup();
        CamerasGroupsActivity home = controller.get();

        // With the permission already granted, the export runs at once with no request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        choose(home, 1);
        // The export is expected as plugs.db at the root of external storage, the same name the
        // picker is searched for below.
        File exported = new File(Environment.getExternalStorageDirectory(), "plugs.db");
        assertTrue(exported.isFile());
        assertEquals("Database Exported Successfully!", ShadowToast.getTextOfLatestToast());
        // After writing the file, the export starts a chooser wrapped around an ACTION_SEND
        // intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Removing the only group after the export means its return can only come from the
        // imported file.
        Database.deleteGroup(Database.getGroups(app).get(0).getId(), app);
        // Denied this time, so the import has to ask, and answerPermission grants it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        choose(home, 0);
        answerPermission(home, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The picker is started for result with request code 102 and with Request.FILE under
        // "request".
        assertEquals(102, picker.requestCode);
        assertEquals(Request.FILE, picker.intent.getSerializableExtra("request"));

        // Runs the library's picker activity from the app's own intent, as Android would after the
        // start above.
        FilePickerActivity files = Robolectric.buildActivity(FilePickerActivity.class, picker.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        // Walks the adapter until it reaches the row for plugs.db, so the exported file must be
        // listed there.
        int position = 0;
        while (!list.getAdapter().getItem(position).equals("plugs.db")) {
            position++;
        }
        list.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        // Hands the picker's result intent back to home as the answer to the started request,
        // which runs the import.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());

        assertEquals("Database Imported Successfully!", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming makes home reload its list. Row 0 comes before the groups, so the
        // one restored group is at row 1.
        controller.pause().resume();
        ListView groups = home.findViewById(R.id.list);
        TextView row = groups.getAdapter().getView(1, null, groups).findViewById(R.id.group_name);
        assertEquals("Garden", row.getText().toString());
    }

    @Test
    public void refusedPermissionDoesNothing() {
        // No permission is granted here, so each option stops at the permission request.
        CamerasGroupsActivity home = Robolectric.setupActivity(CamerasGroupsActivity.class);
        choose(home, 0);
        answerPermission(home, PackageManager.PERMISSION_DENIED);
        // With the request refused, the import starts no picker, the export starts no chooser, and
        // no toast is shown at all.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        choose(home, 1);
        answerPermission(home, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
