/*
 * SQLite-backed cache store over a "contents" table: it pages rows into StoredFile objects, newest
 * first, and can delete every row. Each query opens and closes its own database handle, and close
 * releases the helper.
 */
package droid.timelock.timevault;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;

public class MediaDatabase implements CacheStore {
    SQLiteOpenHelper helper;

    public MediaDatabase(Context context) {
        this.helper = new CacheDatabaseHelper(context);
    }

    public ArrayList queryEntries(int start, int count) {
        ArrayList entries = new ArrayList();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // The limit string is "start, count". For example, start 20 and count 10 give "20, 10",
        // which skips 20 rows and returns the next 10, highest _id first.
        Cursor cursor = db.rawQuery(SQLiteQueryBuilder.buildQueryString(false, "contents",
                StoredFile.COLUMNS, null, null, null, "_id desc",
                new StringBuilder(String.valueOf(start)).append(", ").append(count).toString()), null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            entries.add(StoredFile.fromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return entries;
    }


    @Override
    public void close() {
        this.helper.close();
    }

    public int deleteAll() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // A null where clause deletes every row; the returned count is the number of rows removed.
        int count = db.delete("contents", null, null);
        db.close();
        return count;
    }

    @Override
    public void init() {
    }


}
