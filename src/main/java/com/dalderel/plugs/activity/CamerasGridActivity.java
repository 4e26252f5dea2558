/*
 * Shows camera thumbnails in a table whose column count comes from a small, medium or large radio
 * choice. Without an "id" intent extra it shows every camera, and with one it shows a single
 * group. Cameras are loaded from Database and each is wrapped in a CameraThumbnail. updateView
 * then recomputes rows and columns, pauses each thumbnail, rebuilds the table rows and plays the
 * thumbnails again. The static update flag is shared with the edit screens, which set it after
 * changing data so the next onResume reloads the list. The size choice is kept in shared
 * preferences, where -1 means the user has made no choice.
 */
package com.dalderel.plugs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.belterex.mjpeg.Model.Camera;
import com.dalderel.plugs.R;
import com.dalderel.plugs.helper.CameraThumbnail;
import com.dalderel.plugs.helper.Database;
import com.dalderel.plugs.utils.UIUtils;

import java.util.LinkedList;
import java.util.List;

public class CamerasGridActivity extends AppCompatActivity {

    /**
     * Preference key under which the chosen size index is stored.
     */
    private final String USER_CHOICE = "selection";
    /**
     * Minimum camera counts for the automatic pick, indexed like the radio group's children; the
     * highest index whose threshold the count reaches wins.
     */
    public static final int[] CHOICES = {2, 8, 15};
    /**
     * When true, the next onCreate or onResume reloads cameras from the database and rebuilds the
     * thumbnails; edit screens set it so their changes show up on return.
     */
    public static boolean update;
    private TableLayout camerasTable;
    private TextView emptyView;
    private RadioGroup radioGroup;
    /**
     * Index of the radio group child in use, set by the checked-change listener and passed to
     * recompute.
     */
    private int userOption;
    private int rowCount;
    private int columnCount;
    private List<Camera> camerasInfo;
    private List<CameraThumbnail> camerasThumbnails;
    /**
     * Current Configuration orientation, refreshed in onConfigurationChanged.
     */
    private int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameras_grid);

        getSupportActionBar().setCustomView(R.layout.thumbnails_number_view);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Forced to true so the first load below always runs.
        update = true;

        orientation = this.getResources().getConfiguration().orientation;

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Fires when a different button becomes checked, including the one bestChoice checks; it
        // stores the index and rebuilds the grid.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_small:
                        userOption = 0;
                        break;
                    case R.id.radio_medium:
                        userOption = 1;
                        break;
                    case R.id.radio_large:
                        userOption = 2;
                        break;
                }
                saveToSharedPref(userOption);
                updateView();
            }
        });


        camerasTable = (TableLayout) findViewById(R.id.cameras_table);
        emptyView = (TextView) findViewById(R.id.empty);

        if (update) {
            // Without an "id" extra every camera is loaded; with one, only the cameras of that
            // group.
            if (!getIntent().hasExtra("id")) {
                camerasInfo = Database.getCameras(this);
            } else {
                camerasInfo = Database.getCamerasByGroupId(this, getIntent().getIntExtra("id", 0));
            }

            // Thumbnails must exist before bestChoice, because checking a radio button runs the
            // listener, which calls updateView over camerasThumbnails.
            camerasThumbnails = initializeCameraThumbnails();
            bestChoice(camerasInfo.size());
            // Cleared so the onResume that follows onCreate does not reload the same list.
            update = false;
            if (camerasInfo.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs for configuration changes the activity handles itself instead of being recreated; it
     * stores the new orientation and rebuilds the grid.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseAllThumbnails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after an edit screen has set update; the size choice is not picked again
        // here, so the checked button stays.
        if (update) {
            if (!getIntent().hasExtra("id")) {
                camerasInfo = Database.getCameras(this);
            } else {
                camerasInfo = Database.getCamerasByGroupId(this, getIntent().getIntExtra("id", 0));
            }
            camerasThumbnails = initializeCameraThumbnails();
            update = false;
            if (camerasInfo.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        }
        // Rebuilds the table on every resume, which also restarts the thumbnails paused in
        // onPause.
        updateView();
    }

    /**
     * Checks the radio button for the saved choice, or for the camera count when none is saved
     * (-1). With thresholds 2, 8 and 15, a count of 10 fails 15 and passes 8, so index 1 is
     * picked; a count of 1 passes none and falls back to index 0.
     */
    private void bestChoice(int size) {

        int userChoice = getUserChoice();
        boolean automatic = userChoice == -1;
        // there is no choice made
        if (automatic) {
            for (int i = CHOICES.length - 1; i >= 0; i--) {
                if (size >= CHOICES[i]) {
                    userChoice = i;
                    break;
                }
            }
        }

        // if less than least minimum threshold
        if (userChoice < 0) {
            userChoice = 0;
        }

        ((RadioButton) radioGroup.getChildAt(userChoice)).setChecked(true);
        // the listener saved the pick; one made from the count is not kept as the user's choice
        if (automatic)
            saveToSharedPref(-1);
    }

    // compute the number of collumns and rows
    public void recompute(int option) {

        // option is a child index in the radio group. Small uses 3 columns, medium 2 and large 1,
        // whatever the orientation.
        switch (radioGroup.getChildAt(option).getId()) {
            case R.id.radio_small:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    columnCount = 3;
                } else {
                    columnCount = 3;
                }
                break;
            case R.id.radio_medium:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    columnCount = 2;
                } else {
                    columnCount = 2;
                }
                break;
            case R.id.radio_large:
                columnCount = 1;
                break;
        }

        // Rounds up so a partial last row still gets a row: 7 thumbnails in 3 columns give ceil(7
        // / 3.0) = 3 rows, and no thumbnails give 0 rows. Adding 0.0 forces floating-point
        // division.
        rowCount = (int) Math.ceil((camerasThumbnails.size() + 0.0) / columnCount);
    }

    // refresh screen
    public void updateView() {
        // update row, and column numbers
        recompute(userOption);

        // pause thumbnails from being refreshed
        pauseAllThumbnails();

        // empty grid layout
        camerasTable.removeAllViews();

        // Rows are rebuilt from scratch with the counts just computed, and playback resumes only
        // after every view is placed.
        refillThumbnails();

        resumeThumbnails();
    }

    /**
     * Starts playback of each thumbnail in list order.
     */
    private void resumeThumbnails() {
        for (int i = 0; i < camerasThumbnails.size(); i++)
            camerasThumbnails.get(i).play();
    }

    /**
     * Divides the screen width, less the activity margin on both sides, evenly among the columns.
     * A 1080 px screen with 48 px margins and 3 columns gives (1080 - 96) / 3 = 328 px per
     * thumbnail. countDisplayed carries across rows, so 7 thumbnails fill rows of 3, 3 and 1.
     */
    private void refillThumbnails() {
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int individualWidth = (UIUtils.getScreenWidth(this) - 2 * padding) / columnCount;
        int countDisplayed = 0;
        for (int r = 0; r < rowCount; r++) {
            TableRow tr = new TableRow(this);
            int i = 0;
            // Stops at the column limit or when every thumbnail has been placed, whichever comes
            // first.
            while (i < columnCount && countDisplayed != camerasThumbnails.size()) {
                CameraThumbnail cth = camerasThumbnails.get(countDisplayed);
                cth.resize(individualWidth);
                tr.addView(cth.getView());
                i++;
                countDisplayed++;
            }
            camerasTable.addView(tr);
        }

    }

    /**
     * Called before rebuilding and in onPause so no thumbnail keeps refreshing while hidden or
     * detached.
     */
    private void pauseAllThumbnails() {
        for (CameraThumbnail ct : camerasThumbnails) {
            ct.pause();
        }
    }

    /**
     * Builds one thumbnail per loaded camera, in the order the database returned them.
     */
    private List<CameraThumbnail> initializeCameraThumbnails() {
        List<CameraThumbnail> thumbnails = new LinkedList<>();
        for (Camera camera : camerasInfo) {
            thumbnails.add(new CameraThumbnail(this, camera));
        }
        return thumbnails;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cameras_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled; other items go to the superclass.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                // Rebuilds and restarts the thumbnails without reloading cameras from the
                // database.
                updateView();
                break;
            case R.id.manage_profiles:
                startActivity(new Intent(this, CameraProfilesActivity.class));
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Writes the size index to the private "PLUGS_SHARED_PREFERENCES" file, and apply writes it to
     * disk asynchronously. Writing -1 clears the user's choice so the next load picks by count.
     */
    public void saveToSharedPref(int choice) {
        SharedPreferences prefs = getSharedPreferences("PLUGS_SHARED_PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(USER_CHOICE, choice);
        editor.apply();
    }

    /**
     * Returns the stored size index, or -1 when none has been saved.
     */
    public int getUserChoice() {
        SharedPreferences prefs = getSharedPreferences("PLUGS_SHARED_PREFERENCES", MODE_PRIVATE);
        return prefs.getInt(USER_CHOICE, -1);
    }
}
