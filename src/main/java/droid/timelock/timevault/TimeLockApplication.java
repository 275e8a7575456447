/*
 * Application subclass holding the vault's global state: a cached hour and minute pair for the
 * time-based key, a lazily created table of stored entries, and settings flags read from the
 * "setting" preferences. It also provides teardown routines that delete stored media. On creation
 * it registers a package-install receiver, and it answers the base class's configuration hooks
 * with fixed values. purgeStorage and wipeMediaFiles both drop the entry table, so the next
 * getEntryTable call starts from an empty one.
 */
package droid.timelock.timevault;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import calculator.applock.PackageAddedReceiver;
import teltaza.timerlock.secretphotovideolocker.ClockLockActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class TimeLockApplication extends VaultApplicationBase {

    /**
     * -2 differs from every clock value and from the -1 that resetKey uses, so the first
     * setCachedKey call always counts as a change.
     */
    public static int cachedHour = -2;
    private static int cachedMinute = -2;
    private Hashtable entryTable;
    /**
     * Updates the pair and calls computeKey only when the hour or minute differs from the cached
     * values; repeating the same pair does nothing.
     */
    public static void setCachedKey(int hour, int minute) {
        if ((cachedHour != hour) || (cachedMinute != minute)) {
            cachedHour = hour;
            cachedMinute = minute;
            computeKey(hour, minute);
        }
    }

    /**
     * Formats the time as zero-padded "HH:MM" (for example, 7 and 5 give "07:05"), passes it
     * through HashUtils and keeps the first 32 characters; any exception yields null.
     */
    public static String computeKey(int hour, int minute) {
        try {
            return HashUtils.md5Hex(HashUtils.digest(String.format("%02d:%02d", hour, minute))).substring(0, 32);
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Registers entries 1, 0 and 6 of PreferenceKeys.keys in that order, so the array needs at
     * least seven elements.
     */
    protected void registerDefaultKeys() {
        String[] DEFAULT_KEYS = PreferenceKeys.keys;
        registerKey(DEFAULT_KEYS[1], true);
        registerKey(DEFAULT_KEYS[0], true);
        registerKey(DEFAULT_KEYS[6], true);
    }

    /**
     * These flags are read from the "setting" file on each call; self destruction and spy camera
     * default to off, and the two sound flags default to on.
     */
    public boolean isSelfDestructionEnabled() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("self_destruction_activate", false);
    }

    public boolean isSoundIndicatorEnabled() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("sound_indicator_activate", true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Package broadcasts carry a package: data URI, so the filter needs that scheme in order
        // to match.
        IntentFilter installs = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        installs.addDataScheme("package");
        ContextCompat.registerReceiver(this, new PackageAddedReceiver(), installs, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public boolean isSoundSafeEnabled() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("sound_safe_activate", true);
    }

    public boolean isSpyCameraEnabled() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("spy_camera_activated", false);
    }

    /**
     * -1 is never a real hour, so the next setCachedKey call with an actual time always
     * recomputes.
     */
    public void resetKey() {
        setCachedKey(-1, -1);
    }

    private Hashtable getEntryTable() {
        if (this.entryTable == null) {
            this.entryTable = new Hashtable();
        }

        return this.entryTable;
    }

    /**
     * Saves the code from ClockLockActivity first, then updates the cached pair through applyKey.
     */
    public void generateAndStoreKey(int hour, int minute) {
        String code = ClockLockActivity.generateHashedCode(hour, minute);
        ClockLockActivity.savePassword(this, code);
        applyKey(hour, minute, code);
    }

    public void applyKey(int hour, int minute, String code) {
        setCachedKey(hour, minute);
    }

    /**
     * Teardown runs in stages: cache cleaner, media database entries and their files, file
     * cleaner, then the SQLite cache store. Each stage sits in its own try, so a failure skips
     * only that stage.
     */
    public void purgeStorage(MediaDatabase mediaDatabase, CacheCleaner cacheCleaner, FileCleaner fileCleaner, SqliteCacheStore sqliteCacheStore) {
        this.entryTable = null;
        try {
            cacheCleaner.clean();
        } catch (Exception e) {
        }
        try {
            // Rows are read before deleteAll because their paths are still needed afterwards; a
            // count of Integer.MAX_VALUE from offset 0 fetches every row.
            ArrayList entries = mediaDatabase.queryEntries(0, Integer.MAX_VALUE);
            mediaDatabase.deleteAll();
            int i = 0;
            while (i < entries.size()) {
                StoredFile storedFile = (StoredFile) entries.get(i);
                // The main, source and thumbnail files are deleted in separate tries, so one
                // failing delete does not stop the others.
                try {
                    new File(storedFile.getFilePath()).delete();
                } catch (Exception e) {
                }
                try {
                    new File(storedFile.getSourcePath()).delete();
                } catch (Exception e) {
                }
                try {
                    new File(storedFile.getThumbnailPath()).delete();
                } catch (Exception e) {
                }
                i++;
            }
        } catch (Exception e) {
        }
        try {
            fileCleaner.clean();
        } catch (Exception e) {
        }
        try {
            // Files are deleted before their rows are removed, while the item list can still be
            // read.
            for (File item : sqliteCacheStore.getItems(0, Integer.MAX_VALUE)) {
                item.delete();
            }
            sqliteCacheStore.deleteAll();
        } catch (Exception e1) {
        }
    }


    @Override
    protected void setTable(Hashtable table) {
        this.cachedTable = table;
        registerDefaultKeys();
    }

    @Override
    public boolean isStorageEncrypted() {
        return true;
    }

    @Override
    protected boolean isSecureStorage() {
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public int[] getThemeColors() {
        return null;
    }

    @Override
    public Locale getLocale(int index) {
        // Index 1 falls out of the switch to the English return; 0 and any index outside 1 to 7
        // hit default and return null.
        switch (index) {
            default:
                return null;
            case 2:
                return new Locale("es");
            case 3:
                return Locale.FRENCH;
            case 4:
                return Locale.GERMAN;
            case 6:
                return Locale.ITALIAN;
            case 5:
                return new Locale("pt", "BR");
            case 7:
                return Locale.SIMPLIFIED_CHINESE;
            case 1:
        }
        return Locale.ENGLISH;
    }

    @Override
    protected boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected boolean isKeyCacheEnabled() {
        return true;
    }

    @Override
    protected ApplicationHooks createHooks() {
        return new PreferenceKeys(this);
    }

    @Override
    protected StorageProvider createStorageProvider() {
        return new DefaultStorageProvider(getApplicationContext());
    }

    @Override
    protected Hashtable getTable() {
        return this.cachedTable;
    }

    /**
     * Clears LogTags, then for each StoredEntries in the table deletes the file behind every
     * non-null path and nulls that path so a later pass skips it; finally the table is dropped. On
     * an empty table, getEntryTable creates one only for it to be discarded.
     */
    public void wipeMediaFiles() {
        LogTags.instance().clear();
        Enumeration enumeration = getEntryTable().elements();
        while (enumeration.hasMoreElements()) {
            Iterator iterator = ((StoredEntries) enumeration.nextElement()).getEntries().iterator();
            while (iterator.hasNext()) {
                MediaPathHolder holder = (MediaPathHolder) iterator.next();
                if (holder.getPath() != null) {
                    new File(holder.getPath()).delete();
                    holder.setPath(null);
                }
            }
        }
        this.entryTable = null;
    }

    Hashtable cachedTable;

    public interface MediaPathHolder {
        public String getPath();

        public void setPath(String path);
    }
}
