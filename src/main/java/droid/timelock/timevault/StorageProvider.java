package droid.timelock.timevault;

import java.io.File;

/** Gives the folder where captured media is kept until it is moved into the vault. */
public interface StorageProvider {

    /** Creates the folder when missing and returns it. */
    File prepare();
}
