package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** The rules under the settings jobs: fingerprint availability, the face-down window, URLs, intervals. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void fingerprintOnlyWithSensorLockAndEnrolledFinger() {
        // No fingerprint service: the row explains, the toggle stays off.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        SettingActivity none = open();
        assertFalse(none.findViewById(R.id.finger_btn).isEnabled());
        none.findViewById(R.id.rlFingerMode).performClick();
        assertEquals("Suitable FingerPrint hardware not detected in your phone", ShadowToast.getTextOfLatestToast());
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, true);

        // A sensor but no enrolled finger.
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setIsHardwareDetected(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        SettingActivity unenrolled = open();
        unenrolled.findViewById(R.id.rlFingerMode).performClick();
        assertEquals("Please set atLeast one fingerprint on your phone", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isFinger", false));

        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setHasEnrolledFingerprints(true);
        SettingActivity ready = open();
        ready.findViewById(R.id.rlFingerMode).performClick();
        assertTrue(prefs.getBoolean("isFinger", false));
        assertEquals("Fingerprint enabled for calculator and App lock", ShadowToast.getTextOfLatestToast());
        ready.findViewById(R.id.rlFingerMode).performClick();
        assertFalse(prefs.getBoolean("isFinger", true));
    }

    @Test
    public void faceDownFiresOnceOnlyForAPhoneLyingScreenDown() {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        SettingActivity without = open();
        without.findViewById(R.id.rlFaceDown).performClick();
        assertEquals("Accelerometer sensor is not preset to avail this function.", ShadowToast.getTextOfLatestToast());
        assertFalse(((ToggleButton) without.findViewById(R.id.face_btn)).isChecked());
        assertFalse(prefs.getBoolean("faceDown", false));

        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        prefs.edit().putBoolean("faceDown", true).commit();
        SettingActivity settings = open();
        for (float z : new float[]{9.6f, -8.9f, -10f, 0f}) {
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).build());
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    private static AlertDialog urlDialog(SettingActivity settings) {
        settings.onRadioChoice(2);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void urlsAreCheckedAndCancelKeepsTheSavedAction() {
        SettingActivity settings = open();
        AlertDialog dialog = urlDialog(settings);
        ((EditText) shadowOf(dialog).getView()).setText("https://example.org/page");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("https://example.org/page", prefs.getString("URL_Name", null));

        dialog = urlDialog(settings);
        ((EditText) shadowOf(dialog).getView()).setText("not a url");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("INVALID URL", ShadowToast.getTextOfLatestToast());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://example.org/page", prefs.getString("URL_Name", null));
        assertEquals(2, prefs.getInt("selectedPos", -1));
    }

    @Test
    public void slideshowIntervalsAndTheHint() {
        SettingActivity settings = open();
        TextView shown = settings.findViewById(R.id.tvIntervalTime);
        assertEquals("2 sec", shown.getText().toString());
        int[] ids = {R.id.lv11, R.id.lv22, R.id.lv33, R.id.lv44, R.id.lv55, R.id.lv66, R.id.lv77};
        int[] seconds = {1, 2, 4, 8, 20, 40, 60};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(R.id.rl_interval).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(ids[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(seconds[i], prefs.getInt("interval", 0));
        }
        assertEquals("1 min", shown.getText().toString());
        assertEquals("60 sec", open().<TextView>findViewById(R.id.tvIntervalTime).getText().toString());

        settings.findViewById(R.id.rlHint).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, hint.findViewById(R.id.toggleButton1).getVisibility());
        hint.findViewById(R.id.button1).performClick();
        assertFalse(hint.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
