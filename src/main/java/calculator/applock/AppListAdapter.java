/*
 * Lists launchable apps with lock icons and category header rows for a list view. The constructor
 * starts a background task that fills a set of entries from the package manager. The same task
 * marks each entry locked when the lock store lists its package name. Back on the UI thread, the
 * set is copied into the shown list, sorted and pushed to the view. Rows come in two view types,
 * app rows and header rows, chosen by each entry's isApp. The listener, if set before loading
 * ends, hears when loading finishes and when the selection flag changes.
 */
package calculator.applock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    /**
     * Written only by loadApps on the background thread, and read once that has finished, in
     * onPostExecute.
     */
    private final Set<AppEntry> allApps = new HashSet<>();
    /**
     * Set in onPostExecute, and only when a listener is attached at that moment.
     */
    private boolean dataLoaded;
    /**
     * Last value passed to the listener, so setSelectionChanged can report changes only.
     */
    private boolean reportedSelection;
    private AdapterCallback listener;
    /**
     * What the view shows, by position. It stays empty, so getCount is 0, until the load task's
     * onPostExecute replaces it with a copy of allApps.
     */
    private List<AppEntry> shownEntries = new ArrayList<>();

    public AppListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.packageManager = context.getPackageManager();
        // Loading starts at once; a listener set right after construction still hears
        // onAppsLoaded, since that callback runs later on the UI thread.
        new LoadAppsTask().execute();
    }

    /**
     * Builds an app row and reuses convertView when one is given. getItemViewType keeps app rows
     * and header rows from sharing a recycled view.
     */
    private View getAppView(int i, View convertView, ViewGroup parent) {
        AppEntry entry = this.shownEntries.get(i);
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.applost_item_app, parent, false);
        }
        ((ImageView) view.findViewById(R.id.applist_item_image)).setImageResource(entry.locked ? R.drawable.locked : R.drawable.unlock);
        ((TextView) view.findViewById(R.id.listName)).setText(entry.getLabel(this.packageManager));
        ImageView listIcon = (ImageView) view.findViewById(R.id.listIcon);
        Drawable icon = entry.getIcon(this.packageManager);
        // With no icon, the icon view is hidden rather than left empty. A recycled row that had
        // hidden it is made visible again in the else branch.
        if (icon == null) {
            listIcon.setVisibility(View.GONE);
        } else {
            listIcon.setVisibility(View.VISIBLE);
            setBackground(listIcon, icon);
        }
        return view;
    }

    @SuppressLint({"NewApi"})
    private void setBackground(View v, Drawable d) {
        // setBackground exists only from Jelly Bean on, so older releases take
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(d);
        } else {
            v.setBackground(d);
        }
    }

    /**
     * Adds the Wi-Fi and Bluetooth pseudo entries, each followed by a header entry. It then walks
     * the installed applications and adds an entry for each package found in the social, important
     * or suggested lists, plus header entries for the categories found so far. The int given to
     * each AppEntry is passed on as is.
     */
    private void populateEntries(Collection<AppEntry> applist, AppLockStore appLockStore) {
        AppEntry entry;
        boolean categorySocial = false;
        boolean categorySuggested = false;
        boolean categoryImportant = false;
        // Social package ids are the keys of LockerUtils.socialApps.
        List<String> socialIds = new ArrayList(LockerUtils.socialApps.keySet());
        List<String> important = Arrays.asList(new String[]{"com.android.vending", "com.android.settings"});
        List<String> suggestedIds = Arrays.asList(new String[]{"com.android.dialer"});
        PackageManager packageManager = this.context.getPackageManager();
        List<ApplicationInfo> infoList = packageManager.getInstalledApplications(0);
        // Pseudo entries for the Wi-Fi and Bluetooth toggles
        PackageItemInfo item1 = new PackageItemInfo();
        // This pseudo package name is what loadApps registers in the lock store and what the
        // locked check later matches.
        item1.packageName = "com.wifi";
        item1.icon = R.mipmap.ic_launcher_foreground;
        item1.labelRes = R.string.app_name;

        entry = new AppEntry(" Wifi", item1, 10);
        entry.setIconResource(this.context, R.drawable.wifi);
        applist.add(entry);

        applist.add(new AppEntry(this.context.getString(R.string.applist_tit_advanced), 11));


        PackageItemInfo item2 = new PackageItemInfo();
        item2.packageName = "com.bt";
        item2.icon = R.mipmap.ic_launcher_foreground;
        item2.labelRes = R.string.app_name;

        entry = new AppEntry("Bluetooth", item2, 10);
        entry.setIconResource(this.context, R.drawable.bluetooth);
        applist.add(entry);

        applist.add(new AppEntry(this.context.getString(R.string.applist_tit_advanced), 11));


        for (PackageItemInfo ai : infoList) {
            // A package found in more than one list gets one entry per list, since these checks
            // are separate ifs.
            if (socialIds.contains(ai.packageName)) {

                String appName = ai.loadLabel(packageManager).toString();
                // This one label gets a leading space, like the Wifi entry's label.
                if (appName.equals("WhatsApp")) {
                    appName = " WhatsApp";
                }
                applist.add(new AppEntry(appName, ai, 8));
                categorySocial = true;
            }
            if (important.contains(ai.packageName)) {
                applist.add(new AppEntry(ai.loadLabel(packageManager).toString(), ai, 6));
                categoryImportant = true;
            }
            if (suggestedIds.contains(ai.packageName)) {
                applist.add(new AppEntry(ai.loadLabel(packageManager).toString(), ai, 4));
                categorySuggested = true;
            }


            applist.add(new AppEntry(this.context.getString(R.string.applist_tit_apps), 3));

            if (categorySocial) {

                applist.add(new AppEntry(this.context.getString(R.string.applist_tit_social), 9));
            }
            if (categoryImportant) {

                applist.add(new AppEntry(this.context.getString(R.string.applist_tit_important), 7));
            }
            if (categorySuggested) {

                applist.add(new AppEntry(this.context.getString(R.string.applist_tit_system), 5));
            }
        }


    }

    /**
     * Tells the listener only when the value differs from the last one reported, so repeated calls
     * with the same value stay silent.
     */
    private void setSelectionChanged(boolean changed) {
        if (this.reportedSelection != changed) {
            this.reportedSelection = changed;
            if (this.listener != null) {
                this.listener.onSelectionChanged(changed);
            }
        }
    }

    /**
     * Header rows show only the entry's title.
     */
    private View getCategoryView(int i, View convertView, ViewGroup parent) {
        AppEntry entry = this.shownEntries.get(i);
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.applist_item_category, parent, false);
        }
        ((TextView) view.findViewById(R.id.listName)).setText(entry.title);
        return view;
    }

    /**
     * Runs on the background thread. It adds the launcher activity of every app except this one as
     * an entry and passes each package name to addPackage with 0. Then every entry, the pseudo
     * ones included, takes its locked flag from whether the store's locked list holds its package
     * name.
     */
    void loadApps() {
        AppLockStore appLockStore = new AppLockStore(this.context);
        populateEntries(this.allApps, appLockStore);
        // MAIN plus LAUNCHER matches the activities a home screen shows, so apps with no launcher
        // activity are left out.
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        for (ResolveInfo resolveInfo : this.packageManager.queryIntentActivities(launcherIntent, 0)) {
            // This app's own launcher activity is skipped, so this app never appears in its own
            // list.
            if (!this.context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                AppEntry appEntry = new AppEntry(resolveInfo.loadLabel(this.packageManager).toString(), resolveInfo.activityInfo, 1);
                this.allApps.add(appEntry);
                appLockStore.addPackage(appEntry.packageName, 0);
            }
        }
        // The two pseudo names are registered too, so they can appear in the locked list read
        // next.
        appLockStore.addPackage("com.wifi", 0);
        appLockStore.addPackage("com.bt", 0);
        ArrayList<String> lockedNames = appLockStore.getLockedPackages();
        for (AppEntry entry : this.allApps) {
            entry.locked = lockedNames.contains(entry.packageName);
        }
    }

    public void setListener(AdapterCallback listener) {
        this.listener = listener;
    }

    /**
     * Sorts by AppEntry's natural order, redraws, and resets the reported selection to false,
     * telling the listener if it was true.
     */
    public void sortAndRefresh() {
        Collections.sort(this.shownEntries);
        notifyDataSetChanged();
        setSelectionChanged(false);
    }

    @Override
    public int getCount() {
        return this.shownEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.shownEntries.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay below the 2 returned by getViewTypeCount: 0 is an app row and 1 is a header
        // row.
        return this.shownEntries.get(position).isApp() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.shownEntries.get(position).isApp()) {
            return getAppView(position, convertView, parent);
        }
        return getCategoryView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public interface AdapterCallback {
        void onAppsLoaded();

        void onSelectionChanged(boolean changed);
    }

    /**
     * Only loadApps runs off the UI thread; the shown list and the listener calls are handled in
     * onPostExecute.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        private LoadAppsTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            AppListAdapter.this.loadApps();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The shown list changes here on the UI thread, next to its notifyDataSetChanged. The
            // copy keeps the set's arbitrary order until sortAndRefresh sorts it.
            AppListAdapter.this.shownEntries = new ArrayList(AppListAdapter.this.allApps);
            AppListAdapter.this.sortAndRefresh();
            if (AppListAdapter.this.listener != null) {
                AppListAdapter.this.dataLoaded = true;
                AppListAdapter.this.listener.onAppsLoaded();
            }
        }
    }
}
