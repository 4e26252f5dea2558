/*
 * Keeps the app's camera list, camera groups and a seeded table of camera models in one private
 * SQLite database. Each static method opens the database, runs one query or statement, and closes
 * it again. initDB must run before the read and write methods, because it creates the three
 * tables, upgrades an older camera table by adding and filling videoExtension, and stores the
 * schema version. Reads turn cursor rows into Camera, CamerasGroup and Model objects, while writes
 * bind user values as statement arguments and map a group id of -1 to NULL. Errors are logged and
 * swallowed, so callers get empty lists, null or no change instead of exceptions, and exportDB and
 * importDB copy the whole database file to and from external storage.
 */
package com.dalderel.plugs.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.github.belterex.mjpeg.Model.Camera;
import com.dalderel.plugs.data.model.CamerasGroup;
import com.dalderel.plugs.data.model.Model;
import com.dalderel.plugs.utils.Logr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class Database {
    /**
     * Name passed to openOrCreateDatabase by every method and, with a .db suffix, the file name of
     * the exported copy.
     */
    public static final String DATABASE_NAME = "plugs";
    public static final String CAMERA_MODELS = "cameraModels";
    public static final String CAMERA_TABLE_NAME = "CameraTable";
    /**
     * Schema version that initDB writes into the database; a stored value below this sends initDB
     * through the videoExtension upgrade branch.
     */
    public static final int DATABASE_VERSION = 12;

    /**
     * Returns every camera whose camera_group_id equals the given id. Cameras with a NULL group
     * never match, so ungrouped cameras aren't returned for any id, including -1. On an exception
     * the list holds the rows read before the failure, possibly none.
     */
    public static ArrayList<Camera> getCamerasByGroupId(final Context context, int cameraGroupId) {
        ArrayList<Camera> data = new ArrayList<>();
        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            String myDataQuery = "SELECT * from " + CAMERA_TABLE_NAME + " WHERE camera_group_id=" + cameraGroupId;

            Cursor myDataCursor = myDataBase_Conf.rawQuery(myDataQuery, null);

            //Here we move through the cursor and fill the list
            if (myDataCursor.moveToFirst()) {
                do {
                    // Each row becomes a Camera built from the cursor at its current position; the
                    // loop ends when moveToNext returns false.
                    if (myDataCursor.getColumnCount() > 0) {
                        Camera myData_Conf = new Camera(myDataCursor);

                        data.add(myData_Conf);
                    }
                } while (myDataCursor.moveToNext());
            }
            myDataCursor.close();
            myDataBase_Conf.close();
        } catch (Exception e) {
            Logr.stackTrack(e);
            if (myDataBase_Conf != null)
                myDataBase_Conf.close();
        }
        return data;

    }


    /**
     * Same cursor walk as getCamerasByGroupId but without a filter, so grouped and ungrouped
     * cameras are both returned.
     */
    public static ArrayList<Camera> getCameras(final Context context) {
        ArrayList<Camera> data = new ArrayList<>();
        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            String myDataQuery = "SELECT * from " + CAMERA_TABLE_NAME;

            Cursor myDataCursor = myDataBase_Conf.rawQuery(myDataQuery, null);

            //Here we move through the cursor and fill the list
            if (myDataCursor.moveToFirst()) {
                do {
                    if (myDataCursor.getColumnCount() > 0) {
                        Camera myData_Conf = new Camera(myDataCursor);

                        data.add(myData_Conf);
                    }
                } while (myDataCursor.moveToNext());
            }
            myDataCursor.close();
            myDataBase_Conf.close();
        } catch (Exception e) {
            Logr.stackTrack(e);
            if (myDataBase_Conf != null)
                myDataBase_Conf.close();
        }
        return data;

    }

    /**
     * Builds each CamerasGroup from column 0 (Id) and column 1 (name), the order
     * createCameraGroupsTable declares them in. Unlike getGroupById it doesn't create the table
     * first, so a missing cameraGroups table is logged and yields an empty list.
     */
    public static ArrayList<CamerasGroup> getGroups(final Context context) {
        ArrayList<CamerasGroup> data = new ArrayList<>();
        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            String myDataQuery = "SELECT * from cameraGroups";

            Cursor myDataCursor = myDataBase_Conf.rawQuery(myDataQuery, null);

            //Here we move through the cursor and fill the list
            if (myDataCursor.moveToFirst()) {
                do {
                    if (myDataCursor.getColumnCount() > 0) {
                        CamerasGroup myData_Conf = new CamerasGroup(myDataCursor.getInt(0), myDataCursor.getString(1));

                        data.add(myData_Conf);
                    }
                } while (myDataCursor.moveToNext());
            }
            myDataCursor.close();
            myDataBase_Conf.close();
        } catch (Exception e) {
            Logr.stackTrack(e);
            if (myDataBase_Conf != null)
                myDataBase_Conf.close();
        }
        return data;

    }

    /**
     * Columns 0 to 3 are Id, name, image_url and video_url in the order createCameraModelsTable
     * declares them, and the Model constructor receives them positionally.
     */
    public static ArrayList<Model> getModels(final Context context) {
        ArrayList<Model> data = new ArrayList<>();
        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            String myDataQuery = "SELECT * from " + CAMERA_MODELS;

            Cursor myDataCursor = myDataBase_Conf.rawQuery(myDataQuery, null);

            //Here we move through the cursor and fill the list
            if (myDataCursor.moveToFirst()) {
                do {
                    if (myDataCursor.getColumnCount() > 0) {
                        Model myData_Conf = new Model(myDataCursor.getInt(0), myDataCursor.getString(1), myDataCursor.getString(2), myDataCursor.getString(3));

                        data.add(myData_Conf);
                    }
                } while (myDataCursor.moveToNext());
            }
            myDataCursor.close();
            myDataBase_Conf.close();
        } catch (Exception e) {
            Logr.stackTrack(e);
            if (myDataBase_Conf != null)
                myDataBase_Conf.close();
        }
        return data;

    }

    /**
     * Returns the camera with the given Id, or null when no row matches or the query fails; only
     * the first row is used.
     */
    public static Camera getCameraById(int id, final Context context) {
        Camera camera = null;
        SQLiteDatabase myDatabase_Conf = null;
        try {
            myDatabase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            String myDataQuery = "SELECT * from " + CAMERA_TABLE_NAME + " where ID =" + id;

            Cursor myDataCursor = myDatabase_Conf.rawQuery(myDataQuery, null);
            if (myDataCursor.moveToFirst() && myDataCursor.getColumnCount() > 0) {
                camera = new Camera(myDataCursor);
            }
            myDataCursor.close();
            myDatabase_Conf.close();
        } catch (Exception e) {
            if (myDatabase_Conf != null)
                myDatabase_Conf.close();
            Logr.stackTrack(e);
        }
        return camera;
    }

    /**
     * Creates cameraGroups if it doesn't exist yet, so a lookup before any group has been added
     * returns null instead of failing on a missing table.
     */
    public static CamerasGroup getGroupById(int id, final Context context) {
        CamerasGroup group = null;
        SQLiteDatabase myDatabase_Conf = null;
        try {
            myDatabase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            myDatabase_Conf.execSQL("CREATE TABLE IF NOT EXISTS cameraGroups (Id INTEGER PRIMARY KEY autoincrement, name VARCHAR)");

            String myDataQuery = "SELECT * from cameraGroups where ID =" + id;

            Cursor myDataCursor = myDatabase_Conf.rawQuery(myDataQuery, null);
            if (myDataCursor.moveToFirst() && myDataCursor.getColumnCount() > 0) {
                group = new CamerasGroup(myDataCursor);
            }
            myDataCursor.close();
            myDatabase_Conf.close();
        } catch (Exception e) {
            Logr.stackTrack(e);
            if (myDatabase_Conf != null)
                myDatabase_Conf.close();
        }
        return group;
    }

    /**
     * Creates the camera table only when absent, so later calls keep an existing table's rows and
     * columns unchanged; an older table without videoExtension is handled by initDB, not here.
     * camera_group_id references cameraGroups with ON DELETE SET NULL.
     */
    public static void createCameraTable(SQLiteDatabase myDataBase) {
        myDataBase.execSQL("CREATE TABLE IF NOT EXISTS " + CAMERA_TABLE_NAME + " " +
                "(Id INTEGER PRIMARY KEY autoincrement, Alias VARCHAR, IP VARCHAR," +
                " Port VARCHAR, _Username VARCHAR, _Password VARCHAR, " +
                "imageExtension VARCHAR, modelName VARCHAR," +
                "camera_group_id INTEGER REFERENCES cameraGroups(Id) ON DELETE SET NULL," +
                "videoExtension VARCHAR)");
    }

    /**
     * Creates the models table and inserts the built-in rows with fixed Ids 0 to 13. INSERT OR
     * IGNORE skips any row whose Id already exists, so calling this on every initDB adds no
     * duplicates and leaves existing rows with those Ids as they are.
     */
    public static void createCameraModelsTable(SQLiteDatabase myDataBase) {
        myDataBase.execSQL("CREATE TABLE IF NOT EXISTS " + CAMERA_MODELS + " (Id INTEGER PRIMARY KEY autoincrement, name VARCHAR, image_url VARCHAR,video_url VARCHAR)");

        // insert a new row
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(0, 'Axis 213', '/jpg/image.jpg','/mjpg/video.mjpg')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(1, 'Cisco WVC 201', '/img/','/img/video.mjpeg')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(2, 'DCS 930', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(3, 'DCS 2103/2130', '/image/jpeg.cgi','/video2.mjpg')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(4, 'DCS 2121', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(5, 'DCS 5020', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(6, 'DCS 5211/5222L', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(7, 'DCS 6010', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(8, 'DCS 6113', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(9, 'DCS 7010', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(10, 'DCS 7110', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(11, 'DCS 4703', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(12, 'DCS 4602', '/image/jpeg.cgi','/video/mjpg.cgi')");
        myDataBase.execSQL("INSERT OR IGNORE INTO " + CAMERA_MODELS + " values(13, 'DCS 936', '/image/jpeg.cgi','/video/mjpg.cgi')");
    }

    /**
     * Target of camera_group_id; Id comes from autoincrement when addGroup inserts only a name.
     */
    public static void createCameraGroupsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS cameraGroups (Id INTEGER PRIMARY KEY autoincrement, name VARCHAR)");
    }

    /**
     * Prepares the database for the other methods: an optional upgrade of an older schema, then
     * the version stamp, then creation of any missing tables.
     */
    public static void initDB(Context context) {

        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            myDataBase_Conf.execSQL("PRAGMA foreign_keys=ON");

            Log.v("DB", "DB PREVIOUS VERSION " + myDataBase_Conf.getVersion());
            Log.v("DB", "DB CURRENT VERSION " + DATABASE_VERSION);

            // The upgrade branch runs only while the stored version is lower, e.g. a database
            // stamped 11 takes it once, and after setVersion stores 12 later calls skip it.
            if (myDataBase_Conf.getVersion() < DATABASE_VERSION) {
                //check if table exist
                boolean tableExist = isTableExists(CAMERA_TABLE_NAME, myDataBase_Conf);

                if (tableExist) {
                    Cursor cursor = myDataBase_Conf.query(CAMERA_TABLE_NAME, null, null, null, null, null, null);
                    // Querying all columns lets getColumnIndex report -1 when an older camera
                    // table predates videoExtension.
                    if (cursor.getColumnIndex("videoExtension") == -1) {
                        // The models table is rebuilt before the UPDATE below, because that UPDATE
                        // reads video_url from it and needs the table with that column and its
                        // seeded rows.
                        myDataBase_Conf.execSQL("DROP TABLE IF EXISTS " + CAMERA_MODELS);
                        createCameraModelsTable(myDataBase_Conf);

                        Log.d("col", "videoExtension not found");
                        //Column does not exists create it
                        myDataBase_Conf.execSQL("ALTER TABLE " + CAMERA_TABLE_NAME + " ADD COLUMN videoExtension VARCHAR");

                        // fill the new column from the video url of each camera's model
                        String updateQuery = "UPDATE " + CAMERA_TABLE_NAME + " SET videoExtension = (SELECT video_url FROM "
                                + CAMERA_MODELS + " WHERE name = " + CAMERA_TABLE_NAME + ".modelName)";
                        // Each camera takes the video_url of the model whose name equals its
                        // modelName; a camera whose modelName matches no model gets NULL from the
                        // subquery.
                        myDataBase_Conf.execSQL(updateQuery);
                    }
                    cursor.close();
                }
                // no camera table yet: recreate the models table
                else if (isTableExists(CAMERA_MODELS, myDataBase_Conf)) {
                    // Without a camera table there is nothing to migrate, so only an existing
                    // models table is dropped and reseeded with the current columns.
                    myDataBase_Conf.execSQL("DROP TABLE IF EXISTS " + CAMERA_MODELS);
                    createCameraModelsTable(myDataBase_Conf);
                }
            }

            // Written on every call, not only after an upgrade, so a new database is stamped with
            // the current version as well.
            myDataBase_Conf.setVersion(DATABASE_VERSION);
            // cameraGroups is created before CameraTable, whose camera_group_id references it.
            createCameraGroupsTable(myDataBase_Conf);
            // Also runs after a reseed in the upgrade branch; its inserts are then ignored because
            // the Ids already exist.
            createCameraModelsTable(myDataBase_Conf);
            createCameraTable(myDataBase_Conf);
        } catch (Exception e) {
            // Failures are logged; the finally block still closes the connection.
            Logr.stackTrack(e, true);
        } finally {
            if (myDataBase_Conf != null) {
                myDataBase_Conf.close();
            }
        }
    }

    public static void fillVideoExtensionColumnUponUpgrade(SQLiteDatabase database) {

    }

    /**
     * Looks the name up in sqlite_master. DISTINCT collapses the extra rows an index or trigger on
     * the same table would add, and any row at all counts as existing.
     */
    private static boolean isTableExists(String tableName, SQLiteDatabase myDataBase) {
        boolean isExists = false;
        Cursor cursor = myDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExists = true;
            }
            cursor.close();
        }
        return isExists;
    }


    /**
     * Inserts entriesNo rows, opening and closing the database for each. A failed insert is logged
     * and the loop moves on, so some rows may be added and others not, and an entriesNo of 0 or
     * less inserts nothing.
     */
    public static void addCamera(String username, String password, String alias, String IP, String Port, String imageExtension, String videoExtension, String modelName, boolean DVR_Camera, int entriesNo, int cameraGroupId, Context context) {
        for (int i = 0; i < entriesNo; i++) {
            // For a regular camera every row gets the same alias, with an empty alias replaced by
            // "No Alias". For a DVR camera the loop index is appended, e.g. alias "Door" with
            // entriesNo 3 gives "Door 0", "Door 1" and "Door 2", and an empty alias gives "No
            // Alias 0" and so on.
            String cameraAlias = !DVR_Camera ? alias.length() > 0 ? alias : "No Alias" : alias.length() > 0 ? alias + " " + i : "No Alias " + i;
            // DVR rows differ by the index after a fixed path: IP "host" becomes
            // "host/cgi-bin/animate.cgi?0", then "?1" and so on, while a regular camera keeps IP
            // unchanged.
            String cameraIp = !DVR_Camera ? IP : IP + "/cgi-bin/animate.cgi?" + i;
            // Value order must follow the column list in the INSERT below; the group id goes
            // through getInsertCameraGroupId so -1 is stored as NULL.
            Object[] valuesToInsert = {cameraAlias, cameraIp, Port, username, password, imageExtension, videoExtension, modelName, getInsertCameraGroupId(cameraGroupId)};
            SQLiteDatabase myDataBase_Conf = null;
            try {
                myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

                myDataBase_Conf.execSQL("INSERT INTO " + CAMERA_TABLE_NAME + " (Alias, IP, Port, _Username, _Password, imageExtension, videoExtension, modelName, camera_group_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", valuesToInsert);
            } catch (Exception e) {
                Logr.stackTrack(e);
            } finally {
                if (myDataBase_Conf != null)
                    myDataBase_Conf.close();
            }
        }
    }

    /**
     * Inserts only the name; the group's Id comes from autoincrement, and duplicate names are
     * accepted because name has no unique constraint.
     */
    public static void addGroup(String groupName, Context context) {
        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            myDataBase_Conf.execSQL("INSERT INTO cameraGroups (name) VALUES (?)", new Object[]{groupName});
        } catch (Exception e) {
            Logr.stackTrack(e);
        } finally {
            if (myDataBase_Conf != null)
                myDataBase_Conf.close();
        }
    }

    /**
     * -1 means no group and becomes NULL in the table, while any other id passes through, e.g. -1
     * gives null and 4 gives 4. Returning Integer lets the null reach the bound statement
     * arguments.
     */
    public static Integer getInsertCameraGroupId(int camera_group_id) {
        return camera_group_id == -1 ? null : camera_group_id;
    }


    /**
     * Overwrites every editable column of the camera with the given Id; an Id with no row updates
     * nothing and raises no error.
     */
    public static void editCamera(String username, String password, int id, String alias, String IP, String Port, String imageExtension, String videoExtension, String modelName, int cameraGroupId, Context context) {
        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            // The argument array lists camera_group_id before modelName to match the SET clause
            // order; changing one order without the other would store values in the wrong columns.
            myDataBase_Conf.execSQL("UPDATE " + CAMERA_TABLE_NAME
                    + " SET Alias = ?"
                    + ", IP = ?"
                    + ", Port = ?"
                    + ",_Username = ?"
                    + ",_Password = ?"
                    + ", imageExtension = ?"
                    + ", videoExtension = ?"
                    + ", camera_group_id = ?"
                    + ", modelName = ?"
                    + " WHERE Id = " + id,
                    new Object[]{alias, IP, Port, username, password, imageExtension, videoExtension,
                            getInsertCameraGroupId(cameraGroupId), modelName});

        } catch (Exception e) {
            Logr.stackTrack(e);
        } finally {
            if (myDataBase_Conf != null)
                myDataBase_Conf.close();
        }
    }

    /**
     * Renames the group with the given Id; the name is bound as an argument while the Id is
     * appended as a number.
     */
    public static void editGroup(String groupName, int groupId, Context context) {
        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            myDataBase_Conf.execSQL("UPDATE cameraGroups"
                    + " SET name = ?"
                    + " WHERE Id = " + groupId, new Object[]{groupName});
        } catch (Exception e) {
            Logr.stackTrack(e);
        } finally {
            if (myDataBase_Conf != null)
                myDataBase_Conf.close();
        }
    }


    /**
     * Removes one camera by Id; nothing happens when no row has that Id.
     */
    public static void deleteCamera(int id, Context context) {
        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            myDataBase_Conf.execSQL("DELETE FROM " + CAMERA_TABLE_NAME + " WHERE Id = " + id);
        } catch (Exception e) {
            Logr.stackTrack(e);
        } finally {
            if (myDataBase_Conf != null)
                myDataBase_Conf.close();
        }
    }

    /**
     * Copies the raw database file to plugs.db in the root of external storage, overwriting an
     * earlier export, and then opens a share chooser for that copy.
     */
    public static void exportDB(Context context) {
        File sd = Environment.getExternalStorageDirectory();

        String currentDBPath = context.getDatabasePath(DATABASE_NAME).toString();
        Log.i("exportDB", currentDBPath);
        String backupDBPath = DATABASE_NAME + ".db";
        File currentDB = new File(currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        try (@SuppressWarnings("ConstantConditions") FileChannel src = new FileInputStream(currentDB).getChannel();
             @SuppressWarnings("ConstantConditions") FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            // transferFrom copies src.size() bytes to the destination starting at position 0; both
            // channels close when the try block ends.
            dst.transferFrom(src, 0, src.size());

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(backupDB));

            context.startActivity(Intent.createChooser(intent, "Send Exported Database File..."));

            // Shown as soon as the chooser is started, whether or not the user goes on to send the
            // file.
            Toast.makeText(context, "Database Exported Successfully!", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // Only IOException reaches this branch; the toast and log report a failed copy.
            Toast.makeText(context, "Error Exporting Database!", Toast.LENGTH_LONG).show();
            Logr.stackTrack(e);
        }
    }

    /**
     * Overwrites the app's database file with the file at filePath. FileOutputStream truncates the
     * old file first, so the result is a byte copy of the chosen file.
     */
    public static void importDB(String filePath, Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            // When external storage isn't writable the method returns without copying and without
            // a toast.
            if (sd.canWrite()) {
                String currentDBPath = context.getDatabasePath(DATABASE_NAME).toString();
                File currentDB = new File(currentDBPath);
                File backupDB = new File(filePath);

                try (@SuppressWarnings("ConstantConditions") FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                // Reached only after both channels have closed at the end of the inner try.
                Toast.makeText(context, "Database Imported Successfully!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logr.stackTrack(e);
            Toast.makeText(context, "Error Importing Database!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the group, then sets camera_group_id to NULL on its cameras so they become ungrouped
     * and still appear in getCameras.
     */
    public static void deleteGroup(int groupId, Context context) {
        SQLiteDatabase myDataBase_Conf = null;
        try {
            myDataBase_Conf = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            myDataBase_Conf.execSQL("DELETE FROM cameraGroups WHERE Id = " + groupId);
            myDataBase_Conf.execSQL("UPDATE " + CAMERA_TABLE_NAME + " SET camera_group_id = NULL WHERE camera_group_id = " + groupId);
        } catch (Exception e) {
            Logr.stackTrack(e);
        } finally {
            if (myDataBase_Conf != null)
                myDataBase_Conf.close();
        }
    }
}
