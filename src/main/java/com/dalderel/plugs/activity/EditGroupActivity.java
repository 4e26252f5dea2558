/*
 * Renames one camera group, whose id comes as an "id" intent extra, or deletes it from the menu.
 * The name field and action bar title start from the stored group. Saving rejects an empty name,
 * writes through Database, flags the camera grid for reload and closes the screen.
 */
package com.dalderel.plugs.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalderel.plugs.R;
import com.dalderel.plugs.data.model.CamerasGroup;
import com.dalderel.plugs.helper.Database;

public class EditGroupActivity extends AppCompatActivity {

    EditText editGroup;
    Button saveButton;
    int id;
    Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);

        // The intent must carry extras, since getExtras is used without a null check.
        id = getIntent().getExtras().getInt("id");
        editGroup = (EditText) findViewById(R.id.edit_camera_alias_name);
        saveButton = (Button) findViewById(R.id.edit_camera_save);

        CamerasGroup data = Database.getGroupById(id, this);

        editGroup.setText(data.getName());

        getSupportActionBar().setTitle(data.getName());

        showSoftKeyboard();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name is rejected with a toast, and the screen stays open.
                if (editGroup.getText().length() > 0) {
                    Database.editGroup(editGroup.getText().toString(), id, v.getContext());
                    // Makes the camera grid reload on its next onResume.
                    CamerasGridActivity.update = true;
                    finish();
                } else {
                    Toast.makeText(v.getContext(), "Name field cannot be empty.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.delete_profile:
                // Deletes the group by id and closes the screen.
                Database.deleteGroup(id, this);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
