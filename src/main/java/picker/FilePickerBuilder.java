/*
 * Fluent builder for the file picker: each with-method stores one setting and returns the same
 * builder. start sends the settings as extras "title" and "hiddenFiles" to
 * File_picker_start_activity, and the result comes back to the activity under the request code.
 */
package picker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.File_picker_start_activity;

/** Opens the file picker for a result, with its title and whether hidden files are listed. */
public class FilePickerBuilder {
    private Activity activity;
    private int requestCode;
    private boolean hiddenFiles;
    private String title;

    public FilePickerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public FilePickerBuilder withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public FilePickerBuilder withHiddenFiles(boolean hiddenFiles) {
        this.hiddenFiles = hiddenFiles;
        return this;
    }

    public FilePickerBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * withActivity must be called before start. Unset fields go out as a null title, false for
     * hidden files and request code 0.
     */
    public void start() {
        Intent intent = new Intent(activity, File_picker_start_activity.class);
        intent.putExtra("title", title);
        intent.putExtra("hiddenFiles", hiddenFiles);
        activity.startActivityForResult(intent, requestCode);
    }
}
