/*
 * Lists camera groups from the database under an extra first entry for all cameras, and opens the
 * camera grid for the entry tapped. The list and its empty view are rebuilt on every resume. The
 * menu opens group management or an import/export dialog. Both dialog actions first obtain
 * external storage read permission through Nammu, which must be initialised first and must get
 * permission results forwarded to it. Import goes through a file picker whose result arrives in
 * onActivityResult under request code 102.
 */
package com.dalderel.plugs.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.developerpaul123.filepickerlibrary.FilePickerActivity;
import com.github.developerpaul123.filepickerlibrary.enums.Request;
import com.dalderel.plugs.R;
import com.dalderel.plugs.adapter.CameraGroupsArrayAdapter;
import com.dalderel.plugs.data.model.CamerasGroup;
import com.dalderel.plugs.helper.Database;
import com.dalderel.plugs.utils.Logr;

import java.util.ArrayList;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class CamerasGroupsActivity extends AppCompatActivity {

    ArrayList<CamerasGroup> data;
    ListView list;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nammu must be initialised before checkPermission or askForPermission is called.
        Nammu.init(this);

        setContentView(R.layout.activity_cameras_groups);

        emptyView = (TextView) findViewById(R.id.empty);

        // Get reference of widgets from XML layout
        list = (ListView) findViewById(R.id.list);
        // Set a item click listener for ListView
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Open the cameras grid; the first item shows all cameras, the others a single group
                Intent intent = new Intent(getApplicationContext(), CamerasGridActivity.class);
                if (i != 0) {
                    // Positions are offset by one from data because of the leading all-cameras
                    // row, so position 2 opens data.get(1).
                    intent.putExtra("id", data.get(i - 1).getId());
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloaded on each resume so the list reflects groups added, renamed or deleted in other
        // screens.
        data = Database.getGroups(this);
        list.setAdapter(new CameraGroupsArrayAdapter(this, data));
        if (data.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cameras_groups, menu);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.manage_groups:
                startActivity(new Intent(this, GroupProfilesActivity.class));
                break;
            case R.id.export_settings:
                // Item 0 imports from a picked file and item 1 exports the database; each runs
                // only once storage read permission is held.
                new AlertDialog.Builder(CamerasGroupsActivity.this).setItems(R.array.import_export_options, new DialogInterface.OnClickListener() {
                    // which is final so the permission callback, which may run later, can read it.
                    public void onClick(DialogInterface dialog, final int which) {

                        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
                            @Override
                            public void permissionGranted() {

                                if (which == 0) {
                                    Intent filePickerIntent = new Intent(CamerasGroupsActivity.this, FilePickerActivity.class);
                                    filePickerIntent.putExtra("request", Request.FILE);
                                    startActivityForResult(filePickerIntent, 102);
                                } else if (which == 1) {
                                    Database.exportDB(CamerasGroupsActivity.this);
                                }
                            }

                            @Override
                            public void permissionRefused() {

                            }
                        });
                    }
                }).show();

                break;
            default:
                break;
        }

        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the picker started with code 102 that returns a successful result leads to an import; a
     * null path is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Check if request code and result code match
        if (requestCode == 102 && resultCode == RESULT_OK) {
            //extract the file path
            String filePath = data.getStringExtra("fileExtraPath");

            if (filePath != null) {
                Database.importDB(filePath, this);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Nammu needs this forwarding to call the waiting PermissionCallback after the system
        // dialog closes.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs the callback at once when the permission is already held; otherwise Nammu asks the user
     * and calls it when the answer arrives in onRequestPermissionsResult.
     */
    public void requestPermission(String permission, PermissionCallback permissionCallback) {

        Logr.v("Permission", "" + Nammu.checkPermission(permission));
        if (Nammu.checkPermission(permission)) {
            Logr.v("Permission", "" + permission + " found");
            permissionCallback.permissionGranted();
        } else {
            Logr.v("Permission", "" + permission + "not found");
            Logr.v("Permission", "" + permission + "not shouldShowRequestPermissionRationale");
            Nammu.askForPermission(this, permission, permissionCallback);
        }
    }
}
