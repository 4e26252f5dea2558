/*
 * Shows every stored camera in a plain list that is rebuilt from Database each time the screen
 * resumes, and shows the empty text when there are none. A tap sends the tapped camera's id to
 * EditCameraActivity as the "id" extra, and the options menu starts AddCameraActivity. Because the
 * list reloads on resume, edits made on those screens appear on return without any result being
 * passed back.
 */
package com.dalderel.plugs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.belterex.mjpeg.Model.Camera;
import com.dalderel.plugs.R;
import com.dalderel.plugs.helper.Database;

import java.util.ArrayList;

/**
 * Lists all cameras by alias. Tapping one opens it for editing, and the menu adds a new one.
 */
public class CameraProfilesActivity extends AppCompatActivity {

    ListView list;
    private TextView emptyView;
    /**
     * Replaced on every resume. The click listener reads it by position, so it must stay the same
     * list the current adapter was built from.
     */
    ArrayList<Camera> data;
    ArrayAdapter<Camera> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_profiles);
        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        emptyView = (TextView) findViewById(R.id.empty);
        list = (ListView) findViewById(R.id.list);
        // While the adapter has no items, the ListView hides itself and shows emptyView in its
        // place.
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), EditCameraActivity.class);
                // The adapter is built straight from data with no sorting or filtering, so a row's
                // position is also its index in data.
                intent.putExtra("id", data.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume so that changes made in the add or edit screens appear on
        // return.
        data = Database.getCameras(this);
        // Each row's text comes from Camera.toString(), which CamerasTest expects to be the alias.
        adapter = new ArrayAdapter<Camera>(this, android.R.layout.simple_list_item_1, data);
        list.setAdapter(adapter);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profiles_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the add item is handled here. Every id, this one included, still goes on to the
            // superclass, so items such as home keep their default handling.
            case R.id.add_profile:
                startActivity(new Intent(this, AddCameraActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
