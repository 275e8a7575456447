/*
 * getView sizes each cell from LockerUtils' screen size, then fills it from the item's cached
 * bitmap, decoding one first for a local item whose bitmap is null. Items that are not local, or
 * whose decode gives null, show the stock gallery icon; a null result stays null, so the decode is
 * tried again on the next bind.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;

import java.util.ArrayList;

/**
 * Grid of lock backgrounds, each cell a third of the screen in both directions. Thumbnails of
 * local items (bundled assets under assetDir or saved files) are decoded once and kept in the item.
 */
public class BackgroundAdapter extends BaseAdapter {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private final Context context;
    private final ArrayList<BackgroundItem> items;
    private final String assetDir;

    public BackgroundAdapter(Context context, ArrayList<BackgroundItem> items, String assetDir) {
        this.context = context;
        this.items = items;
        this.assetDir = assetDir;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Decode targets are a third of the screen each way, at least 1 pixel; a 1080x1920 screen
        // gives 360x640.
        int width = Math.max(LockerUtils.screenWidth / 3, 1);
        int height = Math.max(LockerUtils.screenHeight / 3, 1);
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Only new views get layout params, so a row's height is fixed when the view is first
            // made.
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(4, 4, 4, 4);
        }
        BackgroundItem item = items.get(position);
        if (item.bitmap == null && item.local) {
            if (item.path.startsWith(ASSET_PREFIX + assetDir + "/"))
                item.bitmap = LockerUtils.decodeSampledAssetBitmap(context,
                        item.path.substring(ASSET_PREFIX.length()), width, height);
            else
                item.bitmap = LockerUtils.loadFileBitmap(item.path, width, height);
        }
        if (item.bitmap != null)
            imageView.setImageBitmap(item.bitmap);
        else
            imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        return imageView;
    }
}
