/*
 * Exercises the decisions behind the app lock under Robolectric: which lock screen a poll of
 * MyAppLockService starts for the chosen lock type, when an unlocked app is locked again, how the
 * freeze setting schedules and cancels its alarm, and how WifiBluetoothReceiver reacts to radio
 * state changes. Polls are driven by hand through pollingService and poll, and lock-type choices
 * are written straight into the prefs inherited from AppLockTestBase before each poll, so the
 * order of those writes and polls is what each test checks.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.ResetActivity;

/** The rules under the app lock: which lock screen, when it relocks, the freeze window, the radio steps. */
@RunWith(RobolectricTestRunner.class)
public class AppLockRulesTest extends AppLockTestBase {

    MyAppLockService pollingService() {
        // A locked app must be in the store before the service is created; with nothing locked the
        // service stops itself, as theServiceStopsOnceWhenNothingIsLocked shows.
        new AppLockStore(app).setLockState(APP, 1);
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class).create().get();
        // Cancelling the timer leaves each check to an explicit monitorTask.run(), so the test
        // decides when and how often the front app is looked at.
        service.monitorTimer.cancel();
        return service;
    }

    /** One poll with the app just brought to the front; the lock screen it starts, or null. */
    Intent poll(MyAppLockService service) {
        bringToFront(APP);
        // One run of the task is one poll; the lock screen it starts is then taken off the
        // started-activity queue.
        service.monitorTask.run();
        return nextStarted();
    }

    @Test
    public void patternWinsOverPinAndPinOverTouch() {
        MyAppLockService service = pollingService();
        // All three lock types are switched on at once, then turned off one at a time to show
        // their precedence. APP is never unlocked here, so every poll with it in front starts a
        // lock screen again.
        prefs.edit().putBoolean("isPattern", true).putBoolean("isPattern22", true).putBoolean("is_touch", true).commit();
        assertEquals(LockPatternActivity.class.getName(), poll(service).getComponent().getClassName());
        prefs.edit().putBoolean("isPattern", false).commit();
        assertEquals(AppLockActivity.class.getName(), poll(service).getComponent().getClassName());
        // The PIN poll started exactly one screen, not a pattern screen as well.
        assertNull(nextStarted());
        prefs.edit().putBoolean("isPattern22", false).commit();
        Intent touch = poll(service);
        assertEquals(TouchActivity.class.getName(), touch.getComponent().getClassName());
        assertEquals(APP, touch.getStringExtra("packName"));
        // The polling service's touch lock is its own: PaintView then names its package.
        assertFalse(touch.getBooleanExtra("fromAccess", false));
        prefs.edit().putBoolean("is_touch", false).commit();
        // With no lock type chosen the poll starts nothing, although APP is still locked.
        assertNull(poll(service));
    }

    @Test
    public void anEarlierTouchLocksForgotStillOpensTheResetAfterTheLockCameUpAgain() {
        MyAppLockService service = pollingService();
        prefs.edit().putBoolean("is_touch", true).commit();
        Intent first = poll(service);
        // The second poll brings the lock up again and takes its intent off the queue, so the next
        // started activity checked is the one the forgot click opens.
        poll(service);
        // The screen is built from the first poll's intent, not the newer one.
        Robolectric.buildActivity(TouchActivity.class, first).setup().get().findViewById(R.id.touch_forgot).performClick();
        assertEquals(ResetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void afterScreenOffRelocksOnlyWhenTheScreenGoesOff() {
        MyAppLockService service = pollingService();
        prefs.edit().putBoolean("isPattern22", true).putBoolean("immediately", false).commit();
        poll(service);
        // The remove broadcast, kept inside this app by setPackage and delivered by idle, takes
        // APP out of the locked set.
        app.sendBroadcast(new Intent(LockerUtils.ACTION_REMOVE_PACKAGE).setPackage(app.getPackageName())
                .putExtra("packName", APP));
        idle();
        bringToFront(HOME);
        // Going home does not relock in this mode, unlike the immediate relock seen in
        // AppLockTest.
        service.monitorTask.run();
        assertFalse(MyAppLockService.lockedPackages.contains(APP));
        // Only a poll that finds the screen non-interactive puts APP back in the locked set.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        service.monitorTask.run();
        assertTrue(MyAppLockService.lockedPackages.contains(APP));
    }

    @Test
    public void theServiceStopsOnceWhenNothingIsLocked() {
        // Nothing is locked here, so the service stops itself during create.
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class).create().get();
        service.monitorTimer.cancel();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The first screen-off poll before the service is gone reloads the empty list and stops again.
        service.monitorTask.run();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // No assertion follows: the test passes as long as neither poll throws after the stop.
        service.monitorTask.run();
    }

    @Test
    public void freezeLastsTheChosenHoursAndNowEndsIt() {
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // rlFreeze opens a dialog of durations; lv4 is the choice the assertions below tie to six
        // hours.
        settings.findViewById(R.id.rlFreeze).performClick();
        clickInDialog(R.id.lv4);
        long wait = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // 6 × 3,600,000 ms is 21,600,000 ms ahead, with one minute of slack for the time that
        // passed between scheduling and reading the clock here.
        assertEquals(6 * 3600000L, wait, 60000);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(prefs.getBoolean("isFrozen", false));
        assertFalse(prefs.getBoolean("startApplock", true));
        assertTrue(((TextView) settings.findViewById(R.id.tvFreezeTime)).getText().toString().startsWith("Disabled until "));
        settings.findViewById(R.id.rlFreeze).performClick();
        // lv1 ends the freeze at once: the alarm is cancelled, the flag cleared, the label reset
        // and the lock service started again.
        clickInDialog(R.id.lv1);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertEquals("App Lock Enabled", ((TextView) settings.findViewById(R.id.tvFreezeTime)).getText().toString());
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    void bluetooth(int state) {
        // The receiver is called directly rather than through a broadcast, so no registration is
        // needed.
        new WifiBluetoothReceiver().onReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Advancing the main looper one second lets work the receiver posted with a delay, such as
        // starting a lock screen, run before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void bluetoothStepsMirrorWifi() {
        prefs.edit().putBoolean("btLock", true).putBoolean("isPattern", true).putBoolean("btDisabled", false).commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // With btDisabled still false, turning on leaves the radio on and starts no lock screen.
        bluetooth(BluetoothAdapter.STATE_TURNING_ON);
        bluetooth(BluetoothAdapter.STATE_ON);
        assertTrue(adapter.isEnabled());
        assertNull(nextStarted());

        // The off step only records btDisabled; it starts no lock screen.
        bluetooth(BluetoothAdapter.STATE_OFF);
        assertTrue(prefs.getBoolean("btDisabled", false));
        assertNull(nextStarted());
        // Now the next on step is reversed: the adapter is switched off and a lock screen is
        // started for the package name "com.bt" with the btLock extra.
        bluetooth(BluetoothAdapter.STATE_ON);
        assertFalse(adapter.isEnabled());
        Intent lock = nextStarted();
        assertEquals("com.bt", lock.getStringExtra("packName"));
        assertTrue(lock.getBooleanExtra("btLock", false));

        // With btLock cleared, an on state is left alone.
        prefs.edit().putBoolean("btLock", false).commit();
        // enable is called again because the locked step above had switched the adapter off.
        adapter.enable();
        bluetooth(BluetoothAdapter.STATE_ON);
        assertTrue(adapter.isEnabled());

        prefs.edit().putBoolean("wifiLock", true).putBoolean("wifiDisabled", false).commit();
        // The Wi-Fi off state is recorded in wifiDisabled just as the Bluetooth off state was in
        // btDisabled.
        new WifiBluetoothReceiver().onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertTrue(prefs.getBoolean("wifiDisabled", false));
    }
}
