/*
 * Replacement for the file picker library (not served by any registry): lists a folder of the
 * external storage, opens folders, and returns the chosen file's path as the extra
 * "fileExtraPath" with RESULT_OK.
 */
package com.github.developerpaul123.filepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerActivity extends Activity {

    public static final String FILE_EXTRA_DATA_PATH = "fileExtraPath";

    private ListView list;
    private final List<File> files = new ArrayList<>();

    /**
     * Reads no extras from the starting intent, so the caller's request and filter settings are
     * ignored, while the real picker acts on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        setContentView(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File chosen = files.get(position);
                if (chosen.isDirectory()) {
                    show(chosen);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(FILE_EXTRA_DATA_PATH, chosen.getAbsolutePath()));
                    finish();
                }
            }
        });
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        setTitle(folder.getAbsolutePath());
        files.clear();
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            files.addAll(Arrays.asList(children));
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
