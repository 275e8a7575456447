/*
 * Creates media.db at version 1 with two tables. Each contents row links a file path to its source
 * path and thumbnail path, and each cache row holds one path.
 */
package droid.timelock.timevault;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The vault's media database: table contents (MediaDatabase) and table cache (SqliteCacheStore). */
public class CacheDatabaseHelper extends SQLiteOpenHelper {

    public CacheDatabaseHelper(Context context) {
        // A null factory gives the default cursors; version 1 is the only schema onCreate builds.
        super(context, "media.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means the _id of a deleted row is never reused.
        db.execSQL("CREATE TABLE contents (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "file_path TEXT, source_path TEXT, thumbnail_path TEXT)");
        db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
