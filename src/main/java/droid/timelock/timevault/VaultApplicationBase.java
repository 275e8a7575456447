/*
 * Abstract application that holds a feature-key table supplied by the subclass, a storage provider
 * made on first use and a tone generator made on first use. onCreate gives setTable a fresh empty
 * Hashtable and then calls createHooks, so registerKey and isFeatureEnabled work on whatever
 * getTable returns from then on. prepareStorage builds the provider through createStorageProvider,
 * and setLockMode maps lock events to system tones.
 */
package droid.timelock.timevault;

import android.app.Application;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Base of the application: keeps the feature-key registry (the table handed to setTable), the
 * storage provider and the lock sounds.
 */
public abstract class VaultApplicationBase extends Application {

    private StorageProvider storageProvider;
    private ToneGenerator toneGenerator;

    @Override
    public void onCreate() {
        super.onCreate();
        // The table is put in place before createHooks runs, so anything created there already
        // finds a table.
        setTable(new Hashtable());
        createHooks();
    }

    protected abstract void setTable(Hashtable table);

    protected abstract Hashtable getTable();

    public abstract boolean isStorageEncrypted();

    protected abstract boolean isSecureStorage();

    public abstract boolean isDebugEnabled();

    public abstract int[] getThemeColors();

    public abstract Locale getLocale(int index);

    protected abstract boolean isAnalyticsEnabled();

    protected abstract boolean isCacheEnabled();

    protected abstract boolean isKeyCacheEnabled();

    protected abstract ApplicationHooks createHooks();

    protected abstract StorageProvider createStorageProvider();

    public void registerKey(String key, boolean enabled) {
        getTable().put(key, enabled);
    }

    /** True only for a key registered as enabled. */
    public boolean isFeatureEnabled(String key) {
        Hashtable table = getTable();
        // A null table, an absent key and a key stored as false all give false.
        return table != null && Boolean.TRUE.equals(table.get(key));
    }

    public void prepareStorage() {
        // The provider is built once and reused, while prepare runs again on every call.
        if (storageProvider == null) {
            storageProvider = createStorageProvider();
        }
        storageProvider.prepare();
    }

    /** Plays the sound of a lock event: 1 dial tick, 2 wrong code, 4 safe opened. */
    public void setLockMode(int mode) {
        int tone;
        switch (mode) {
            case 1:
                tone = ToneGenerator.TONE_PROP_BEEP;
                break;
            case 2:
                tone = ToneGenerator.TONE_PROP_NACK;
                break;
            case 4:
                tone = ToneGenerator.TONE_PROP_ACK;
                break;
            default:
                return;
        }
        try {
            // The generator is built once, on the system stream at volume 80 of the 0 to 100
            // range.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
            }
            // A dial tick lasts 30 ms and the other two events 200 ms. A RuntimeException, for
            // example when there is no audio output, is swallowed so the lock keeps working
            // without sound.
            toneGenerator.startTone(tone, mode == 1 ? 30 : 200);
        } catch (RuntimeException e) {
            // no audio output available
        }
    }
}
