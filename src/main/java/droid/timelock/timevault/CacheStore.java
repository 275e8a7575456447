package droid.timelock.timevault;

/** A store that is opened before use and closed after. */
public interface CacheStore {

    void init();

    void close();
}
