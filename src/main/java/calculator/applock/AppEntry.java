/*
 * Holds one row of the app-lock list, which is either an installed app backed by its
 * PackageItemInfo or a header with no info. compareTo orders rows by descending priority and then
 * by title. equals and hashCode use the same fields, so sorted sets and hash maps agree on which
 * rows are the same.
 */
package calculator.applock;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * A row of the app-lock list: an app (with its package info) or a category header (without).
 * Rows sort by priority, highest first, then by title; a header's priority is one above its rows.
 */
public class AppEntry implements Comparable<AppEntry> {
    public final String title;
    public final String packageName;
    public boolean locked;
    private final PackageItemInfo info;
    private final int priority;
    private Drawable icon;

    public AppEntry(String title, PackageItemInfo info, int priority) {
        this.title = title;
        this.info = info;
        // A null info throws here, so headers must use the two-argument constructor.
        this.packageName = info.packageName;
        this.priority = priority;
    }

    public AppEntry(String title, int priority) {
        this.title = title;
        this.info = null;
        this.packageName = null;
        this.priority = priority;
    }

    public boolean isApp() {
        return info != null;
    }

    public boolean isLockable() {
        return isApp();
    }

    public String getLabel(PackageManager pm) {
        return title;
    }

    public void setIconResource(Context context, int resId) {
        icon = context.getResources().getDrawable(resId);
    }

    public Drawable getIcon(PackageManager pm) {
        // The icon is loaded once and cached. A header returns null unless setIconResource gave it
        // an icon.
        if (icon == null && info != null)
            icon = info.loadIcon(pm);
        return icon;
    }

    @Override
    public int compareTo(AppEntry other) {
        // Higher priority sorts first. With this priority 2 and the other 1, the test is false, so
        // the result is -1 and this row comes earlier.
        if (priority != other.priority)
            return other.priority > priority ? 1 : -1;
        // String.valueOf turns a null title into the text "null", so rows with null titles compare
        // without throwing.
        return String.valueOf(title).compareTo(String.valueOf(other.title));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppEntry))
            return false;
        AppEntry e = (AppEntry) o;
        return priority == e.priority && String.valueOf(title).equals(String.valueOf(e.title))
                && String.valueOf(packageName).equals(String.valueOf(e.packageName));
    }

    @Override
    public int hashCode() {
        // packageName is left out of the hash. Rows that are equal still hash alike, because
        // equals also needs equal title and priority.
        return String.valueOf(title).hashCode() * 31 + priority;
    }
}
