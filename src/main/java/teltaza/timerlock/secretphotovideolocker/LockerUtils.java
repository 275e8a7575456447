/*
 * Static holder for the state that the vault, the lock screens and the app lock share, plus
 * independent helpers. Each field is one process-wide value, so a screen that changes
 * currentFolder, nightMode or recentFiles changes it for every other screen. The helpers cover
 * bitmap loading with power-of-two downsampling and size scaling from the display metrics. They
 * also cover device checks (call state, screen, foreground app, usage and accessibility access),
 * deleting, copying and moving files, media-store cleanup, and the welcome and rating dialogs.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calculator.applock.WindowChangeDetectingService;

/** Shared state and helpers of the vault, the lock screens and the app lock. */
public class LockerUtils {
    /** Folder the vault screen shows now (the vault root is filesDir/locker1762). */
    public static String currentFolder;
    /** The vault root, kept while currentFolder walks into folders. */
    public static String vaultRoot;
    /** Folder that restored files go to. */
    public static String restoreFolder;
    public static Typeface fontTypeface;
    /** Screen height and width in pixels. */
    public static int screenHeight, screenWidth;
    /**
     * Set by setNightMode and read by applyVisibility.
     */
    public static boolean nightMode;
    /** Paths chosen in the file picker. */
    public static ArrayList<String> recentFiles = new ArrayList<>();
    /** Vault item types: image, video, audio, document, text note, folder. */
    public static final int TYPE_IMAGE = 1, TYPE_VIDEO = 2, TYPE_AUDIO = 3, TYPE_DOCUMENT = 4, TYPE_NOTE = 5, TYPE_FOLDER = 6;
    public static final char dotChar = '.';
    public static boolean touchLockRequested, isBusy;
    /** The package being locked, from the polling service and the accessibility service. */
    public static String pollingLockedPackage, accessibilityLockedPackage;
    /** Calculator answer-area colour last picked. */
    public static int calculatorColor;
    /** Position of the lock background colour picked in the colour grid; -1 none. */
    public static int selectedColorIndex = -1;
    public static final String ACTION_REFRESH_LOCKS = "teltaza.timerlock.secretphotovideolocker.REFRESH_LOCKS";
    public static final String ACTION_STOP_SERVICE = "teltaza.timerlock.secretphotovideolocker.STOP_SERVICE";
    public static final String ACTION_REMOVE_PACKAGE = "teltaza.timerlock.secretphotovideolocker.REMOVE_PACKAGE";
    /** Social apps offered first in the app-lock list, package to name. */
    public static final Map<String, String> socialApps = new HashMap<>();

    static {
        // A HashMap keeps no order, so iterating socialApps gives the entries in no fixed order.
        socialApps.put("com.whatsapp", "WhatsApp");
        socialApps.put("com.facebook.katana", "Facebook");
        socialApps.put("com.facebook.orca", "Messenger");
        socialApps.put("com.instagram.android", "Instagram");
        socialApps.put("com.snapchat.android", "Snapchat");
        socialApps.put("com.twitter.android", "Twitter");
        socialApps.put("org.telegram.messenger", "Telegram");
    }

    public static void createLockerDirectories(Context context) {
        // mkdirs also creates any missing parents. Its result is not used, so calling this when
        // the folder already exists does nothing.
        new File(context.getFilesDir(), "locker1762").mkdirs();
    }

    public static void setNightMode(Context context, boolean on) {
        // Only the static flag changes here. Overlays already on screen follow it only when
        // applyVisibility runs for them again.
        nightMode = on;
    }

    /** Shows the dimming overlay while night mode is on. */
    public static void applyVisibility(View overlay) {
        // A null overlay is ignored.
        if (overlay != null)
            overlay.setVisibility(nightMode ? View.VISIBLE : View.GONE);
    }

    public static Bitmap decodeSampledAssetBitmap(Context context, String asset, int width, int height) {
        // Two passes over the asset: the first reads only the bounds, the second decodes with the
        // sample size from calculateInSampleSize. The asset is opened again because the first
        // decode has used up its stream. An IOException, such as a missing asset, gives null.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(asset);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            in = context.getAssets().open(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadFileBitmap(String path, int width, int height) {
        // The same two-pass decode, for a file path. If the file can't be decoded, the bounds come
        // back as -1, the sample size stays 1 and the second decode returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        // The size doubles while one more halving still leaves both sides at least the target. The
        // result is the largest power of two that keeps the bitmap no smaller than width by
        // height. For a 4000 by 3000 image and a 1000 by 700 target, size 2 gives 2000 by 1500,
        // size 4 gives 1000 by 750 and size 8 would give 500 wide, so 4 is returned. A zero or
        // negative target gives 1.
        int size = 1;
        while (width > 0 && height > 0 && options.outWidth / (size * 2) >= width
                && options.outHeight / (size * 2) >= height)
            size *= 2;
        return size;
    }

    public static float dpToPixels(int dp, Context context) {
        // density is pixels per dp, so 16 dp at density 2.0 gives 32 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** A text size in sp grown with the screen width, 320 dp being the base. */
    public static float scaledSize(float size, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The factor is the screen width in dp over 320. A 1080-pixel-wide screen at density 3 is
        // 360 dp, so a size of 16 becomes 16 times 1080 / 3 / 320 = 18.
        return size * metrics.widthPixels / metrics.density / 320f;
    }

    public static boolean isInCall(TelephonyManager telephonyManager) {
        try {
            // Ringing and off-hook both count as a call. If the call state may not be read, the
            // SecurityException is taken as no call.
            return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isInteractive();
    }

    /** The package last brought to the front in the past minute, or null if none is known. */
    public static String getForegroundPackage(UsageStatsManager usageStats, Context context) {
        long now = System.currentTimeMillis();
        // Only the last minute is queried, so an app that came to the front earlier and is still
        // there gives null. One Event object is refilled for each event, and each later
        // MOVE_TO_FOREGROUND overwrites the earlier one, so the last in the query's order is
        // returned. A null result from queryEvents counts as no events.
        UsageEvents events = usageStats.queryEvents(now - 60000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                packageName = event.getPackageName();
        }
        return packageName;
    }

    /** As above; without usage data, this app when its own process is in front, else "". */
    public static String getForegroundPackage(Context context) {
        String packageName = null;
        try {
            // Any exception from the usage query is ignored and treated like no answer.
            packageName = getForegroundPackage(
                    (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE), context);
        } catch (Exception e) {
        }
        // The fallback only checks whether this app's own package is among the foreground
        // processes. When another app is in front, the result is the empty string, not null.
        if (packageName == null)
            packageName = getRunningPackages(context).contains(context.getPackageName())
                    ? context.getPackageName() : "";
        return packageName;
    }

    /** Packages of the processes running in the foreground that this app may see. */
    public static List<String> getRunningPackages(Context context) {
        List<String> packages = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // Only processes at IMPORTANCE_FOREGROUND count. A package is added once for each process
        // that lists it, so the list can hold duplicates.
        if (processes != null)
            for (ActivityManager.RunningAppProcessInfo info : processes)
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.pkgList != null)
                    for (String p : info.pkgList)
                        packages.add(p);
        return packages;
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; MODE_DEFAULT and MODE_IGNORED both give false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** True while the app-lock accessibility service is switched on in the system settings. */
    public static boolean isAccessibilityEnabled(Context context) {
        // The setting is a colon-separated list of flattened component names. Each name is
        // unflattened and compared with this app's WindowChangeDetectingService. A null setting,
        // meaning no service is enabled, gives false.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName service = new ComponentName(context, WindowChangeDetectingService.class);
        if (enabled != null)
            for (String name : enabled.split(":"))
                if (service.equals(ComponentName.unflattenFromString(name)))
                    return true;
        return false;
    }

    public static void launchApp(Context context, PackageManager packageManager, String packageName) {
        // A null package, or one with no launch intent, starts nothing. NEW_TASK lets a context
        // that is not an activity start the app.
        Intent intent = packageName == null ? null : packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Deletes a file or a folder with its contents; never throws. */
    public static boolean deleteQuietly(File file) {
        if (file == null)
            return false;
        // Children are deleted first because File.delete fails on a folder that is not empty. A
        // plain file lists null and is deleted directly. The boolean reports only whether the top
        // file itself went.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteQuietly(child);
        try {
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        // Copies in 8 KB chunks and overwrites an existing target. Each stream is closed in its
        // own finally, so the input is closed even when opening the output throws.
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1)
                    out.write(buf, 0, len);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void moveFile(File source, File target) throws IOException {
        // Renaming is tried first; it fails across file systems, so then the file is copied and
        // the source deleted. If the copy throws, the source is left in place.
        if (source.renameTo(target))
            return;
        copyFile(source, target);
        // When a plain delete fails, deleteQuietly gets a second try, and its result is not
        // checked.
        if (!source.delete())
            deleteQuietly(source);
    }

    /**
     * Drops the media-store row of a path by its type ("image/*", "video/*", "audio/*"; null
     * means image); a file that exists there is scanned again so the gallery lists it.
     */
    public static void removeFromMediaStore(Context context, File file, String mimeType) {
        // Any type other than video or audio, null included, selects the images table.
        Uri table = "video/*".equals(mimeType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : "audio/*".equals(mimeType) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            // Rows are matched by their _data path. A failure from the resolver is ignored, so the
            // rescan below still runs.
            context.getContentResolver().delete(table, "_data= ?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
        }
        // Only a file still on disk is scanned again. A path that no longer exists is only
        // removed.
        if (file.exists())
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** How-to dialog of the vault; counts its showings in "addCount". */
    public static void showWelcomeDialog(Activity activity, SharedPreferences.Editor editor) {
        // The count is read from the default preferences but written through the given editor. It
        // grows only when that editor belongs to the same default preferences.
        int shown = PreferenceManager.getDefaultSharedPreferences(activity).getInt("addCount", 0);
        editor.putInt("addCount", shown + 1).commit();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.util_welcome_title)
                .setMessage(R.string.util_welcome_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Asks for a rating: "Rate" opens the store page, "Never" stops asking ("neverRate"). */
    public static void askForRating(final Activity activity, final SharedPreferences prefs) {
        // Both Rate and Never store neverRate, while Later stores nothing, so the question can
        // come again.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.util_rate_title)
                .setMessage(R.string.util_rate_text)
                .setPositiveButton(R.string.util_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("neverRate", true).commit();
                        // neverRate is stored before the store page opens. If no app can open the
                        // link, the exception is swallowed and the flag stays set.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                        }
                    }
                })
                .setNeutralButton(R.string.util_rate_later, null)
                .setNegativeButton(R.string.util_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("neverRate", true).commit();
                    }
                })
                .show();
    }
}
