/*
 * Robolectric checks of a first launch and of a database upgrade. The first test relies on
 * PlugsApplication having already run initDB. It checks the three tables, the seeded models and
 * the first row of the launcher's list. The second test builds a version-11 camera table by hand,
 * runs initDB again, and checks that the upgrade filled each camera's video path from its model
 * and set the current schema version.
 */
package com.dalderel.plugs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.dalderel.plugs.activity.CamerasGroupsActivity;
import com.dalderel.plugs.data.model.Model;
import com.dalderel.plugs.helper.Database;
import com.github.belterex.mjpeg.Model.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensTheLauncherOnTheApplicationWithItsTables() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's Application class, so its onCreate has already built
        // the database before this line runs.
        assertTrue(app instanceof PlugsApplication);
        CamerasGroupsActivity activity = Robolectric.setupActivity(CamerasGroupsActivity.class);

        SQLiteDatabase db = app.openOrCreateDatabase(Database.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Counts only the three named tables, so extra tables such as android_metadata or
        // sqlite_sequence do not change the expected 3.
        Cursor tables = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN (?, ?, ?)",
                new String[]{"cameraGroups", Database.CAMERA_MODELS, Database.CAMERA_TABLE_NAME});
        tables.moveToFirst();
        assertEquals(3, tables.getInt(0));
        tables.close();
        db.close();

        List<Model> models = Database.getModels(app);
        // Pins the seeded model list: 14 rows, read back in their stored order and checked by
        // index.
        assertEquals(14, models.size());
        assertEquals("DCS 936", models.get(13).getName());
        assertEquals("/video2.mjpg", models.get(3).getVideoUrl());

        ListView list = activity.findViewById(R.id.list);
        // getView builds row 0 directly from the adapter, so the check does not depend on the list
        // having gone through a layout pass.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.group_name);
        assertEquals("Show All", first.getText().toString());
    }

    @Test
    public void upgradeAddsTheVideoColumnFilledFromEachCamerasModel() {
        Context app = RuntimeEnvironment.getApplication();
        // PlugsApplication has already created a database at the current version. Deleting it lets
        // the old schema be staged from nothing.
        app.deleteDatabase(Database.DATABASE_NAME);
        SQLiteDatabase db = app.openOrCreateDatabase(Database.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The staged table has no video column; the upgrade is expected to add it.
        db.execSQL("CREATE TABLE " + Database.CAMERA_TABLE_NAME + " (Id INTEGER PRIMARY KEY autoincrement, Alias VARCHAR,"
                + " IP VARCHAR, Port VARCHAR, _Username VARCHAR, _Password VARCHAR, imageExtension VARCHAR,"
                + " modelName VARCHAR, camera_group_id INTEGER)");
        db.execSQL("INSERT INTO " + Database.CAMERA_TABLE_NAME + " (Alias, IP, Port, imageExtension, modelName) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"Door", "127.0.0.1", "80", "/image/jpeg.cgi", "DCS 2103/2130"});
        // Marking the file as version 11 makes the next initDB treat it as an older install.
        db.setVersion(11);
        db.close();

        Database.initDB(app);

        // The model name in the staged row is what the upgrade must use to fill in /video2.mjpg.
        Camera door = Database.getCameras(app).get(0);
        assertEquals("/video2.mjpg", door.getVideoExtension());
        // camera_group_id was left null in the staged row; after the upgrade it is expected to
        // read back as -1.
        assertEquals(-1, door.getGroupId());
        assertEquals(14, Database.getModels(app).size());
        db = app.openOrCreateDatabase(Database.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The upgrade must also have raised the stored version to the current one.
        assertEquals(Database.DATABASE_VERSION, db.getVersion());
        db.close();
    }
}
