/*
 * selectionActive and itemLayout are static, so every ItemAdapter shares them and constructing one
 * resets the mode for all. Selection is a set of HiddenItem entries compared by their equals and
 * hashCode, and getSelectedItems returns them in list order, dropping any no longer in the list.
 * getView binds a row through its ViewHolder, loads previews through Glide, and swaps the row's
 * click listener between toggling and none as the mode changes.
 */
package app.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import teltaza.timerlock.secretphotovideolocker.HiddenItem;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The vault's files and folders in the list or grid row that itemLayout names. While
 * selectionActive the rows show their check boxes and a tap on a row toggles it instead of
 * opening it; long press and item clicks otherwise go to the activity's listeners.
 */
public class ItemAdapter extends BaseAdapter {
    public static boolean selectionActive;
    /**
     * A change applies only to newly inflated rows; recycled views keep the layout they were made
     * with.
     */
    public static int itemLayout = R.layout.raw_item_list;

    private final Context context;
    private final ArrayList<HiddenItem> items;
    private final LayoutInflater inflater;
    /**
     * Holds the items themselves; membership uses HiddenItem's equals and hashCode.
     */
    private final HashSet<HiddenItem> selected = new HashSet<HiddenItem>();
    /**
     * One listener shared by all rows; it finds the row's item through the ViewHolder tag.
     */
    private final View.OnClickListener rowToggle = new RowToggleListener();

    public ItemAdapter(Context context, ArrayList<HiddenItem> items, boolean showCheckboxes) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Static, so this also sets the mode for any other adapter in use.
        selectionActive = showCheckboxes;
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

    public void setCheckboxVisibility(int visibility) {
        // Any value but VISIBLE, INVISIBLE included, turns selection off; rows change only when
        // they are next bound.
        selectionActive = visibility == View.VISIBLE;
    }

    public void selectItem(int position) {
        // Positions past the end are ignored; negative ones throw from ArrayList.get.
        if (position < items.size())
            selected.add(items.get(position));
    }

    public void clearSelection() {
        selected.clear();
    }

    /** The selected entries still in the list, in list order, as a new list. */
    public ArrayList<HiddenItem> getSelectedItems() {
        ArrayList<HiddenItem> result = new ArrayList<HiddenItem>();
        for (HiddenItem item : items)
            if (selected.contains(item))
                result.add(item);
        return result;
    }

    /**
     * Paths of the selected items, in the same list order.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (HiddenItem item : getSelectedItems())
            paths.add(item.path);
        return paths;
    }

    class RowToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // The holder's position can outlast a shrunk list, so a stale row is ignored.
            if (holder.position >= items.size())
                return;
            HiddenItem item = items.get(holder.position);
            // remove returns false when the item was not selected, so it is added instead,
            // toggling in one step.
            if (!selected.remove(item))
                selected.add(item);
            holder.check.setChecked(selected.contains(item));
        }
    }

    private static int iconFor(HiddenItem item) {
        // Folders first, then file types; any other file type falls back to the gallery icon.
        if (!item.isFile)
            return R.drawable.gal_folder;
        if (item.type == LockerUtils.TYPE_VIDEO)
            return android.R.drawable.ic_media_play;
        if (item.type == LockerUtils.TYPE_AUDIO)
            return android.R.drawable.ic_lock_silent_mode_off;
        if (item.type == LockerUtils.TYPE_DOCUMENT)
            return android.R.drawable.ic_menu_agenda;
        if (item.type == LockerUtils.TYPE_NOTE)
            return android.R.drawable.ic_menu_edit;
        return android.R.drawable.ic_menu_gallery;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
            holder = new ViewHolder();
            holder.thumb = convertView.findViewById(R.id.gal_item_thumb);
            holder.name = convertView.findViewById(R.id.gal_item_name);
            holder.check = convertView.findViewById(R.id.gal_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HiddenItem item = items.get(position);
        // Stored so the shared toggle listener knows which item this recycled row now shows.
        holder.position = position;
        holder.name.setTypeface(LockerUtils.fontTypeface);
        holder.name.setText(item.name);

        int icon = iconFor(item);
        // Images and videos show a preview; it is never written to Glide's disk cache.
        if (item.isFile && item.isImage
                && (item.type == LockerUtils.TYPE_IMAGE || item.type == LockerUtils.TYPE_VIDEO)) {
            // Drawables, not ids: Glide's id lookup wants appcompat, which the app does not have.
            Drawable iconDrawable = context.getResources().getDrawable(icon, null);
            Glide.with(context).load(new File(item.path)).centerCrop()
                    .placeholder(iconDrawable).error(iconDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumb);
        } else {
            // Cancels any load still bound to this recycled view, so an old preview cannot land
            // over the icon.
            Glide.with(context).clear(holder.thumb);
            holder.thumb.setImageResource(icon);
        }

        // Set on every bind, since a recycled row may come from the other mode.
        holder.check.setVisibility(selectionActive ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(item));
        // A clickable row takes the tap from the list, so onItemClick only runs outside selection.
        if (selectionActive) {
            convertView.setOnClickListener(rowToggle);
        } else {
            convertView.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickable is cleared by hand.
            convertView.setClickable(false);
        }
        return convertView;
    }

    /**
     * Cached child views and the position last bound to the row.
     */
    static class ViewHolder {
        ImageView thumb;
        TextView name;
        CheckBox check;
        int position;
    }
}
