/*
 * Collects a new camera's address, port, credentials, model, optional DVR channel count and
 * optional group from a form and stores them through Database.addCamera. onCreate loads the models
 * and groups once into fields and fills each spinner with their names in list order, so a spinner
 * position indexes those lists directly. The group spinner has an extra "None" entry in front,
 * which shifts its positions by one. The add button checks the IP and DVR fields, writes the
 * record, raises the static CamerasGridActivity.update flag and closes the activity.
 */
package com.dalderel.plugs.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalderel.plugs.R;
import com.dalderel.plugs.data.model.CamerasGroup;
import com.dalderel.plugs.data.model.Model;
import com.dalderel.plugs.helper.Database;

import java.util.ArrayList;

public class AddCameraActivity extends AppCompatActivity {

    EditText alias;
    EditText cameraIp;
    EditText port;
    EditText user;
    EditText pass;
    CheckBox DVRCheck;
    EditText DVRValue;
    Button add;
    TextView error;
    Spinner modelSpinner;
    Spinner groupSpinner;
    /**
     * Same order as modelSpinner's entries, so the selected position is used directly as the index
     * when the record is built.
     */
    ArrayList<Model> models;
    /**
     * Group spinner position p maps to camerasGroups.get(p - 1), because position 0 is the "None"
     * entry.
     */
    ArrayList<CamerasGroup> camerasGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);

        alias = (EditText) findViewById(R.id.add_camera_alias);
        cameraIp = (EditText) findViewById(R.id.add_camera_ip);
        port = (EditText) findViewById(R.id.add_camera_port);
        DVRCheck = (CheckBox) findViewById(R.id.add_camera_dvr_check);
        DVRValue = (EditText) findViewById(R.id.add_camera_dvr_value);
        user = (EditText) findViewById(R.id.add_camera_username);
        pass = (EditText) findViewById(R.id.add_camera_password);
        add = (Button) findViewById(R.id.add_button_img);
        error = (TextView) findViewById(R.id.error);

        // spinner
        modelSpinner = (Spinner) findViewById(R.id.model_spinner);
        models = Database.getModels(this);

        ArrayList<String> modelNames = new ArrayList<>();

        // Names are added in list order, which keeps spinner position i matching models.get(i).
        for (int i = 0; i < models.size(); i++) {
            modelNames.add(models.get(i).getName());
        }

        modelSpinner.setPrompt(getString(R.string.camera_model));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, modelNames);
        modelSpinner.setAdapter(spinnerAdapter);
        modelSpinner.setSelection(0);


        // group spinner
        groupSpinner = (Spinner) findViewById(R.id.group_spinner);
        camerasGroups = Database.getGroups(this);

        ArrayList<String> groupNames = new ArrayList<>();
        // Position 0 means no group and is saved as -1, the same value Camera uses for an
        // ungrouped camera.
        groupNames.add("None");

        for (int i = 0; i < camerasGroups.size(); i++) {
            groupNames.add(camerasGroups.get(i).getName());
        }
        groupSpinner.setPrompt(getString(R.string.camera_group));
        groupSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, groupNames));


        DVRCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The count field can be edited only while DVR is checked, and its value is read
                // only in that case.
                if (isChecked) {
                    DVRValue.setEnabled(true);
                } else {
                    DVRValue.setEnabled(false);
                }

            }
        });

        add.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                // Only the IP is required; alias, port, username and password may be empty
                // strings.
                if (cameraIp.getText().length() > 0) {

                    boolean isDvr = DVRCheck.isChecked();
                    // A camera that is not a DVR is stored as a single camera.
                    int numberOfCameras = 1;
                    if (isDvr) {

                        // if dvr is checked and value is empty or zero error
                        if (TextUtils.isEmpty(DVRValue.getText())) {
                            Toast.makeText(v.getContext(), R.string.msg_err_empty_dvr_number_cameras_field, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // For example, "4" stores 4 cameras, while "0" passes the empty check and
                        // is then rejected below.
                        numberOfCameras = Integer.parseInt(DVRValue.getText().toString());

                        if (numberOfCameras <= 0) {
                            Toast.makeText(v.getContext(), R.string.msg_err_empty_dvr_number_cameras_greater_than_zero, Toast.LENGTH_LONG).show();
                            return;
                        }

                    }


                    Database.addCamera(
                            user.getText().toString(),
                            pass.getText().toString(),
                            alias.getText().toString(),
                            cameraIp.getText().toString(),
                            port.getText().toString(),
                            models.get(modelSpinner.getSelectedItemPosition()).getImageUrl(),
                            models.get(modelSpinner.getSelectedItemPosition()).getVideoUrl(),
                            models.get(modelSpinner.getSelectedItemPosition()).getName(), isDvr, numberOfCameras,
                            groupSpinner.getSelectedItemPosition() == 0 ? -1 : camerasGroups.get(groupSpinner.getSelectedItemPosition() - 1).getId(), v.getContext());

                    // Static flag on the grid activity, set before finish() so it is already
                    // raised when this screen closes.
                    CamerasGridActivity.update = true;

                    Toast.makeText(v.getContext(), alias.getText() + " add successfully", Toast.LENGTH_LONG).show();

                    finish();
                } else if (cameraIp.getText().length() == 0) {
                    Toast.makeText(v.getContext(), R.string.msg_err_empty_ip, Toast.LENGTH_LONG).show();

                }
            }
        });
    }
}
