/*
 * Lists all camera groups and lets the user open one for editing or add a new one from the options
 * menu. The list is rebuilt from the Database on every resume, so groups added or edited in the
 * launched activities appear when the user comes back. A tapped row passes the group's id to
 * EditGroupActivity.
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

import com.dalderel.plugs.R;
import com.dalderel.plugs.data.model.CamerasGroup;
import com.dalderel.plugs.helper.Database;

import java.util.ArrayList;

public class GroupProfilesActivity extends AppCompatActivity {

    ListView list;
    private TextView emptyView;
    ArrayList<CamerasGroup> data;
    ArrayAdapter<CamerasGroup> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profiles);
        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        emptyView = (TextView) findViewById(R.id.empty);
        list = (ListView) findViewById(R.id.list);
        // The TextView is shown in place of the list whenever the adapter has no rows.
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), EditGroupActivity.class);
                // The position indexes the list loaded in the latest onResume, which is the same
                // list backing the adapter.
                intent.putExtra("id",data.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading here rather than in onCreate picks up changes made in AddGroupActivity or
        // EditGroupActivity. Each row's text comes from CamerasGroup.toString through the plain
        // ArrayAdapter.
        data = Database.getGroups(this);
        adapter = new ArrayAdapter<CamerasGroup>(this,android.R.layout.simple_list_item_1,data);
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
        switch (item.getItemId()){
            case R.id.add_profile:
                startActivity(new Intent(this,AddGroupActivity.class));
                break;
        }
        // The base handler is still called after the add item is handled.
        return super.onOptionsItemSelected(item);
    }

}
