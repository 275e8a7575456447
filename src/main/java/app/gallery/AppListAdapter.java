/*
 * Rows follow the order of the list passed in, which the adapter holds by reference rather than
 * copying. The icon and label are loaded through the PackageManager each time a row is bound, not
 * cached.
 */
package app.gallery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import teltaza.timerlock.secretphotovideolocker.R;

import java.util.List;

/**
 * The installed apps offered for the face-down action: icon and label per row; getItem gives the
 * ApplicationInfo.
 */
public class AppListAdapter extends BaseAdapter {
    private final List<ApplicationInfo> apps;
    private final PackageManager packageManager;
    private final LayoutInflater inflater;

    public AppListAdapter(Context context, List<ApplicationInfo> apps, PackageManager packageManager) {
        this.apps = apps;
        this.packageManager = packageManager;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an app when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when the list offers one; only new rows are inflated.
        if (view == null)
            view = inflater.inflate(R.layout.gal_app_item, parent, false);
        ApplicationInfo app = apps.get(position);
        ((ImageView) view.findViewById(R.id.gal_app_icon)).setImageDrawable(app.loadIcon(packageManager));
        ((TextView) view.findViewById(R.id.gal_app_label)).setText(app.loadLabel(packageManager));
        return view;
    }
}
