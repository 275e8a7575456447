package teltaza.timerlock.secretphotovideolocker;

/**
 * A selectable picture or video of a device album. video marks an item whose thumbnail can be
 * drawn from its file.
 */
public class MediaItem {
    public String path;
    public String name;
    public boolean video;
    public boolean selected;

    public MediaItem(String path, boolean isFile, String name, boolean video) {
        this.path = path;
        this.name = name;
        this.video = video;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
