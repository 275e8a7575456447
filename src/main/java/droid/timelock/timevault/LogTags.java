package droid.timelock.timevault;

import java.util.ArrayList;
import java.util.List;

/** The in-memory log of the application; cleared together with the decrypted media. */
public class LogTags {

    private static final LogTags INSTANCE = new LogTags();

    private final List<String> lines = new ArrayList<>();

    public static LogTags instance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        lines.clear();
    }
}
