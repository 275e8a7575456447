package droid.timelock.timevault;

import android.content.Context;

import java.io.File;

/** Keeps captured media in the "media" folder of the application's cache. */
public class DefaultStorageProvider implements StorageProvider {

    private final Context context;

    public DefaultStorageProvider(Context context) {
        this.context = context;
    }

    @Override
    public File prepare() {
        File folder = new File(context.getCacheDir(), "media");
        folder.mkdirs();
        return folder;
    }
}
