package droid.timelock.timevault;

import android.database.Cursor;

/** One row of table contents: a vault file, the file it came from and its thumbnail. */
public class StoredFile {

    public static String[] COLUMNS = {"file_path", "source_path", "thumbnail_path"};

    private final String filePath;
    private final String sourcePath;
    private final String thumbnailPath;

    public StoredFile(String filePath, String sourcePath, String thumbnailPath) {
        this.filePath = filePath;
        this.sourcePath = sourcePath;
        this.thumbnailPath = thumbnailPath;
    }

    /** Reads the row the cursor is on; the cursor holds COLUMNS in that order. */
    public static StoredFile fromCursor(Cursor cursor) {
        return new StoredFile(cursor.getString(0), cursor.getString(1), cursor.getString(2));
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
