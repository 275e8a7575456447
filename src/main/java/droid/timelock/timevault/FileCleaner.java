package droid.timelock.timevault;

import android.content.Context;

import java.io.File;

/** Deletes every file and folder of the vault (filesDir/locker1762). */
public class FileCleaner extends CacheCleaner {

    public FileCleaner(Context context) {
        super(new File(context.getFilesDir(), "locker1762"));
    }
}
