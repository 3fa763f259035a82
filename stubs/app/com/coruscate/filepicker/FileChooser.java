package com.coruscate.filepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the file chooser library that ContactUsFragment starts, which no registry serves.
 * Lists the folders of external storage and the files whose extension is in the extra
 * "filterFileExtension"; a folder opens, a file is returned as "fileSelected" with RESULT_OK.
 */
public class FileChooser extends ListActivity {

    private ArrayList<String> extensions;
    private final ArrayList<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extensions = getIntent().getStringArrayListExtra("filterFileExtension");
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        files.clear();
        File[] list = folder.listFiles();
        for (File f : list != null ? list : new File[0]) {
            if (f.isDirectory() || hasExtension(f.getName().toLowerCase()))
                files.add(f);
        }
        Collections.sort(files);
        ArrayList<String> names = new ArrayList<String>();
        for (File f : files)
            names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private boolean hasExtension(String name) {
        for (String extension : extensions) {
            if (name.endsWith(extension))
                return true;
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File f = files.get(position);
        if (f.isDirectory()) {
            show(f);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("fileSelected", f.getAbsolutePath()));
            finish();
        }
    }
}
