/*
 * Lets the user name a new camera group. The button's listener rejects an empty name with a toast;
 * otherwise it saves the name through Database.addGroup, confirms with a toast and closes the
 * activity.
 */
package com.dalderel.plugs.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalderel.plugs.R;
import com.dalderel.plugs.helper.Database;

public class AddGroupActivity extends AppCompatActivity {


    EditText groupName;
    Button add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);

        groupName = (EditText) findViewById(R.id.add_group_name);



        add = (Button) findViewById(R.id.add_button_img);
        add.setOnClickListener(new AddGroupClickListener());
    }

    /**
     * A non-static inner class, so it can read groupName and call finish() on the enclosing
     * activity.
     */
    class AddGroupClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only a zero-length name is rejected; a name made only of spaces is saved.
            if (groupName.getText().toString().length() == 0) {

                Toast.makeText(v.getContext(), "Name cannot be empty", Toast.LENGTH_LONG).show();
            }else {
                Database.addGroup(groupName.getText().toString(), AddGroupActivity.this);
                Toast.makeText(v.getContext(), groupName.getText() + " added successfully", Toast.LENGTH_LONG).show();

                finish();
            }
        }
    }
}
