package droid.timelock.timevault;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Turns the result of a camera or picker activity into a File or a content Uri. */
public final class ActivityResultParser {

    static final int REQUEST_PHOTO = 2508874;

    private ActivityResultParser() {
    }

    /**
     * A photo is in cachePath (the camera writes there); a picked item is the result's Uri, as a
     * File when it is a file Uri, else cachePath. Null when cancelled or nothing is known.
     */
    public static Object parse(int requestCode, int resultCode, Intent data, Activity activity,
            String cachePath) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Uri uri = data == null ? null : data.getData();
        if (requestCode == REQUEST_PHOTO || uri == null) {
            return cachePath == null ? null : new File(cachePath);
        }
        return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : uri;
    }
}
