/*
 * An accessibility service that watches window-state changes and opens a lock screen over apps
 * whose packages are in the locked list. onServiceConnected loads preferences and the locked list,
 * asks for window-state events and registers a screen-off receiver that reloads the list. Each
 * event from another app resolves the current home launcher. Reaching the launcher clears the last
 * locked package. Opening a locked app other than the last one starts the pattern, PIN or touch
 * lock screen that preferences select. The locked list and the current package are static fields.
 */
package calculator.applock;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.ResetActivity;

import java.util.ArrayList;

public class WindowChangeDetectingService extends AccessibilityService {

    /**
     * Set to a locked package just before its lock screen starts.
     */
    public static String currentPackage;
    /**
     * Reloaded from AppLockStore on connect, on screen off and, when immediately is on, on return
     * to the launcher.
     */
    public static ArrayList<String> lockedPackages = new ArrayList<>();
    ScreenOffReceiver screenOffReceiver;
    SharedPreferences prefs;
    private String homePackage = "";
    /**
     * The package whose lock last opened; while later events come from that same app, no further
     * lock opens. Cleared by the launcher, by system UI and by any reload.
     */
    String lastLockedPackage = "";

    private void showPatternLock(String packageName) {

        Intent reset = new Intent(getApplicationContext(), ResetActivity.class);
        reset.putExtra("isFromReset", true);
        // showTouchLock uses the same request code and target class, so the lock screens share
        // one reset intent, and an earlier lock screen's reset keeps working.
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 12345, reset, PendingIntent.FLAG_IMMUTABLE);
        // Asks the pattern screen to compare a pattern, passing the package, the stealthMode
        // preference and the reset intent.
        Intent lockIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, getApplicationContext(), LockPatternActivity.class);
        lockIntent.putExtra("packName", packageName);
        lockIntent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        lockIntent.putExtra("isFromLock", true);
        lockIntent.putExtra("fromAccess", true);
        // A service has no activity task of its own, so starting an activity from it needs
        // NEW_TASK.
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The lock screen opens without a transition.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        lockIntent.putExtra(LockPatternActivity.EXTRA_RESET_PENDING_INTENT, pending);
        startActivity(lockIntent);

    }

    /**
     * Replaces the list and clears lastLockedPackage, so the next locked app opened is locked even
     * if it was the last one.
     */
    public void reloadLockedPackages() {
        lockedPackages = new AppLockStore(getApplicationContext()).getLockedPackages();
        // This one fixed package name is dropped from the list whatever the store holds.
        lockedPackages.remove("zolos.app.lock.photovodeo.hider");
        lastLockedPackage = "";
    }

    public void showTouchLock(String packageName) {
        Intent reset = new Intent(getApplicationContext(), ResetActivity.class);
        reset.putExtra("isFromReset", true);
        reset.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendIntent = PendingIntent.getActivity(getApplicationContext(), 12345, reset, PendingIntent.FLAG_IMMUTABLE);
        Intent intentTouch = new Intent(this, TouchActivity.class);
        LockerUtils.isBusy = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Clears the flags named one, two and three before each touch lock opens.
        editor.putBoolean("one", false);
        editor.putBoolean("two", false);
        editor.putBoolean("three", false);
        // commit writes synchronously, so the flags are stored before the touch activity starts.
        editor.commit();
        intentTouch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentTouch.putExtra("packName", packageName);
        intentTouch.putExtra("fromAccess", true);
        intentTouch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentTouch.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intentTouch.putExtra(TouchActivity.EXTRA_RESET_PENDING_INTENT, pendIntent);
        startActivity(intentTouch);

    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // The only event type requested in onServiceConnected.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String packageName = (String) event.getPackageName();

            // Events from this app, its own lock screens included, are ignored, so they neither
            // set nor clear lastLockedPackage.
            if (!packageName.equals(getPackageName())) {

                // While isFrozen is true, no app is locked.
                if (!prefs.getBoolean("isFrozen", false)) {

                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    // The launcher is resolved on every event with MATCH_DEFAULT_ONLY, so
                    // a change of default launcher takes effect at once.
                    this.homePackage = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
                    // Going back to the launcher forgets the last unlocked app
                    if (packageName.equals(this.homePackage)) {

                        this.lastLockedPackage = "";
                        // immediately defaults to true; with it on, each return to the launcher
                        // reloads the list.
                        if (prefs.getBoolean("immediately", true)) {
                            reloadLockedPackages();
                        }
                        return;
                    }
                    // A package name containing systemui also clears lastLockedPackage, so
                    // returning to a locked app after a system UI window locks it again; unlike
                    // the launcher, this does not return.
                    if (packageName.contains("systemui")) {

                        this.lastLockedPackage = "";
                    }
                    // Each locked app locks once until lastLockedPackage is cleared; e.g. with A
                    // and B both locked, opening A locks, then B locks, then A locks again because
                    // the last one is now B.
                    if (lockedPackages.contains(packageName) && !this.lastLockedPackage.equals(packageName)) {
                        currentPackage = packageName;
                        LockerUtils.accessibilityLockedPackage = currentPackage;
                        this.lastLockedPackage = packageName;
                        // isPattern takes precedence over isPattern22; both default to false.
                        Boolean isPinLock = prefs.getBoolean("isPattern22", false);
                        if (prefs.getBoolean("isPattern", false)) {

                            // Returning here keeps the touch lock from opening on top of the
                            // pattern lock.
                            showPatternLock(packageName);
                            return;
                        } else if (isPinLock) {
                            // The PIN path does not return, so is_touch can open the touch lock as
                            // well.
                            Intent pendActivity = new Intent(getApplicationContext(), AppLockActivity.class);
                            pendActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            pendActivity.putExtra("fromAccess", true);
                            getApplicationContext().startActivity(pendActivity);
                        }

                        // The touch lock can also open alone, when neither pattern nor PIN is set.
                        if (Boolean.valueOf(prefs.getBoolean("is_touch", false)).booleanValue()) {

                            showTouchLock(packageName);
                        }

                    }

                }
            }
        }
    }

    @Override
    public void onDestroy() {

        // Starts MyAppLockService as this service goes down, before the receiver is unregistered.
        startService(new Intent(getApplicationContext(), MyAppLockService.class));
        try {
            if (this.screenOffReceiver != null) {
                unregisterReceiver(this.screenOffReceiver);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    @TargetApi(16)
    protected void onServiceConnected() {
        super.onServiceConnected();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        reloadLockedPackages();
        AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();
        // Must match the type checked in onAccessibilityEvent.
        accessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // FLAG_INCLUDE_NOT_IMPORTANT_VIEWS exists from API 16 on, matching the TargetApi
        // annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            accessibilityServiceInfo.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        setServiceInfo(accessibilityServiceInfo);
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
        this.screenOffReceiver = new ScreenOffReceiver();
        // SCREEN_OFF reaches only receivers registered in code, so it is registered here and
        // unregistered in onDestroy.
        registerReceiver(this.screenOffReceiver, filter);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    class ScreenOffReceiver extends BroadcastReceiver {
        ScreenOffReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloading also clears lastLockedPackage, so the app that was open when the screen
            // went off locks again at its next window change.
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                WindowChangeDetectingService.this.reloadLockedPackages();
            }
        }
    }
}
