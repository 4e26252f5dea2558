/*
 * Edits one stored camera whose id comes as an "id" intent extra. Its fields are filled from
 * Database. A model spinner lists model names in the same order as the models list. A group
 * spinner lists "None" followed by the groups, so spinner positions map back to list indexes.
 * Saving requires a non-empty IP, writes every field plus the chosen model's image and video URLs,
 * sets CamerasGridActivity.update so the grid reloads, and closes the screen. The menu's delete
 * item removes the camera the same way.
 */
package com.dalderel.plugs.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.belterex.mjpeg.Model.Camera;
import com.dalderel.plugs.R;
import com.dalderel.plugs.data.model.CamerasGroup;
import com.dalderel.plugs.data.model.Model;
import com.dalderel.plugs.helper.Database;

import java.util.ArrayList;

public class EditCameraActivity extends AppCompatActivity {

    EditText editAlias;
    EditText editIp;
    EditText editUsername;
    EditText editPassword;
    EditText editPort;
    Button saveButton;
    Spinner spinner;
    Spinner groupSpinner;
    ArrayList<Model> models;
    ArrayList<CamerasGroup> camerasGroups;
    int id;
    /**
     * Log tag, set to the class name.
     */
    public final String TAG = getClass().getName();

    /**
     * Toggles the soft keyboard: it is shown forced, or hidden if it was shown only implicitly.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_camera);

        // The intent must carry extras, since getExtras is used without a null check.
        id = getIntent().getExtras().getInt("id");
        editAlias = (EditText) findViewById(R.id.edit_camera_alias_name);
        editIp = (EditText) findViewById(R.id.edit_camera_ip);
        editUsername = (EditText) findViewById(R.id.edit_camera_username);
        editPassword = (EditText) findViewById(R.id.edit_camera_password);
        editPort = (EditText) findViewById(R.id.edit_camera_port);
        saveButton = (Button) findViewById(R.id.edit_camera_save);

        Camera data = Database.getCameraById(id, this);

        editAlias.setText(data.getAlias());
        showSoftKeyboard();
        editIp.setText(data.getIp());
        editPort.setText(data.getPort());
        editUsername.setText(data.getUsername());
        editPassword.setText(data.getPassword());


        spinner = (Spinner) findViewById(R.id.model_spinner);
        models = Database.getModels(this);
        // names.get(i) matches models.get(i), so a spinner position indexes models directly when
        // saving.
        ArrayList<String> names = new ArrayList<>();

        Log.v(TAG, "models " + models.size());
        for (int i = 0; i < models.size(); i++) {
            names.add(models.get(i).getName());
        }
        Log.v(TAG, "names " + names.size());

        spinner.setPrompt("Camera Model");
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, names));

        // Preselects the camera's current model by its name.
        spinner.setSelection(names.indexOf(data.getModelName()));


        groupSpinner = (Spinner) findViewById(R.id.group_spinner);

        camerasGroups = Database.getGroups(this);

        Log.v(TAG, "camerasGroups " + camerasGroups.size());

        ArrayList<String> groupNames = new ArrayList<>();
        // Position 0 stands for no group, so group i sits at spinner position i + 1.
        groupNames.add("None");

        for (int i = 0; i < camerasGroups.size(); i++) {
            groupNames.add(camerasGroups.get(i).getName());
        }

        Log.v(TAG, "groupNames " + groupNames.size());

        groupSpinner.setPrompt("Camera Group");
        groupSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, groupNames));


        // A negative group id means the camera has no group, and the spinner stays on "None".
        if (data.getGroupId() >= 0) {

            // Crashlytics breadcrumbs recorded before the lookup are attached to any later crash
            // report.
            Crashlytics.log("data.getGroupId() " + data.getGroupId());
            Crashlytics.log("data.getAlias() " + data.getAlias());

            CamerasGroup camerasGroup = Database.getGroupById(data.getGroupId(), this);

            Crashlytics.log("Database.getGroupById(data.getGroupId(), this) " + camerasGroup);

            // The group may no longer exist, in which case the spinner stays on "None".
            if (camerasGroup != null) {
                groupSpinner.setSelection(groupNames.indexOf(camerasGroup.getName()));
            }

        }


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the IP is required; alias, port, username and password may be empty.
                if (editIp.getText().length() > 0) {
                    // Group position 0 saves -1, and any other position saves the id of the group
                    // at position - 1, so position 2 saves the second group's id.
                    Database.editCamera(
                            editUsername.getText().toString(),
                            editPassword.getText().toString(),
                            id,
                            editAlias.getText().toString(),
                            editIp.getText().toString(),
                            editPort.getText().toString(),
                            models.get(spinner.getSelectedItemPosition()).getImageUrl(),
                            models.get(spinner.getSelectedItemPosition()).getVideoUrl(),
                            models.get(spinner.getSelectedItemPosition()).getName(),
                            groupSpinner.getSelectedItemPosition() == 0 ? -1 : camerasGroups.get(groupSpinner.getSelectedItemPosition() - 1).getId(),
                            v.getContext());
                    // Makes the grid reload cameras on its next onResume.
                    CamerasGridActivity.update = true;
                    finish();
                } else {
                    Toast.makeText(v.getContext(), "IP field is empty.\nAt least this field must not be empty.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Deletes the camera and flags the grid for reload before closing.
            case R.id.delete_profile:
                Database.deleteCamera(id, this);
                CamerasGridActivity.update = true;
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
