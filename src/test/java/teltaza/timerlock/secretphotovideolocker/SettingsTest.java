package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import calculator.applock.ApplockSettingActivity;

/** The settings screen: its toggles, the face-down action, the password, the recovery e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static Sensor addAccelerometer() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(sensor);
        return sensor;
    }

    @Test
    public void togglesWriteTheirPreferences() {
        addAccelerometer();
        SettingActivity settings = open();
        settings.findViewById(R.id.rlEqual).performClick();
        settings.findViewById(R.id.rlshake).performClick();
        settings.findViewById(R.id.rlNightMode).performClick();
        ((ToggleButton) settings.findViewById(R.id.stealth_btn)).performClick();
        assertTrue(prefs.getBoolean("needEqual", false));
        assertTrue(prefs.getBoolean("shake", false));
        assertTrue(prefs.getBoolean("isNightMode", false));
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
        SettingActivity again = open();
        assertTrue(((ToggleButton) again.findViewById(R.id.equal_btn)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.stealth_btn)).isChecked());
        LockerUtils.nightMode = false;
    }

    @Test
    public void faceDownActionIsChosenAndRun() {
        Sensor accelerometer = addAccelerometer();
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = "com.example.notes";
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.notes";
        launcher.activityInfo.name = "com.example.notes.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes"), launcher);
        SettingActivity settings = open();
        TextView action = settings.findViewById(R.id.tvFDAction);
        assertEquals("Close the app", action.getText().toString());

        // Open another app: the picker lists the launchable apps.
        pickAction(settings, 1);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        int row = 0;
        while (!((ApplicationInfo) apps.getAdapter().getItem(row)).packageName.equals("com.example.notes")) {
            row++;
        }
        apps.performItemClick(null, row, row);
        assertEquals("com.example.notes", prefs.getString("Package_Name", null));
        assertEquals(1, prefs.getInt("selectedPos", -1));
        assertEquals("Open app: Notes", action.getText().toString());

        // Open a website: an empty URL is refused and the dialog stays; a bare host gets http://.
        pickAction(settings, 2);
        AlertDialog urlDialog = ShadowAlertDialog.getLatestAlertDialog();
        urlDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("INVALID URL", ShadowToast.getTextOfLatestToast());
        assertTrue(urlDialog.isShowing());
        assertEquals(1, prefs.getInt("selectedPos", -1));
        ((EditText) shadowOf(urlDialog).getView()).setText("example.com");
        urlDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(urlDialog.isShowing());
        assertEquals("http://example.com", prefs.getString("URL_Name", null));
        assertEquals("Open website: http://example.com", action.getText().toString());

        // With face down on, laying the phone down opens the site once.
        settings.findViewById(R.id.rlFaceDown).performClick();
        shadowOf(settings.sensorManager).sendSensorEventToListeners(
                org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.6f}).build());
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com", opened.getDataString());

        // Close the app again.
        pickAction(settings, 0);
        assertEquals(0, prefs.getInt("selectedPos", -1));
        assertEquals("Close the app", action.getText().toString());
    }

    private static void pickAction(SettingActivity settings, int which) {
        settings.findViewById(R.id.rlFaceDownAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog radio = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(radio).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordAndRecoveryEmail() {
        prefs.edit().putString("mpass", "1234").commit();
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_changePassword).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasscodeActivity.class.getName(), next.getComponent().getClassName());
        Activity change = Robolectric.buildActivity(ChangePasscodeActivity.class, next).setup().get();
        ((EditText) change.findViewById(R.id.old_pwd)).setText("1111");
        ((EditText) change.findViewById(R.id.new_pwd)).setText("5678");
        ((EditText) change.findViewById(R.id.repeat_pwd)).setText("5678");
        change.findViewById(R.id.rlSave).performClick();
        assertEquals("Please Enter valid old Password.", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.old_pwd)).setText("1234");
        change.findViewById(R.id.rlSave).performClick();
        assertEquals("Password Saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", prefs.getString("mpass", null));
        assertTrue(change.isFinishing());

        // The recovery e-mail: request 87, shown on return.
        settings.findViewById(R.id.rl_recovery).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(87, forResult.requestCode);
        Intent email = forResult.intent;
        Activity set = Robolectric.buildActivity(SetEmailActivity.class, email).setup().get();
        ((EditText) set.findViewById(R.id.vault_email)).setText("me@example.com");
        set.findViewById(R.id.vault_email_save).performClick();
        shadowOf(settings).receiveResult(email, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals("me@example.com", ((TextView) settings.findViewById(R.id.textView5)).getText().toString());

        // The app-lock settings and uninstall protection open from here too.
        settings.findViewById(R.id.btnApplocksettings).performClick();
        assertEquals(ApplockSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        prefs.edit().putBoolean("isNew", true).commit();
        settings.findViewById(R.id.rl_uninstall_protection).performClick();
        assertEquals(UninstallProtectionActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("isNew", false)); // the new-intruder mark is left alone
    }
}
