/*
 * The two lists are read in parallel by position: names sets the count and the first line, paths
 * gives the second line and getItem. paths must be at least as long as names, or getItem and
 * getView throw past its end.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;

import java.util.ArrayList;

/**
 * Rows of restore targets: the folder's name over its path. getItem gives the path.
 */
public class DirectoryAdapter extends BaseAdapter {
    private final ArrayList<String> names;
    private final ArrayList<String> paths;
    private final LayoutInflater inflater;

    public DirectoryAdapter(ArrayList<String> names, ArrayList<String> paths, Context context) {
        this.names = names;
        this.paths = paths;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Uses the platform two-line row, whose text1 and text2 hold the name and the path.
        if (view == null)
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView name = view.findViewById(android.R.id.text1);
        TextView path = view.findViewById(android.R.id.text2);
        // Only the name line takes the app font; the path keeps the row's default.
        name.setTypeface(LockerUtils.fontTypeface);
        name.setText(names.get(position));
        path.setText(paths.get(position));
        return view;
    }
}
