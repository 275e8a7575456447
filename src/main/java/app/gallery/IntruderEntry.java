/*
 * Holds one intruder record's image path, app name and time text; the constructor takes time
 * before appName.
 */
package app.gallery;

public class IntruderEntry {

    String path;
    String appName;
    String time;

    public IntruderEntry(String path, String time, String appName) {
        this.path = path;
        this.appName = appName;
        this.time = time;
    }

}
