package droid.timelock.timevault;

/** The application's log, cleared together with the decrypted media; it keeps no lines. */
public class LogTags {

    private static final LogTags INSTANCE = new LogTags();

    public static LogTags instance() {
        return INSTANCE;
    }

    public void clear() {
    }
}
