package calculator.applock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * Persistent package name to lock state (1 locked, 0 unlocked) for the app lock.
 */
public class AppLockStore {
    private final SharedPreferences store;

    public AppLockStore(Context context) {
        store = context.getSharedPreferences("app_lock_store", Context.MODE_PRIVATE);
    }

    /** Adds the package with the given state unless it is already known. */
    public void addPackage(String packageName, int state) {
        if (!store.contains(packageName)) {
            store.edit().putInt(packageName, state).commit();
        }
    }

    public void setLockState(String packageName, int state) {
        store.edit().putInt(packageName, state).commit();
    }

    /** A new list of the locked packages, which the caller may change. */
    public ArrayList<String> getLockedPackages() {
        ArrayList<String> locked = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (Integer.valueOf(1).equals(entry.getValue())) {
                locked.add(entry.getKey());
            }
        }
        return locked;
    }
}
