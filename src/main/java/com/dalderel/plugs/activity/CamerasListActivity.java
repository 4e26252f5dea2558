/*
 * Lists either all cameras or the cameras of one group, reloading from Database each time the
 * screen resumes. Whether the "id" extra is present, not its value, decides which query runs. A
 * tap passes the tapped camera's own id on to FullScreenActivity under the same extra name.
 */
package com.dalderel.plugs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.belterex.mjpeg.Model.Camera;
import com.dalderel.plugs.R;
import com.dalderel.plugs.helper.Database;

import java.util.ArrayList;

/**
 * Lists the cameras of the group named by the "id" extra, or all cameras without it. Tapping one
 * opens it full screen.
 */
public class CamerasListActivity extends AppCompatActivity {

    ListView list;
    ArrayList<Camera> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the profiles layout because it supplies the same list and empty views.
        setContentView(R.layout.activity_camera_profiles);
        list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), FullScreenActivity.class);
                // The adapter wraps data itself, so position indexes data directly. The id sent
                // here is a camera id, not the group id this screen received.
                intent.putExtra("id", data.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // The group query runs whenever the extra exists, so a group id of 0 still counts as a
        // group and not as "all".
        if (!getIntent().hasExtra("id")) {
            data = Database.getCameras(this);
        } else {
            data = Database.getCamerasByGroupId(this, getIntent().getIntExtra("id", 0));
        }
        list.setAdapter(new ArrayAdapter<Camera>(this, android.R.layout.simple_list_item_1, data));
        super.onResume();
    }
}
