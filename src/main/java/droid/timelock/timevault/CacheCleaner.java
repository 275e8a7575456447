/*
 * Empties one folder, the application's cache unless a subclass passes another, by deleting
 * everything inside it depth first; the folder itself stays. init and close do nothing.
 */
package droid.timelock.timevault;

import android.content.Context;

import java.io.File;

/** Deletes everything inside one folder: for this class the application's cache. */
public class CacheCleaner implements CacheStore {

    private final File folder;

    public CacheCleaner(Context context) {
        this(context.getCacheDir());
    }

    /**
     * Package-private so that subclasses can aim the cleaner at another folder.
     */
    CacheCleaner(File folder) {
        this.folder = folder;
    }

    @Override
    public void init() {
    }

    @Override
    public void close() {
    }

    public void clean() {
        delete(folder.listFiles());
    }

    private static void delete(File[] files) {
        if (files != null) {
            for (File file : files) {
                // Subfolders are emptied before they are deleted, because File.delete fails on a
                // folder that is not empty. For a plain file listFiles gives null, which ends the
                // recursion.
                delete(file.listFiles());
                file.delete();
            }
        }
    }
}
