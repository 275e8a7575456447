package teltaza.timerlock.secretphotovideolocker;

/**
 * One entry of the vault list: a hidden file or folder. type is one of the LockerUtils type
 * constants (TYPE_FOLDER for folders); isImage marks files that have a preview to draw.
 */
public class HiddenItem {
    public String path;
    public boolean isFile;
    public String name;
    public boolean isImage;
    public int type;

    public HiddenItem(String path, boolean isFile, String name, boolean isImage, int type) {
        this.path = path;
        this.isFile = isFile;
        this.name = name;
        this.isImage = isImage;
        this.type = type;
    }
}
