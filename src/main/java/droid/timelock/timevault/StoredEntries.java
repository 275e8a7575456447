package droid.timelock.timevault;

import java.util.ArrayList;
import java.util.List;

/** A group of decrypted media paths kept in TimeLockApplication's entry table. */
public class StoredEntries {

    private final List<TimeLockApplication.MediaPathHolder> entries = new ArrayList<>();

    public List<TimeLockApplication.MediaPathHolder> getEntries() {
        return entries;
    }
}
