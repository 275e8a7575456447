/*
 * Shows the caller's list of VideoItem as checkable rows. It keeps the caller's ArrayList
 * reference, so the count and titles follow that list. The id of a row is its position, and the
 * checked state is kept by the ListView, not by this adapter.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Checkable rows with each item's title, for a ListView in multiple choice mode. */
public class VideoListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<VideoItem> items;

    public VideoListAdapter(Context context, ArrayList<VideoItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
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
        // A recycled row is reused with only its text reset. The framework row layout's root is a
        // CheckedTextView, which is why the TextView cast works.
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        ((TextView) convertView).setText(items.get(position).name);
        return convertView;
    }
}
