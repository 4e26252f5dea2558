/*
 * Robolectric tests of the camera screens: the grid with its size choice and group filter, live
 * thumbnails against local CameraServer instances, the profiles list, and the add, edit and list
 * screens. Each test stores its cameras through TestSupport and the Database helpers, drives the
 * activity through Robolectric, and checks views, started intents and stored rows. stop pauses the
 * last grid shown and stops server, so neither outlives its test.
 */
package com.dalderel.plugs.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.dalderel.plugs.R;
import com.dalderel.plugs.TestSupport;
import com.dalderel.plugs.helper.CameraThumbnail;
import com.dalderel.plugs.helper.Database;
import com.github.belterex.mjpeg.Model.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import camera.CameraServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

    /**
     * The tests assume this starts with no cameras or groups, so for example getGroups(app).get(0)
     * is the first group the test itself added.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * stop closes only the server held here; a test that starts a second server must stop that one
     * itself in a finally block.
     */
    private CameraServer server;
    /**
     * The last grid shown. stop pauses it so the grid's onPause runs before the next test.
     */
    private ActivityController<?> shown;

    @After
    public void stop() {
        if (shown != null) {
            shown.pause();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Records the controller so that either the test or stop can pause it. setup leaves the
     * activity resumed and visible.
     */
    private CamerasGridActivity showGrid(Intent intent) {
        ActivityController<CamerasGridActivity> controller = Robolectric.buildActivity(CamerasGridActivity.class, intent).setup();
        shown = controller;
        return controller.get();
    }

    /**
     * cameras_table holds rows of thumbnail cells; row and column index into those rows and cells.
     */
    private static ViewGroup thumbnail(CamerasGridActivity grid, int row, int column) {
        TableLayout table = grid.findViewById(R.id.cameras_table);
        return (ViewGroup) ((ViewGroup) table.getChildAt(row)).getChildAt(column);
    }

    /**
     * Resolves a string resource so assertions compare against the exact toast text the activity
     * showed.
     */
    private String error(int id) {
        return app.getString(id);
    }

    @Test
    public void gridSizeFollowsTheCameraCountUntilAChoiceIsSavedAndRestored() {
        // Eight cameras with no group. The port is only a stored value here, since this test never
        // waits for frames.
        for (int i = 0; i < 8; i++) {
            TestSupport.addCamera(app, "Cam " + i, 1, "DCS 930", "", "", -1);
        }
        CamerasGridActivity grid = showGrid(new Intent(app, CamerasGridActivity.class));
        // Eight cameras preselect the medium size, which lays them out two per row, giving 4 rows.
        assertTrue(((RadioButton) grid.findViewById(R.id.radio_medium)).isChecked());
        TableLayout table = grid.findViewById(R.id.cameras_table);
        assertEquals(4, table.getChildCount());
        assertEquals(2, ((ViewGroup) table.getChildAt(0)).getChildCount());

        ((RadioButton) grid.findViewById(R.id.radio_large)).setChecked(true);
        // Large puts one camera per row, so the grid rebuilds to 8 rows as soon as the radio
        // button changes.
        assertEquals(8, table.getChildCount());
        // Pausing lets the activity save the choice, which the next launch restores instead of
        // sizing the grid by camera count.
        shown.pause();

        CamerasGridActivity again = showGrid(new Intent(app, CamerasGridActivity.class));
        assertTrue(((RadioButton) again.findViewById(R.id.radio_large)).isChecked());
        assertEquals(8, ((TableLayout) again.findViewById(R.id.cameras_table)).getChildCount());

        // Refresh must keep the chosen layout, and the manage item must start
        // CameraProfilesActivity.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(8, ((TableLayout) again.findViewById(R.id.cameras_table)).getChildCount());
        again.onOptionsItemSelected(new RoboMenuItem(R.id.manage_profiles));
        assertEquals(CameraProfilesActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridOfAGroupShowsOnlyItsCamerasOrTheEmptyText() {
        // The data starts empty, so the first group returned is Garden.
        Database.addGroup("Garden", app);
        int garden = Database.getGroups(app).get(0).getId();
        TestSupport.addCamera(app, "Lawn", 1, "DCS 930", "", "", garden);
        TestSupport.addCamera(app, "Hall", 1, "DCS 930", "", "", -1);
        // The "id" extra carries the group id, so only Lawn is laid out and the empty text stays
        // hidden.
        CamerasGridActivity grid = showGrid(new Intent(app, CamerasGridActivity.class).putExtra("id", garden));
        assertEquals(View.GONE, grid.findViewById(R.id.empty).getVisibility());
        // A single camera gets the small size: one row holding one cell.
        assertTrue(((RadioButton) grid.findViewById(R.id.radio_small)).isChecked());
        TableLayout table = grid.findViewById(R.id.cameras_table);
        assertEquals(1, table.getChildCount());
        assertEquals(1, ((ViewGroup) table.getChildAt(0)).getChildCount());
        shown.pause();

        Database.addGroup("Empty", app);
        grid = showGrid(new Intent(app, CamerasGridActivity.class).putExtra("id", Database.getGroups(app).get(1).getId()));
        // A group with no cameras shows the empty text instead of the grid.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void thumbnailsShowFramesWithAndWithoutCredentialsAndTapOpensFullScreen() throws Exception {
        // Port 0 lets the server pick any free port, which is then read back through getPort. This
        // server requires the admin credentials stored with the camera.
        server = new CameraServer(0, "admin", "secret").start();
        TestSupport.addCamera(app, "Open", server.getPort(), "DCS 930", "admin", "secret", -1);
        // A second server that needs no credentials. It is not held in server, so the finally
        // block stops it.
        CameraServer open = new CameraServer(0, null, null).start();
        try {
            TestSupport.addCamera(app, "Free", open.getPort(), "DCS 930", "", "", -1);
            CamerasGridActivity grid = showGrid(new Intent(app, CamerasGridActivity.class));
            // Row 0 holds both cameras side by side. Each cell must receive a picture and hide its
            // loading view.
            for (int column = 0; column < 2; column++) {
                ViewGroup cell = thumbnail(grid, 0, column);
                ImageView image = cell.findViewById(R.id.camera_stream_view);
                // The frame arrives from background work, so the looper is idled until the
                // ImageView has a drawable.
                TestSupport.idleUntil(() -> image.getDrawable() != null);
                assertEquals(View.GONE, cell.findViewById(R.id.loading).getVisibility());
            }
            // Tapping the first thumbnail must start FullScreenActivity with that camera's id.
            thumbnail(grid, 0, 0).findViewById(R.id.camera_stream_view).performClick();
            Intent full = shadowOf(grid).getNextStartedActivity();
            assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
            assertEquals(Database.getCameras(app).get(0).getId(), full.getIntExtra("id", -1));
        } finally {
            open.stop();
        }
    }

    @Test
    public void thumbnailShowsRetryAfterFailuresAndRetriesWhenTapped() throws Exception {
        // Starting and then stopping a server yields a port that nothing listens on, so every
        // request from this camera fails.
        server = new CameraServer(0, null, null).start();
        int port = server.getPort();
        server.stop();
        TestSupport.addCamera(app, "Gone", port, "DCS 930", "", "", -1);
        CamerasGridActivity grid = showGrid(new Intent(app, CamerasGridActivity.class));
        ViewGroup cell = thumbnail(grid, 0, 0);
        View retry = cell.findViewById(R.id.refresh);
        // Failure must appear as the refresh button becoming visible while the loading view stays
        // hidden.
        TestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cell.findViewById(R.id.loading).getVisibility());
        // The tap comes once the failed poller has ended and its last reports are handled, as a
        // user's would.
        TestSupport.idleUntilPollersEnd(CameraThumbnail.class);

        // Reopening the same port lets the retry reach a working server.
        server = new CameraServer(port, null, null).start();
        retry.performClick();
        // The tap must hide retry at once, before any frame arrives.
        assertEquals(View.GONE, retry.getVisibility());
        ImageView image = cell.findViewById(R.id.camera_stream_view);
        TestSupport.idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void manageCamerasListsAliasesAndOpensEditAndAdd() {
        CameraProfilesActivity profiles = Robolectric.setupActivity(CameraProfilesActivity.class);
        ListView list = profiles.findViewById(R.id.list);
        // With no cameras stored, the empty text is visible.
        assertEquals(View.VISIBLE, profiles.findViewById(R.id.empty).getVisibility());
        profiles.onOptionsItemSelected(new RoboMenuItem(R.id.add_profile));
        assertEquals(AddCameraActivity.class.getName(), shadowOf(profiles).getNextStartedActivity().getComponent().getClassName());

        Camera porch = TestSupport.addCamera(app, "Porch", 80, "DCS 930", "", "", -1);
        // A new activity is needed here: the first one loaded its list when it resumed and has not
        // resumed since.
        profiles = Robolectric.setupActivity(CameraProfilesActivity.class);
        list = profiles.findViewById(R.id.list);
        assertEquals("Porch", list.getAdapter().getItem(0).toString());
        // A null view is enough; the listener still receives position 0.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(profiles).getNextStartedActivity();
        assertEquals(EditCameraActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(porch.getId(), edit.getIntExtra("id", -1));
    }

    @Test
    public void addCameraSavesModelGroupAndDvrCountAndRefusesBadInput() {
        Database.addGroup("Garden", app);
        Database.addGroup("Shop", app);
        AddCameraActivity add = Robolectric.setupActivity(AddCameraActivity.class);
        Spinner models = add.findViewById(R.id.model_spinner);
        Spinner groups = add.findViewById(R.id.group_spinner);
        // The model spinner lists all 14 models. The group spinner starts with "None" and then
        // lists groups in the order added, so index 2 is Shop.
        assertEquals(14, models.getAdapter().getCount());
        assertEquals("None", groups.getAdapter().getItem(0));
        assertEquals("Shop", groups.getAdapter().getItem(2));
        View addButton = add.findViewById(R.id.add_button_img);

        // Each click with bad input must show its own error toast and store nothing, which the
        // isEmpty check below confirms.
        addButton.performClick();
        assertEquals(error(R.string.msg_err_empty_ip), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_camera_ip)).setText("127.0.0.1");
        ((EditText) add.findViewById(R.id.add_camera_alias)).setText("Aisle");
        ((CheckBox) add.findViewById(R.id.add_camera_dvr_check)).setChecked(true);
        // Checking the DVR box enables the camera count field.
        assertTrue(add.findViewById(R.id.add_camera_dvr_value).isEnabled());
        addButton.performClick();
        assertEquals(error(R.string.msg_err_empty_dvr_number_cameras_field), ShadowToast.getTextOfLatestToast());
        EditText count = add.findViewById(R.id.add_camera_dvr_value);
        count.setText("0");
        addButton.performClick();
        assertEquals(error(R.string.msg_err_empty_dvr_number_cameras_greater_than_zero), ShadowToast.getTextOfLatestToast());
        assertTrue(Database.getCameras(app).isEmpty());

        // A count of 3 stores three cameras from one click; the third stored camera carries 2 in
        // both its alias and its address.
        count.setText("3");
        // Model index 3 must be stored along with its video path, and group index 2 maps to Shop,
        // the second group returned.
        models.setSelection(3);
        groups.setSelection(2);
        addButton.performClick();
        List<Camera> cameras = Database.getCameras(app);
        assertEquals(3, cameras.size());
        assertEquals("Aisle 2", cameras.get(2).getAlias());
        assertEquals("127.0.0.1/cgi-bin/animate.cgi?2", cameras.get(2).getIp());
        assertEquals("DCS 2103/2130", cameras.get(0).getModelName());
        assertEquals("/video2.mjpg", cameras.get(0).getVideoExtension());
        assertEquals(Database.getGroups(app).get(1).getId(), cameras.get(0).getGroupId());
        // A successful save finishes the screen.
        assertTrue(add.isFinishing());
    }

    @Test
    public void editCameraPreselectsItsModelAndGroupSavesAndDeletes() {
        Database.addGroup("Garden", app);
        Database.addGroup("Shop", app);
        int shop = Database.getGroups(app).get(1).getId();
        // Stored with credentials and in the Shop group, so the edit screen has values it must
        // preselect.
        Camera till = TestSupport.addCamera(app, "Till", 80, "DCS 5020", "admin", "secret", shop);
        assertEquals(shop, till.getGroupId());

        Intent intent = new Intent(app, EditCameraActivity.class).putExtra("id", till.getId());
        EditCameraActivity edit = Robolectric.buildActivity(EditCameraActivity.class, intent).setup().get();
        assertEquals("DCS 5020", ((Spinner) edit.findViewById(R.id.model_spinner)).getSelectedItem());
        assertEquals("Shop", ((Spinner) edit.findViewById(R.id.group_spinner)).getSelectedItem());
        assertEquals("admin", ((EditText) edit.findViewById(R.id.edit_camera_username)).getText().toString());

        EditText ip = edit.findViewById(R.id.edit_camera_ip);
        // An empty IP must be refused with this toast and leave the stored IP unchanged.
        ip.setText("");
        edit.findViewById(R.id.edit_camera_save).performClick();
        assertEquals("IP field is empty.\nAt least this field must not be empty.", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", Database.getCameraById(till.getId(), app).getIp());

        ip.setText("127.0.0.2");
        ((EditText) edit.findViewById(R.id.edit_camera_alias_name)).setText("Counter");
        // A valid save updates alias and IP, keeps the group and finishes the screen.
        edit.findViewById(R.id.edit_camera_save).performClick();
        Camera saved = Database.getCameraById(till.getId(), app);
        assertEquals("Counter", saved.getAlias());
        assertEquals("127.0.0.2", saved.getIp());
        assertEquals(shop, saved.getGroupId());
        assertTrue(edit.isFinishing());

        // A fresh edit screen for the same id, whose delete menu item must remove the camera.
        edit = Robolectric.buildActivity(EditCameraActivity.class, intent).setup().get();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.delete_profile));
        assertTrue(Database.getCameras(app).isEmpty());
    }

    @Test
    public void camerasListShowsTheGroupsCamerasOrAllAndOpensFullScreen() {
        Database.addGroup("Garden", app);
        int garden = Database.getGroups(app).get(0).getId();
        TestSupport.addCamera(app, "Hall", 80, "DCS 930", "", "", -1);
        Camera lawn = TestSupport.addCamera(app, "Lawn", 80, "DCS 930", "", "", garden);

        // Without an extra, both cameras appear.
        CamerasListActivity all = Robolectric.setupActivity(CamerasListActivity.class);
        assertEquals(2, ((ListView) all.findViewById(R.id.list)).getAdapter().getCount());

        Intent intent = new Intent(app, CamerasListActivity.class).putExtra("id", garden);
        CamerasListActivity group = Robolectric.buildActivity(CamerasListActivity.class, intent).setup().get();
        ListView list = group.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lawn", list.getAdapter().getItem(0).toString());
        // The tap must send the tapped camera's id, not the group id that came in.
        list.performItemClick(null, 0, 0);
        Intent full = shadowOf(group).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(lawn.getId(), full.getIntExtra("id", -1));
    }
}
