/*
 * Lets the user browse external storage and tick files in any number of folders. Each folder is
 * listed with folders first, then names sorted without regard to case, and names starting with a
 * dot are hidden unless "hiddenFiles" is set. Tapping a folder opens it, and tapping a file adds
 * or removes its path according to its check box. Done copies the picked paths into
 * LockerUtils.recentFiles, which onCreate clears, and returns RESULT_OK. Back climbs one folder at
 * a time until it reaches the start folder.
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;

/**
 * Browses external storage (folders first) and lets the user check files in any folder. Done puts
 * the checked paths, and only these, in LockerUtils.recentFiles and returns RESULT_OK. Back goes up
 * a folder. Extras from picker.FilePickerBuilder: "title", "hiddenFiles".
 */
public class File_picker_start_activity extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Paths picked in every folder; the list's check boxes show only the current folder's files.
     */
    private final ArrayList<String> chosen = new ArrayList<String>();
    private File start;
    private File current;
    /**
     * The sorted entries of current, in the same order as the list rows.
     */
    private File[] entries;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_list);
        // Clearing here means that after Done, recentFiles holds only this pick's paths.
        LockerUtils.recentFiles.clear();
        list = findViewById(R.id.vault_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(this);
        View done = findViewById(R.id.vault_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this);
        start = Environment.getExternalStorageDirectory();
        show(start);
    }

    private void show(File dir) {
        current = dir;
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.vault_title)).setText(title != null ? title : dir.getPath());
        boolean hidden = getIntent().getBooleanExtra("hiddenFiles", false);
        ArrayList<File> shown = new ArrayList<File>();
        // listFiles gives null for a folder that cannot be read, which then shows as an empty
        // list.
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
                if (hidden || !f.getName().startsWith("."))
                    shown.add(f);
        entries = shown.toArray(new File[0]);
        Arrays.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // For example, a folder "b" comes before a file "A.txt", and the files "a.jpg" and
                // "B.png" keep that order.
                return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                        : a.getName().compareToIgnoreCase(b.getName());
            }
        });
        ArrayList<String> names = new ArrayList<String>();
        for (File f : entries)
            names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Ticks again the files picked on an earlier visit, since each new adapter starts with
        // every row unchecked.
        for (int i = 0; i < entries.length; i++)
            list.setItemChecked(i, chosen.contains(entries[i].getPath()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = entries[position];
        if (f.isDirectory()) {
            show(f);
        } else if (list.isItemChecked(position)) {
            chosen.add(f.getPath());
        } else {
            chosen.remove(f.getPath());
        }
    }

    @Override
    public void onClick(View v) {
        // With nothing picked the activity stays open and sets no result.
        if (chosen.isEmpty()) {
            Toast.makeText(this, R.string.vault_select_one, Toast.LENGTH_SHORT).show();
            return;
        }
        LockerUtils.recentFiles.addAll(chosen);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // At the start folder, or at the root, Back finishes the activity with no result set.
        if (current.equals(start) || current.getParentFile() == null)
            super.onBackPressed();
        else
            show(current.getParentFile());
    }
}
