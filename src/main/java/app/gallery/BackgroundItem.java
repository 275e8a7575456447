package app.gallery;

import android.graphics.Bitmap;

/**
 * One lock background in BackGroundsActivity's grid. path is an asset URL, a saved file or, when
 * not local, a download address; bitmap is the thumbnail BackgroundAdapter caches (null = load).
 */
public class BackgroundItem {
    public String path;
    public Bitmap bitmap;
    public boolean local;

    public BackgroundItem(String path, Bitmap bitmap, boolean local) {
        this.path = path;
        this.bitmap = bitmap;
        this.local = local;
    }
}
