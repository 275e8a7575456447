/*
 * Checks uninstall protection against the device-policy service and the MyAdmin receiver. Also
 * checks that the cover screen and settings screens finish when the device or another app takes
 * over. setUp gives both tests the application and its default preferences. The first test walks
 * one screen through refuse, grant and switch-off in that order, because each click toggles from
 * the state the step before left. The second test waits with sleeps and polling, because the
 * screens finish after the lifecycle call returns.
 */
package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import calculator.applock.CoverActivity;

/** Uninstall protection through device admin, and the screens closing when the app is left. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void uninstallProtectionAsksForDeviceAdmin() {
        // Fetched up front so the grant step can mark the admin active through its shadow, and the
        // last step can check it was removed.
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, MyAdmin.class);
        Activity screen = Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get();
        ToggleButton toggle = screen.findViewById(R.id.uninstall_toggle);

        // Refused: its toast, and the toggle goes off again.
        screen.findViewById(R.id.rlstart).performClick();
        // Turning protection on starts the system's add-admin screen for MyAdmin, with request
        // code 1.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(1, ask.requestCode);
        // A cancelled result must turn the toggle off and write "uninstall" as false. Reading with
        // a default of true shows the key was really written.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Without permission Protection will not work", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getBoolean("uninstall", true));

        // Granted: the admin is active (the system turns it on) and MyAdmin says so.
        screen.findViewById(R.id.rlstart).performClick();
        ask = shadowOf(screen).getNextStartedActivityForResult();
        // This does what the system does when the user accepts: it activates the admin and calls
        // onEnabled on the receiver by hand.
        shadowOf(policy).setActiveAdmin(admin);
        new MyAdmin().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertEquals("Uninstall Protection : enabled", ShadowToast.getTextOfLatestToast());
        // The OK result is delivered after the admin is active, as it would be on a device.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(toggle.isChecked());
        assertTrue(prefs.getBoolean("uninstall", false));
        // A newly built screen reads the saved flag, so its toggle starts checked.
        assertTrue(Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get()
                .<ToggleButton>findViewById(R.id.uninstall_toggle).isChecked());

        // Off: the admin is removed.
        screen.findViewById(R.id.rlstart).performClick();
        // Switching off removes the admin at once, with no confirmation screen.
        assertFalse(policy.isAdminActive(admin));
        assertFalse(prefs.getBoolean("uninstall", true));
        // The text returned by onDisableRequested is the warning shown before the user disables
        // the admin.
        assertEquals("Disabling uninstall protection cause less secure calculator.",
                new MyAdmin().onDisableRequested(app, new Intent()).toString());
        new MyAdmin().onDisabled(app, new Intent());
        assertEquals("Uninstall Protection : disabled", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds. It returns quietly if the activity never
     * finishes; the caller's assertions then fail.
     */
    private static void waitForFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void leavingTheAppClosesTheSettingsScreens() throws Exception {
        // The screen goes off: the fake-cover screen closes and the calculator comes up.
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Set before the cover is stopped, so its check on stopping sees the screen off.
        shadowOf(power).setIsInteractive(false);
        ActivityController<CoverActivity> cover = Robolectric.buildActivity(CoverActivity.class).setup();
        cover.pause().stop();
        Intent calculator = null;
        // The calculator launch is read from the application's shadow and polled with the same
        // 10-second cap as waitForFinish.
        for (int i = 0; i < 500 && calculator == null; i++) {
            Thread.sleep(20);
            calculator = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(cover.get().isFinishing());
        assertEquals(Calculator_Activity.class.getName(), calculator.getComponent().getClassName());

        // Another app comes to the front: the intruder list and the settings under it close.
        // (This comes second: the list's check, still running after they close, must see the screen on.)
        shadowOf(power).setIsInteractive(true);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        ActivityController<AppIntruderActivity> list = Robolectric.buildActivity(AppIntruderActivity.class).setup();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A move-to-foreground event from another package, timestamped now, is what the list's
        // check finds after the list stops.
        shadowOf(usage).addEvent("com.example.other", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        list.pause().stop();
        // Waits on the settings screen, the one underneath; both screens are then asserted
        // finished.
        waitForFinish(settings.get());
        assertTrue(list.get().isFinishing());
        assertTrue(settings.get().isFinishing());
    }
}
