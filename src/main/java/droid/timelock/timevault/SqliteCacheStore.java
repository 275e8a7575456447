/*
 * Reads and clears the path column of table cache through one CacheDatabaseHelper per store. init
 * opens the database for writing, getItems pages through the rows in _id order and turns each path
 * into a File, deleteAll empties the table and returns how many rows went, and close releases the
 * helper.
 */
package droid.timelock.timevault;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;

/** The files listed in table cache of the vault's media database. */
public class SqliteCacheStore implements CacheStore {

    private final CacheDatabaseHelper helper;

    public SqliteCacheStore(Context context) {
        helper = new CacheDatabaseHelper(context);
    }

    @Override
    public void init() {
        helper.getWritableDatabase();
    }

    @Override
    public void close() {
        helper.close();
    }

    public ArrayList<File> getItems(int start, int count) {
        ArrayList<File> items = new ArrayList<>();
        // The limit clause is "start, count", so start is the number of rows skipped and count the
        // page size; getItems(20, 10) gives the 21st to 30th rows by _id, and a start past the end
        // gives an empty list.
        Cursor cursor = helper.getReadableDatabase().query("cache", new String[]{"path"},
                null, null, null, null, "_id", start + ", " + count);
        while (cursor.moveToNext()) {
            items.add(new File(cursor.getString(0)));
        }
        cursor.close();
        return items;
    }

    public int deleteAll() {
        return helper.getWritableDatabase().delete("cache", null, null);
    }
}
