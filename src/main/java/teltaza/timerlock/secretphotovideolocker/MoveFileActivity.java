/*
 * Builds a list of destination folders by walking the vault tree, then moves the selected files
 * into the folder the user taps. onCreate reads the "filePaths" extra before addFolders runs,
 * because addFolders uses those paths to skip the folders being moved. The folders list and the
 * adapter's names share one order, so a row position indexes both. onItemClick renames each source
 * to a name picked by freeName, which is not yet present in the target, and finishes with
 * RESULT_OK even when some moves failed.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the other vault folders (under filesDir/locker1762) and moves the files "filePaths" into
 * the one picked, renaming a clash to "name (2).ext"; returns RESULT_OK.
 */
public class MoveFileActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Destination folders in tree-walk order; an index here matches the row position of the list
     * adapter built in onCreate.
     */
    private final ArrayList<File> folders = new ArrayList<File>();
    private ArrayList<String> paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_list);
        paths = getIntent().getStringArrayListExtra("filePaths");
        File root = new File(getFilesDir(), "locker1762");
        addFolders(root);
        ArrayList<String> names = new ArrayList<String>();
        // The root shows as "/" and every other folder as its path with the root prefix cut off:
        // root ".../locker1762" and folder ".../locker1762/Photos/Trip" show "/Photos/Trip".
        for (File folder : folders)
            names.add(folder.equals(root) ? "/" : folder.getPath().substring(root.getPath().length()));
        ((TextView) findViewById(R.id.vault_title)).setText(folders.isEmpty() ? R.string.vault_no_folders : R.string.vault_move_to);
        ListView list = findViewById(R.id.vault_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    /** Adds dir and its subfolders, leaving out the current folder and the folders being moved. */
    private void addFolders(File dir) {
        // Path strings are compared exactly. A folder being moved is skipped together with its
        // whole subtree, so it is never offered as a target inside itself or a descendant.
        if (paths.contains(dir.getPath()))
            return;
        // The current folder is left out as a target but still walked, so its subfolders stay
        // selectable.
        if (!dir.getPath().equals(new File(LockerUtils.currentFolder).getPath()))
            folders.add(dir);
        // listFiles returns null for an unreadable or non-directory path; the null check ends the
        // recursion there.
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children)
                if (child.isDirectory())
                    addFolders(child);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File target = folders.get(position);
        boolean failed = false;
        for (String path : paths) {
            File source = new File(path);
            // renameTo reports failure by returning false rather than throwing, so one failure
            // does not stop the remaining files.
            if (!source.renameTo(freeName(target, source.getName())))
                failed = true;
        }
        if (failed)
            Toast.makeText(this, R.string.vault_move_failed, Toast.LENGTH_SHORT).show();
        // RESULT_OK is set even when failed is true.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns dir/name if no such file exists, otherwise tries "base (2).ext", "base (3).ext" and
     * so on until a name is free.
     */
    static File freeName(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".nomedia" whole, with no extension. "a.b.jpg"
        // splits into "a.b" and ".jpg", so a clash gives "a.b (2).jpg".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 2; file.exists(); n++)
            file = new File(dir, base + " (" + n + ")" + ext);
        return file;
    }
}
