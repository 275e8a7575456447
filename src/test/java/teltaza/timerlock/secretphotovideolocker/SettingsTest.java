/*
 * Exercises the settings screen by clicking its rows and reading back the default shared
 * preferences, views, toasts, dialogs and started intents. Sensors, packages, fingerprint and
 * keyguard state are set through Robolectric shadows before a screen is opened. open() builds a
 * fully set-up screen on each call, and a second call checks what a new screen shows from the
 * saved preferences. The face-down tests send accelerometer events to the screen's own
 * sensorManager field and check which activity it starts.
 */
package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import calculator.applock.ApplockSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (its toggles, the face-down action, the password, the recovery e-mail) and its rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Robolectric resets the application and its preferences for every test, so each test starts
     * with empty preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** An installed app of that package and label. */
    public static PackageInfo app(String packageName, String label) {
        // Only the package name and a non-localized label are filled in. The face-down action's
        // label ("Open app: Notes") comes from that label.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Robolectric's SensorManager lists no sensors unless one is added. Without an accelerometer,
     * the face-down toggle refuses, as the last face-down test shows.
     */
    private static Sensor addAccelerometer() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(sensor);
        return sensor;
    }

    @Test
    public void togglesWriteTheirPreferences() {
        // Added before the screen opens so the face-down row can be turned on below.
        addAccelerometer();
        SettingActivity settings = open();
        settings.findViewById(R.id.rlEqual).performClick();
        settings.findViewById(R.id.rlshake).performClick();
        settings.findViewById(R.id.rlNightMode).performClick();
        ((ToggleButton) settings.findViewById(R.id.stealth_btn)).performClick();
        assertTrue(prefs.getBoolean("needEqual", false));
        assertTrue(prefs.getBoolean("shake", false));
        assertTrue(prefs.getBoolean("isNightMode", false));
        // Night mode also sets the static LockerUtils.nightMode, which outlives this test.
        assertTrue(LockerUtils.nightMode);
        assertTrue(prefs.getBoolean("stealthMode", false));

        // Face down on registers the listener, off removes it again.
        SensorManager manager = settings.sensorManager;
        settings.findViewById(R.id.rlFaceDown).performClick();
        assertTrue(prefs.getBoolean("faceDown", false));
        assertEquals(1, shadowOf(manager).getListeners().size());
        settings.findViewById(R.id.rlFaceDown).performClick();
        assertFalse(prefs.getBoolean("faceDown", true));
        assertTrue(shadowOf(manager).getListeners().isEmpty());

        // A new screen shows what was saved.
        assertTrue(open().<ToggleButton>findViewById(R.id.stealth_btn).isChecked());
        // The static flag is reset so later tests do not start in night mode.
        LockerUtils.nightMode = false;
    }

    @Test
    public void faceDownTurnedOnHereListensOnlyWhileTheScreenRuns() {
        addAccelerometer();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SensorManager manager = settings.get().sensorManager;
        settings.get().findViewById(R.id.rlFaceDown).performClick();
        // Stopping the screen must unregister the listener. Restarting with the preference still
        // on registers it again.
        settings.pause().stop();
        assertTrue(shadowOf(manager).getListeners().isEmpty());
        settings.restart().start().resume();
        assertEquals(1, shadowOf(manager).getListeners().size());
    }

    @Test
    public void faceDownActionIsChosenAndRun() {
        Sensor accelerometer = addAccelerometer();
        // Notes is installed with a launcher activity so the app picker lists it as launchable.
        shadowOf(app.getPackageManager()).installPackage(app("com.example.notes", "Notes"));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.notes";
        launcher.activityInfo.name = "Main";
        // The resolve info is matched to a MAIN/LAUNCHER intent limited to the Notes package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes"), launcher);
        SettingActivity settings = open();
        TextView action = settings.findViewById(R.id.tvFDAction);
        // With no saved action, the default is to close the app.
        assertEquals("Close the app", action.getText().toString());

        // Open another app: the picker lists the launchable apps.
        pickAction(settings, 1);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        int row = 0;
        // The row is searched for rather than fixed, since the picker may list other launchable
        // apps as well.
        while (!((ApplicationInfo) apps.getAdapter().getItem(row)).packageName.equals("com.example.notes")) {
            row++;
        }
        apps.performItemClick(null, row, row);
        assertEquals("com.example.notes", prefs.getString("Package_Name", null));
        // Choosing the app saves its package and option index 1; the label uses the app's label.
        assertEquals(1, prefs.getInt("selectedPos", -1));
        assertEquals("Open app: Notes", action.getText().toString());

        // Open a website: an empty URL is refused and the dialog stays, Cancel keeps the action;
        // a bare host gets http://.
        pickAction(settings, 2);
        AlertDialog urlDialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty URL gives a toast and leaves the dialog open.
        urlDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("INVALID URL", ShadowToast.getTextOfLatestToast());
        assertTrue(urlDialog.isShowing());
        // Cancel closes the dialog without saving, so the saved index stays 1 and the app action
        // is kept.
        urlDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(urlDialog.isShowing());
        assertEquals(1, prefs.getInt("selectedPos", -1));
        pickAction(settings, 2);
        urlDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(urlDialog).getView()).setText("example.com");
        urlDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(urlDialog.isShowing());
        assertEquals("http://example.com", prefs.getString("URL_Name", null));
        assertEquals("Open website: http://example.com", action.getText().toString());

        // With face down on, laying the phone down opens the site once.
        settings.findViewById(R.id.rlFaceDown).performClick();
        // A z reading of -9.6 counts as lying face down, so the saved website is opened with
        // ACTION_VIEW.
        shadowOf(settings.sensorManager).sendSensorEventToListeners(
                org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.6f}).build());
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com", opened.getDataString());

        // Close the app again.
        pickAction(settings, 0);
        // Option 0 stores index 0 and restores the close-the-app label.
        assertEquals(0, prefs.getInt("selectedPos", -1));
        assertEquals("Close the app", action.getText().toString());
    }

    /**
     * Opens the action chooser and idles so the dialog is showing. It then clicks option which, as
     * used here: 0 close, 1 app, 2 website. A second idle lets the option's follow-up dialog or
     * label update run.
     */
    private static void pickAction(SettingActivity settings, int which) {
        settings.findViewById(R.id.rlFaceDownAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog radio = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(radio).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordAndRecoveryEmail() {
        // commit() writes at once, so the screen sees the password when it is built.
        prefs.edit().putString("mpass", "1234").commit();
        SettingActivity settings = open();
        // The change-password screen is built from the intent the settings row started.
        Activity change = Robolectric.buildActivity(ChangePasscodeActivity.class, opens(settings, R.id.rl_changePassword,
                ChangePasscodeActivity.class)).setup().get();
        // The old password must equal the saved "1234" before "5678" replaces it.
        type(change, R.id.old_pwd, "1234");
        type(change, R.id.new_pwd, "5678");
        type(change, R.id.repeat_pwd, "5678");
        change.findViewById(R.id.rlSave).performClick();
        assertEquals("5678", prefs.getString("mpass", null));

        // The recovery e-mail: request 87, shown on return.
        settings.findViewById(R.id.rl_recovery).performClick();
        // Recovery e-mail opens for a result with request code 87.
        ShadowActivity.IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(87, forResult.requestCode);
        Intent email = forResult.intent;
        Activity set = Robolectric.buildActivity(SetEmailActivity.class, email).setup().get();
        type(set, R.id.vault_email, "me@example.com");
        set.findViewById(R.id.vault_email_save).performClick();
        // The e-mail screen's own result code and intent are handed back, and the settings screen
        // shows the address on return.
        shadowOf(settings).receiveResult(email, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals("me@example.com", ((TextView) settings.findViewById(R.id.textView5)).getText().toString());

        // The app-lock settings and uninstall protection open from here too.
        opens(settings, R.id.btnApplocksettings, ApplockSettingActivity.class);
        // isNew is set just before opening uninstall protection, to check that opening it does not
        // clear the flag.
        prefs.edit().putBoolean("isNew", true).commit();
        opens(settings, R.id.rl_uninstall_protection, UninstallProtectionActivity.class);
        assertTrue(prefs.getBoolean("isNew", false)); // the new-intruder mark is left alone
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and checks that it opened the screen; returns its intent. */
    private static Intent opens(Activity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the next
        // launch.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }




    @Test
    public void fingerprintOnlyWithSensorLockAndEnrolledFinger() {
        // No fingerprint service: the row explains, the toggle stays off.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        SettingActivity none = open();
        // With no fingerprint service, the toggle is disabled and a click on the row explains by
        // toast.
        assertFalse(none.findViewById(R.id.finger_btn).isEnabled());
        none.findViewById(R.id.rlFingerMode).performClick();
        assertEquals("Suitable FingerPrint hardware not detected in your phone", ShadowToast.getTextOfLatestToast());
        // Availability is restored so the FingerprintManager lookup below returns a manager.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, true);

        // A sensor but no enrolled finger.
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setIsHardwareDetected(true);
        // A secure keyguard is set as well, so the only thing missing is an enrolled finger.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        SettingActivity unenrolled = open();
        unenrolled.findViewById(R.id.rlFingerMode).performClick();
        assertEquals("Please set atLeast one fingerprint on your phone", ShadowToast.getTextOfLatestToast());
        // The refused click leaves isFinger unwritten, so the default false is read.
        assertFalse(prefs.getBoolean("isFinger", false));

        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setHasEnrolledFingerprints(true);
        // A new screen is opened after the shadow changes, then the first click turns fingerprint
        // on.
        SettingActivity ready = open();
        ready.findViewById(R.id.rlFingerMode).performClick();
        assertTrue(prefs.getBoolean("isFinger", false));
        assertEquals("Fingerprint enabled for calculator and App lock", ShadowToast.getTextOfLatestToast());
        // A second click turns it off again.
        ready.findViewById(R.id.rlFingerMode).performClick();
        assertFalse(prefs.getBoolean("isFinger", true));
    }

    @Test
    public void faceDownFiresOnceOnlyForAPhoneLyingScreenDown() {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        SettingActivity without = open();
        without.findViewById(R.id.rlFaceDown).performClick();
        // Without an accelerometer, the toggle stays off and "faceDown" is never written.
        assertEquals("Accelerometer sensor is not preset to avail this function.", ShadowToast.getTextOfLatestToast());
        assertFalse(((ToggleButton) without.findViewById(R.id.face_btn)).isChecked());
        assertFalse(prefs.getBoolean("faceDown", false));

        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        // Saved before the screen opens, so the screen listens from the start without a click.
        prefs.edit().putBoolean("faceDown", true).commit();
        SettingActivity settings = open();
        // None of these readings starts anything: 9.6, -8.9, -10 and 0. Only -9.8 here and -9.6 in
        // the action test count as face down.
        for (float z : new float[]{9.6f, -8.9f, -10f, 0f}) {
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).build());
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        // With no action saved, lying face down goes to the home screen through a CATEGORY_HOME
        // intent.
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // A second face-down reading in a row starts nothing, so the action fires once per lying
        // down.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void slideshowIntervals() {
        SettingActivity settings = open();
        TextView shown = settings.findViewById(R.id.tvIntervalTime);
        // The interval shows 2 sec when none is saved.
        assertEquals("2 sec", shown.getText().toString());
        int[] ids = {R.id.lv11, R.id.lv22, R.id.lv33, R.id.lv44, R.id.lv55, R.id.lv66, R.id.lv77};
        // Paired by index with ids: choosing ids[i] must store seconds[i] under "interval".
        int[] seconds = {1, 2, 4, 8, 20, 40, 60};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(R.id.rl_interval).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(ids[i]).performClick();
            // Each choice closes the dialog and saves at once.
            assertFalse(dialog.isShowing());
            assertEquals(seconds[i], prefs.getInt("interval", 0));
        }
        // After the last pick the screen shows 60 seconds as "1 min". A newly opened screen shows
        // the stored 60 as "60 sec".
        assertEquals("1 min", shown.getText().toString());
        assertEquals("60 sec", open().<TextView>findViewById(R.id.tvIntervalTime).getText().toString());

    }
}
