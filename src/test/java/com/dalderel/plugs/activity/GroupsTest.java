/*
 * Checks the group screens under Robolectric by seeding groups through the Database helper and
 * following the intents that each activity starts. The home list shows an empty view until a group
 * exists. After that it shows one leading row plus one row per group. Its rows and row buttons
 * open the grid or list activity with the group's id, or with no id from the leading row. Further
 * tests follow the manage menu to the profiles list and its add item, and check that adding or
 * renaming refuses an empty name. They also check that deleting a group leaves its cameras with
 * group id -1.
 */
package com.dalderel.plugs.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalderel.plugs.R;
import com.dalderel.plugs.TestSupport;
import com.dalderel.plugs.data.model.CamerasGroup;
import com.dalderel.plugs.helper.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Intent for activityClass carrying a group id under the "id" extra, the same key the started
     * intents are checked for below.
     */
    private Intent withId(Class<?> activityClass, int id) {
        return new Intent(app, activityClass).putExtra("id", id);
    }

    @Test
    public void homeListsShowAllThenEachGroupAndOpensGridOrList() {
        // The controller is kept so that home can be paused and resumed after groups change.
        ActivityController<CamerasGroupsActivity> controller = Robolectric.buildActivity(CamerasGroupsActivity.class).setup();
        CamerasGroupsActivity home = controller.get();
        // Before any group exists, the empty view is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty).getVisibility());

        // Added after setup, so home shows it only once it reloads on pause and resume.
        Database.addGroup("Garden", app);
        int garden = Database.getGroups(app).get(0).getId();
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.empty).getVisibility());
        ListView list = home.findViewById(R.id.list);
        // Two rows for one group: the leading row at 0 and Garden at position 1.
        assertEquals(2, list.getAdapter().getCount());

        // Clicking the group's row opens the grid activity with that group's id.
        list.performItemClick(null, 1, 1);
        Intent grid = shadowOf(home).getNextStartedActivity();
        assertEquals(CamerasGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(garden, grid.getIntExtra("id", -1));
        list.performItemClick(null, 0, 0);
        // The leading row opens the grid without any id.
        assertFalse(shadowOf(home).getNextStartedActivity().hasExtra("id"));

        // Builds row 1 from the adapter so that the buttons inside it can be clicked; they are
        // views of their own, apart from the list's item click.
        View gardenRow = list.getAdapter().getView(1, null, list);
        gardenRow.findViewById(R.id.open_grid).performClick();
        assertEquals(garden, shadowOf(home).getNextStartedActivity().getIntExtra("id", -1));
        // openlist goes to the list activity instead, with the same id.
        gardenRow.findViewById(R.id.openlist).performClick();
        Intent camerasList = shadowOf(home).getNextStartedActivity();
        assertEquals(CamerasListActivity.class.getName(), camerasList.getComponent().getClassName());
        assertEquals(garden, camerasList.getIntExtra("id", -1));
        // The leading row's list button also starts without an id.
        list.getAdapter().getView(0, null, list).findViewById(R.id.openlist).performClick();
        assertFalse(shadowOf(home).getNextStartedActivity().hasExtra("id"));
    }

    @Test
    public void manageGroupsListsThemAndOpensEditAndAdd() {
        CamerasGroupsActivity home = Robolectric.setupActivity(CamerasGroupsActivity.class);
        // The manage_groups menu item opens the profiles activity, and its intent is reused below
        // to build that activity.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.manage_groups));
        Intent manage = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupProfilesActivity.class.getName(), manage.getComponent().getClassName());

        // Seeded before the profiles activity is built. Its list then holds both groups in
        // insertion order with no leading row, so Shop is at position 1.
        Database.addGroup("Garden", app);
        Database.addGroup("Shop", app);
        GroupProfilesActivity profiles = Robolectric.buildActivity(GroupProfilesActivity.class, manage).setup().get();
        ListView list = profiles.findViewById(R.id.list);
        assertEquals("Shop", list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        // The started intent carries the id of the second group getGroups returns, so the list and
        // getGroups are expected in the same order.
        assertEquals(Database.getGroups(app).get(1).getId(), shadowOf(profiles).getNextStartedActivity().getIntExtra("id", -1));
        // The add_profile menu item opens the add activity.
        profiles.onOptionsItemSelected(new RoboMenuItem(R.id.add_profile));
        assertEquals(AddGroupActivity.class.getName(), shadowOf(profiles).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addGroupSavesTheNameAndRefusesAnEmptyOne() {
        AddGroupActivity add = Robolectric.setupActivity(AddGroupActivity.class);
        Button button = add.findViewById(R.id.add_button_img);
        // With the name field left empty, a click must only toast: nothing is stored and the
        // activity stays open.
        button.performClick();
        assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(Database.getGroups(app).isEmpty());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.add_group_name)).setText("Garage");
        button.performClick();
        assertEquals("Garage", Database.getGroups(app).get(0).getName());
        assertTrue(add.isFinishing());
    }

    @Test
    public void editGroupRenamesRefusesEmptyAndDeleteLeavesItsCamerasUngrouped() {
        Database.addGroup("Garden", app);
        int garden = Database.getGroups(app).get(0).getId();
        // A camera in the group, on port 80 with empty user and password, so the delete below has
        // a camera to move out of the group.
        TestSupport.addCamera(app, "Gate", 80, "DCS 930", "", "", garden);

        // The edit activity gets the group through the id extra and fills its name field from it.
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, withId(EditGroupActivity.class, garden)).setup().get();
        EditText name = edit.findViewById(R.id.edit_camera_alias_name);
        assertEquals("Garden", name.getText().toString());
        // An empty name is refused with a toast, and the stored name stays Garden.
        name.setText("");
        edit.findViewById(R.id.edit_camera_save).performClick();
        assertEquals("Name field cannot be empty.", ShadowToast.getTextOfLatestToast());
        assertEquals("Garden", Database.getGroupById(garden, app).getName());
        // A new name is saved under the same id, and the activity finishes.
        name.setText("Back yard");
        edit.findViewById(R.id.edit_camera_save).performClick();
        assertEquals("Back yard", Database.getGroupById(garden, app).getName());
        assertTrue(edit.isFinishing());

        // A fresh activity, since the first one has finished.
        edit = Robolectric.buildActivity(EditGroupActivity.class, withId(EditGroupActivity.class, garden)).setup().get();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.delete_profile));
        List<CamerasGroup> groups = Database.getGroups(app);
        assertTrue(groups.isEmpty());
        // The group's camera is kept with group id -1, and none remain under the old id.
        assertEquals(-1, Database.getCameras(app).get(0).getGroupId());
        assertTrue(Database.getCamerasByGroupId(app, garden).isEmpty());
    }
}
