/*
 * Drives the app lock end to end under Robolectric: building MyAppLockService and polling it by
 * hand, opening the lock screens from the intents it starts and unlocking them, choosing apps in
 * ListApplicationActivity, changing rows in ApplockSettingActivity, and feeding radio, install,
 * accessibility and alarm events to their receivers and services. The prefs, the AppLockStore, the
 * static lockedPackages set of MyAppLockService and the started-activity queue are the shared
 * state each test sets up and then reads back. Helpers such as bringToFront, nextStarted, typePin,
 * tap, clickInDialog and idle are inherited from AppLockTestBase.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.Collections;

import com.calculatorvault.Service.AlarmReciever;

import teltaza.timerlock.secretphotovideolocker.AppIntruderActivity;
import teltaza.timerlock.secretphotovideolocker.Calculator_Activity;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.ResetActivity;

/** The app lock as a user runs it: choosing apps, detection, the lock screens, the radios, the settings. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest extends AppLockTestBase {
    @Test
    public void pollingLocksWithThePatternAndTheRightOneUnlocksUntilHome() {
        // createPattern stores the pattern the screen below compares against; isPattern makes the
        // pattern screen the lock type.
        createPattern();
        prefs.edit().putBoolean("isPattern", true).commit();
        // Lock state 1 marks APP as locked in the store before the service loads it during create.
        new AppLockStore(app).setLockState(APP, 1);
        ServiceController<MyAppLockService> controller = Robolectric.buildService(MyAppLockService.class).create();
        MyAppLockService service = controller.get();
        service.monitorTimer.cancel(); // the polls are run here by hand

        bringToFront(APP);
        service.monitorTask.run();
        Intent lock = nextStarted();
        assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
        // The compare action has the screen check a drawn pattern rather than record a new one,
        // and packName names the app to let through.
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        assertEquals(APP, lock.getStringExtra("packName"));

        LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, lock).setup().get();
        // onPatternDrawn is called directly instead of dispatching touches; a wrong pattern leaves
        // the screen open, and the one createPattern stored closes it.
        screen.onPatternDrawn("0125");
        assertFalse(screen.isFinishing());
        screen.onPatternDrawn("0124");
        assertTrue(screen.isFinishing());
        // The unlock reaches the service only once queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        // lockedPackages is static, so the test reads it without going through the service
        // instance.
        assertFalse(MyAppLockService.lockedPackages.contains(APP));

        bringToFront(APP);
        service.monitorTask.run();
        // An unlocked app stays open across polls while it remains in front.
        assertNull(nextStarted());
        bringToFront(HOME);
        service.monitorTask.run();
        // Bringing home to the front relocks at once, the default relock mode.
        assertTrue(MyAppLockService.lockedPackages.contains(APP));
    }

    @Test
    public void listAsksForAPatternFirstAndClosesWithoutOne() {
        ListApplicationActivity list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        // With no pattern saved yet, the list first asks for one to be created, for a result.
        Intent create = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
        // Cancelling that request closes the list, so no app can be chosen without a pattern.
        shadowOf(list).receiveResult(create, Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());

        list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        // A successful result leaves the list open and stores passSet false and the pattern lock
        // type.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(list.isFinishing());
        assertFalse(prefs.getBoolean("passSet", true));
        assertTrue(prefs.getBoolean("isPattern", false));
    }

    @Test
    public void tappingAppsLocksThemAndLeavingTheListStartsOrStopsTheLock() {
        org.robolectric.android.controller.ActivityController<ListApplicationActivity> controller = openAppList();
        ListView listView = (ListView) controller.get().findViewById(R.id.listView1);
        for (String packageName : new String[] {APP, "com.wifi"}) {
            int position = 0;
            // Rows are found by package name; if the package is missing the loop runs past the end
            // and the adapter throws.
            while (!packageName.equals(((AppEntry) listView.getAdapter().getItem(position)).packageName)) {
                position++;
            }
            // A fresh row is built with no view to recycle, and that same view is passed to the
            // click so its lock icon can be checked afterwards.
            View row = listView.getAdapter().getView(position, null, listView);
            listView.performItemClick(row, position, 0);
            ImageView mark = (ImageView) row.findViewById(R.id.applist_item_image);
            assertEquals(R.drawable.locked, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        assertEquals(2, new AppLockStore(app).getLockedPackages().size());
        // Locking the "com.wifi" entry also switches on the Wi-Fi lock flag, while the Bluetooth
        // one stays off.
        assertTrue(prefs.getBoolean("wifiLock", false));
        assertFalse(prefs.getBoolean("btLock", false));

        // Leaving the list with apps locked starts the service and sends a refresh of the locks as
        // the latest broadcast.
        controller.pause();
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LockerUtils.ACTION_REFRESH_LOCKS, last(shadowOf(app).getBroadcastIntents()).getAction());
        new AppLockStore(app).setLockState(APP, 0);
        new AppLockStore(app).setLockState("com.wifi", 0);
        // Once nothing is locked, leaving the list again sends stop instead and clears
        // startApplock.
        controller.resume().pause();
        assertEquals(LockerUtils.ACTION_STOP_SERVICE, last(shadowOf(app).getBroadcastIntents()).getAction());
        assertFalse(prefs.getBoolean("startApplock", true));
    }

    @Test
    public void theListSeesTheLoadedAppsOnlyWithTheirNotice() {
        prefs.edit().putBoolean("passSet", false).commit();
        java.util.List<Runnable> background = new java.util.ArrayList<>();
        // Background AsyncTask work is collected instead of run, so the test chooses when the load
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ListView listView = (ListView) Robolectric.buildActivity(ListApplicationActivity.class).setup().get()
                .findViewById(R.id.listView1);
        background.get(0).run(); // the load ends off the UI thread; its result is not handed over yet
        // ListView.getCount() is the count it last took from its adapter, so equal counts show the
        // load did not change the adapter's data before handing its result over.
        assertEquals(listView.getCount(), listView.getAdapter().getCount());
        idle();
        // idle delivers the result on the main looper; the list now has rows and still agrees with
        // its adapter.
        assertTrue(listView.getCount() > 0);
        assertEquals(listView.getCount(), listView.getAdapter().getCount());
    }

    /** The app list, loaded, with APP among the launcher's apps. */
    private org.robolectric.android.controller.ActivityController<ListApplicationActivity> openAppList() {
        // passSet false lets the list open without first asking for a pattern.
        prefs.edit().putBoolean("passSet", false).commit();
        ComponentName chat = new ComponentName(APP, APP + ".Main");
        // APP gets an activity with a MAIN/LAUNCHER filter, so a query for launcher apps finds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, launcher);
        // AsyncTask work runs inline, so the load finishes during setup and idle then delivers its
        // result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        org.robolectric.android.controller.ActivityController<ListApplicationActivity> controller =
                Robolectric.buildActivity(ListApplicationActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Native graphics mode makes drawing produce real pixels that can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachAppsRowShowsItsOwnIcon() {
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(APP, new ColorDrawable(Color.GREEN));
        ListView listView = (ListView) openAppList().get().findViewById(R.id.listView1);
        int position = 0;
        while (!APP.equals(((AppEntry) listView.getAdapter().getItem(position)).packageName)) {
            position++;
        }
        View icon = listView.getAdapter().getView(position, null, listView).findViewById(R.id.listIcon);
        // measure and layout give the view a 48×48 size; without them its size stays 0 × 0 and
        // nothing lands in the bitmap.
        icon.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        icon.layout(0, 0, 48, 48);
        Bitmap shot = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(shot));
        // The centre pixel at 24,24 is green only if the row's image holds this app's own icon.
        assertEquals(Color.GREEN, shot.getPixel(24, 24));
    }

    static Intent last(java.util.List<Intent> intents) {
        // Throws IndexOutOfBoundsException on an empty list, so callers rely on at least one
        // intent having been recorded.
        return intents.get(intents.size() - 1);
    }

    @Test
    public void usageAccessIsAskedForAndTheListStaysOpenMeanwhile() {
        prefs.edit().putBoolean("passSet", false).commit();
        // Usage stats access is reported as not granted for this app's own uid.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // The settings screen is registered under the usage-access action with the default
        // category, so an implicit start of that action resolves.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        org.robolectric.android.controller.ActivityController<ListApplicationActivity> controller =
                Robolectric.buildActivity(ListApplicationActivity.class).setup();
        ListApplicationActivity list = controller.get();
        // The prompt is opened after a delay, so the looper is advanced a second before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());

        controller.pause();
        // The user is in the settings: this app is not among the running ones.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        // LockStateCheckTask is an inner class, created on the list instance and run directly.
        list.new LockStateCheckTask().run();
        assertFalse(list.isFinishing());
    }

    @Test
    public void pinLockOverAPolledAppChecksThePasswordAndForgotOpensReset() {
        // isPattern22 selects the PIN screen, and password is the PIN it compares against.
        prefs.edit().putBoolean("isPattern22", true).putString("password", "1234").commit();
        new AppLockStore(app).setLockState(APP, 1);
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class).create().get();
        service.monitorTimer.cancel();
        bringToFront(APP);
        service.monitorTask.run();
        Intent lock = nextStarted();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());

        Activity pin = Robolectric.buildActivity(AppLockActivity.class, lock).setup().get();
        typePin(pin, "1235");
        // A wrong PIN shows the pin_wrong text and keeps the screen open.
        assertEquals(app.getString(R.string.pin_wrong), ((TextView) pin.findViewById(R.id.pin_prompt)).getText().toString());
        assertFalse(pin.isFinishing());
        typePin(pin, "1234");
        assertTrue(pin.isFinishing());
        idle();
        // After idle the right PIN has taken APP out of the locked set.
        assertFalse(MyAppLockService.lockedPackages.contains(APP));

        // The pattern lock's "forgot" opens ResetActivity.
        prefs.edit().putBoolean("isPattern22", false).putBoolean("isPattern", true).commit();
        // APP was just unlocked and has not left the front, so it is put back by hand to make the
        // next poll lock again.
        MyAppLockService.lockedPackages.add(APP);
        bringToFront(APP);
        service.monitorTask.run();
        Activity pattern = Robolectric.buildActivity(LockPatternActivity.class, nextStarted()).setup().get();
        pattern.findViewById(R.id.pattern_forgot).performClick();
        assertEquals(ResetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void accessibilityLocksWithTheTouchLockAndTheSavedPointUnlocks() {
        // one2 and the x1, y1 and r1 values make up the saved touch point the lock compares taps
        // against.
        prefs.edit().putBoolean("is_touch", true).putBoolean("one2", true)
                .putFloat("x1", 100).putFloat("y1", 100).putFloat("r1", 20).commit();
        new AppLockStore(app).setLockState(APP, 1);
        WindowChangeDetectingService service = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        // onServiceConnected is called by hand before any event, as happens when the system binds
        // the service.
        service.onServiceConnected();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(APP);
        // A window state change for a locked package starts the touch lock named with that
        // package.
        service.onAccessibilityEvent(event);
        Intent lock = nextStarted();
        assertEquals(TouchActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(APP, lock.getStringExtra("packName"));

        Activity touch = Robolectric.buildActivity(TouchActivity.class, lock).setup().get();
        View paint = touch.findViewById(R.id.touch_paint);
        // The first tap lies 50 px off the saved point on both axes, well past radius 20, and
        // leaves the screen open; the second, 5 px off on each, unlocks it.
        tap(paint, 150, 150);
        assertFalse(touch.isFinishing());
        tap(paint, 105, 105);
        assertTrue(touch.isFinishing());
        // Until home comes back, the same app is not locked again.
        service.onAccessibilityEvent(event);
        assertNull(nextStarted());
        // Back from the shade the app is locked again, and the first lock's forgot still opens the reset.
        AccessibilityEvent shade = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        shade.setPackageName("com.android.systemui");
        service.onAccessibilityEvent(shade);
        service.onAccessibilityEvent(event);
        assertEquals(TouchActivity.class.getName(), nextStarted().getComponent().getClassName());
        Robolectric.buildActivity(TouchActivity.class, lock).setup().get().findViewById(R.id.touch_forgot).performClick();
        assertEquals(ResetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wifiTurnedOnWhileLockedGoesOffAndTheRightPinLetsItOn() {
        prefs.edit().putBoolean("wifiLock", true).putBoolean("isPattern22", true).putString("password", "1234").commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The radio is on before the broadcast so the receiver has something to switch off.
        wifi.setWifiEnabled(true);
        Intent on = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, 3);
        new WifiBluetoothReceiver().onReceive(app, on);
        // Switching off happens inside onReceive; the lock screen appears only after the looper
        // advances a second.
        assertFalse(wifi.isWifiEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent lock = nextStarted();
        assertTrue(lock.getBooleanExtra("wifiLock", false));

        // Typing the right PIN into the Wi-Fi lock turns the radio back on.
        typePin(Robolectric.buildActivity(AppLockActivity.class, lock).setup().get(), "1234");
        assertTrue(wifi.isWifiEnabled());
        new WifiBluetoothReceiver().onReceive(app, on);
        // A second on event right after the unlock is left alone and starts no lock screen.
        assertTrue(wifi.isWifiEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(nextStarted());
    }

    @Test
    public void settingsSetThePinWithItsConfirmStep() {
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_LockType).performClick();
        // tvpasscode in the lock-type dialog starts the PIN setup for a result; the request code
        // is how the settings screen recognises that result later.
        clickInDialog(R.id.tvpasscode);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(987, started.requestCode);

        SetAppPwdActivity setPin = Robolectric.buildActivity(SetAppPwdActivity.class, started.intent).setup().get();
        // Eight presses: a four-key entry, then a confirmation with the last two keys swapped.
        int[] keys = {R.id.r11, R.id.r22, R.id.r33, R.id.r44, R.id.r11, R.id.r22, R.id.r44, R.id.r33};
        for (int key : keys) {
            setPin.findViewById(key).performClick();
        }
        TextView message = (TextView) setPin.findViewById(R.id.lock_textView1);
        assertEquals("Wrong Match", message.getText().toString());
        // Four more presses finish the screen, so the mismatch kept the first entry and asked only
        // for the confirmation again; the saved PIN is "1234".
        for (int i = 0; i < 4; i++) {
            setPin.findViewById(keys[i]).performClick();
        }
        assertTrue(setPin.isFinishing());
        assertEquals("1234", prefs.getString("password", null));

        // Handing the result back to the settings switches the lock type to PIN and updates the
        // label.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(setPin).getResultIntent());
        assertTrue(prefs.getBoolean("isPattern22", false));
        assertFalse(prefs.getBoolean("isPattern", true));
        assertEquals("Passcode", ((TextView) settings.findViewById(R.id.textView6)).getText().toString());
    }

    @Test
    public void settingsSetTheTouchLockAndChangeThePattern() {
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_LockType).performClick();
        clickInDialog(R.id.tvtouch);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(234, started.requestCode);
        Activity setup = Robolectric.buildActivity(TouchActivity.class, started.intent).setup().get();
        // touch_one picks the single-point mode; one tap then saves its coordinates and ends with
        // RESULT_OK.
        setup.findViewById(R.id.touch_one).performClick();
        tap(setup.findViewById(R.id.touch_paint), 60, 70);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals(60f, prefs.getFloat("x1", 0), 0);
        // The settings switch to the touch lock only once the result is received.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("is_touch", false));
        assertEquals("Touchlock", ((TextView) settings.findViewById(R.id.textView6)).getText().toString());

        settings.findViewById(R.id.rl_changePattern).performClick();
        started = shadowOf(settings).getNextStartedActivityForResult();
        // Changing the pattern first verifies the current one; only an OK result leads to the
        // create step.
        assertEquals(LockPatternActivity.ACTION_VERIFY_PATTERN, started.intent.getAction());
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
        started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, started.intent.getAction());
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Creating a new pattern makes it the lock type and turns the touch lock off.
        assertTrue(prefs.getBoolean("isPattern", false));
        assertFalse(prefs.getBoolean("is_touch", true));

        settings.findViewById(R.id.rl_changePassword).performClick();
        // idle runs queued work before the password screen's start is checked.
        idle();
        started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(121, started.requestCode);
        assertEquals(SetAppPwdActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void freezeStopsThePollingUntilTheAlarmEndsIt() {
        new AppLockStore(app).setLockState(APP, 1);
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class).create().get();
        service.monitorTimer.cancel();
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rlFreeze).performClick();
        clickInDialog(R.id.lv2);
        // After idle the freeze has made the service stop itself and scheduled an alarm whose
        // PendingIntent targets AlarmReciever.
        idle();
        assertTrue(prefs.getBoolean("isFrozen", false));
        assertTrue(shadowOf(service).isStoppedBySelf());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmReciever.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        // Started again meanwhile (the calculator's alarm does so), the service stops at once.
        MyAppLockService again = Robolectric.buildService(MyAppLockService.class).create().get();
        again.monitorTimer.cancel();
        assertTrue(shadowOf(again).isStoppedBySelf());

        // Clearing the started services leaves only what the alarm's receiver starts for the check
        // below.
        shadowOf(app).clearStartedServices();
        // The receiver is called directly, as the alarm would; it clears isFrozen and starts the
        // service again.
        new AlarmReciever().onReceive(app, new Intent(app, AlarmReciever.class));
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        MyAppLockService thawed = Robolectric.buildService(MyAppLockService.class).create().get();
        thawed.monitorTimer.cancel();
        // Once unfrozen, a new service instance keeps running.
        assertFalse(shadowOf(thawed).isStoppedBySelf());
    }

    @Test
    public void settingsRowsStoreTheirChoices() {
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rlbackground).performClick();
        android.widget.GridView grid = (android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        // The grid click is made with no row view; the position alone picks entry 3 of
        // backgroundColors.
        grid.performItemClick(null, 3, 0);
        assertEquals(settings.backgroundColors[3], prefs.getInt("clr", 0));
        assertTrue(prefs.getBoolean("clr1", false));

        settings.findViewById(R.id.rlRelock).performClick();
        // tvturn picks relocking after the screen turns off, which clears immediately.
        clickInDialog(R.id.tvturn);
        assertFalse(prefs.getBoolean("immediately", true));
        assertEquals("After screen turns off", ((TextView) settings.findViewById(R.id.tvImmediately)).getText().toString());

        settings.findViewById(R.id.rlUninstallProtection).performClick();
        assertTrue(prefs.getBoolean("uninstallProtection", false));
        // Uninstall protection adds the package installer to the locked apps.
        assertTrue(new AppLockStore(app).getLockedPackages().contains("com.google.android.packageinstaller"));

        for (int row : new int[] {R.id.rlSound, R.id.rlVib, R.id.rl_stealth, R.id.rlLockNew}) {
            settings.findViewById(row).performClick();
        }
        assertFalse(prefs.getBoolean("sound_flag_app", true));
        assertTrue(prefs.getBoolean("vib_flag_app", false));
        assertTrue(prefs.getBoolean("stealthMode", false));
        assertTrue(prefs.getBoolean("instaLock", false));

        settings.findViewById(R.id.rl_fakecover).performClick();
        assertEquals(CoverActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening the fake cover screen also clears its new-item flag.
        assertFalse(prefs.getBoolean("tvNewFakeCover", true));
        settings.findViewById(R.id.rl_lock_themes).performClick();
        assertEquals(BackGroundsActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.rl_intruder).performClick();
        assertEquals(AppIntruderActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.rlHint).performClick();
        clickInDialog(R.id.li);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        settings.findViewById(R.id.rlAccess).performClick();
        // rlAccess opens the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void withLockNewInstallsOnAnAppInstalledAfterIsLocked() {
        new AppLockStore(app).setLockState(APP, 1);
        // The service is created with APP locked so it keeps running while the installs below are
        // broadcast.
        Robolectric.buildService(MyAppLockService.class).create().get().monitorTimer.cancel();
        Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        app.sendBroadcast(installed);
        idle();
        // Without the lock-new setting, an install is not locked.
        assertFalse(new AppLockStore(app).getLockedPackages().contains("com.example.game"));

        Robolectric.buildActivity(ApplockSettingActivity.class).setup().get().findViewById(R.id.rlLockNew).performClick();
        // With it on, an update marked with EXTRA_REPLACING is still not locked; only a fresh
        // install is, and it lands in the service's static set.
        app.sendBroadcast(new Intent(installed).putExtra(Intent.EXTRA_REPLACING, true));
        idle();
        assertFalse(new AppLockStore(app).getLockedPackages().contains("com.example.game"));
        app.sendBroadcast(installed);
        idle();
        assertTrue(MyAppLockService.lockedPackages.contains("com.example.game"));
    }

    /** Counts the click sounds that the views play (Robolectric's own shadow plays none). */
    @Implements(className = "android.view.ViewRootImpl", isInAndroidSdk = false)
    public static class ClickSounds extends ShadowViewRootImpl {
        /**
         * Static so the test can read and reset it without reaching the shadow instance; each test
         * sets it to 0 before use.
         */
        static int clicks;

        @Implementation
        public void playSoundEffect(int effect) {
            // Each sound effect request counts as one, whatever its kind.
            clicks++;
        }
    }

    @Test
    @Config(shadows = ClickSounds.class)
    public void theLockScreensClickAndVibrateAsTheSettingsSay() {
        prefs.edit().putString("password", "1234").commit();
        // Both a PIN and a pattern exist so each lock screen can be opened.
        createPattern();
        ClickSounds.clicks = 0;
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        Intent compare = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, app, LockPatternActivity.class);
        // The first pass runs with sound and vibration at their starting settings, the second
        // after the two settings rows have toggled them.
        for (boolean defaults : new boolean[] {true, false}) {
            // Four key presses give four clicks with sound on; vibration happens only in the
            // second pass.
            typePin(Robolectric.buildActivity(AppLockActivity.class).setup().get(), "1235");
            assertEquals(defaults ? 4 : 0, ClickSounds.clicks);
            assertEquals(!defaults, vibrator.isVibrating());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            View grid = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get().findViewById(R.id.pattern_grid);
            // One down and up at the grid's centre adds a fifth click in the first pass.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, grid.getWidth() / 2f, grid.getHeight() / 2f, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, grid.getWidth() / 2f, grid.getHeight() / 2f, 0));
            assertEquals(defaults ? 5 : 0, ClickSounds.clicks);
            assertEquals(!defaults, vibrator.isVibrating());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
            settings.findViewById(R.id.rlSound).performClick();
            settings.findViewById(R.id.rlVib).performClick();
            // The counter is reset after the toggles so the settings screen's own clicks do not
            // count in the second pass.
            ClickSounds.clicks = 0;
        }
    }

    @Test
    public void theLockServiceRunsInTheForegroundUnderItsOwnChannel() {
        new AppLockStore(app).setLockState(APP, 1);
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class).create().get();
        service.monitorTimer.cancel();
        // A non-zero id shows the service was put in the foreground.
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The channel named by the notification has been created in the notification manager.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // The content PendingIntent is created immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void notificationOpensTheCalculatorAndACallClosesTheList() {
        new AppLockStore(app).setLockState(APP, 1);
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class).create().get();
        service.monitorTimer.cancel();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(Calculator_Activity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        prefs.edit().putBoolean("passSet", false).commit();
        ListApplicationActivity list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        // A ringing call makes the next state check close the list.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        list.new LockStateCheckTask().run();
        assertTrue(list.isFinishing());
    }
}
