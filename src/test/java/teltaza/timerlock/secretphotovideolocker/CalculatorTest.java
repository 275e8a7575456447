/*
 * Drives the calculator lock screen under Robolectric by clicking its buttons, which are found by
 * their labels in the view tree. The tests check the activities the screen starts, the text it
 * shows, and the default preferences it reads and writes. Each test stores its preferences before
 * building an activity, since the screen reads them as it is created. The started and type
 * helpers, and the accelerometer and shake helpers, are shared with ClockLockTest. KeyStoreStandIn
 * is put first among the security providers for the fingerprint test and removed afterwards.
 */
package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltaza.timerlock.secretphotovideolocker.ClockLockTest.started;
import static teltaza.timerlock.secretphotovideolocker.ClockLockTest.type;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.material.widget.PaperButton;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import calculator.applock.ListApplicationActivity;

/** The calculator lock, its text password and the screens that set and reset it. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    /**
     * Set before every test; prefs is the same default store the screens write, so assertions read
     * their results straight from it.
     */
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * commit writes synchronously, so the values are in place before setup() runs the activity
     * through create, start and resume; isFirstTime false skips the first-run screen.
     */
    private Calculator_Activity calculator(String password) {
        prefs.edit().putBoolean("isFirstTime", false).putString("mpass", password).commit();
        return Robolectric.buildActivity(Calculator_Activity.class).setup().get();
    }

    /** Presses the keys labelled in order ("=" is the equals key). */
    private static void press(Activity calc, String... labels) {
        for (String label : labels) {
            // The equals key is found by its id and every other key by the exact text on its
            // button, so labels such as "−" and "×" must be the same characters the buttons show.
            View key = label.equals("=") ? calc.findViewById(R.id.equal_btn) : key(calc.getWindow().getDecorView(), label);
            // performClick returns true only when a click listener ran, and the label becomes the
            // failure message.
            assertTrue(label, key.performClick());
        }
    }

    /**
     * Depth-first search for the first PaperButton whose text equals the label; returns null when
     * none matches.
     */
    private static View key(View view, String label) {
        if (view instanceof PaperButton && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shown(Activity calc) {
        return ((EditText) calc.findViewById(R.id.ans_edittext)).getText().toString();
    }

    @Test
    public void typingThePasswordOpensTheVault() {
        Calculator_Activity calc = calculator("1234");
        press(calc, "1", "2", "3");
        // started drains the activity's queue of started intents, so null here means no vault
        // intent has been started so far.
        assertNull(started(calc, MainActivity.class));
        press(calc, "4");
        assertNotNull(started(calc, MainActivity.class));
        assertTrue(calc.isFinishing());
    }

    @Test
    public void withNeedEqualOnlyEqualsOpensTheVaultEvenForAComputedPassword() {
        // With needEqual on, matching digits alone do nothing; the equals key checks the shown
        // number, so 1000 + 234 = 1234 opens the vault too.
        prefs.edit().putBoolean("needEqual", true).commit();
        Calculator_Activity calc = calculator("1234");
        press(calc, "1", "2", "3", "4");
        assertNull(started(calc, MainActivity.class));
        press(calc, "=");
        assertNotNull(started(calc, MainActivity.class));

        calc = calculator("1234");
        press(calc, "1", "0", "0", "0", "+", "2", "3", "4", "=");
        assertEquals("1234", shown(calc));
        assertNotNull(started(calc, MainActivity.class));
    }

    @Test
    public void theReversedPasswordOpensTheAppLockList() {
        Calculator_Activity calc = calculator("1234");
        press(calc, "4", "3", "2", "1");
        // started stops at the app-lock list intent, so the next call searches only the intents
        // queued after it, and none of those is for the vault.
        assertNotNull(started(calc, ListApplicationActivity.class));
        assertNull(started(calc, MainActivity.class));
    }

    @Test
    public void keysChainLeftToRight() {
        // Operators apply left to right as entered: 2 + 3 = 5, then × 4 = 20, where precedence
        // would give 14; likewise 8 ÷ 2 − 1 gives 3.
        Calculator_Activity calc = calculator("9999");
        press(calc, "2", "+", "3", "×", "4", "=");
        assertEquals("20", shown(calc));
        press(calc, "8", "÷", "2", "−", "1", "=");
        assertEquals("3", shown(calc));
        press(calc, "C", "5", "−", "3", "=");
        assertEquals("2", shown(calc));
        // The second "." is ignored, so the number stays 1.5 and 1.5 + 1 = 2.5.
        press(calc, "C", "1", ".", ".", "5", "+", "1", "=");
        assertEquals("2.5", shown(calc));
        // A digit after a result starts a new number: 7 then 1 shows 71, and DEL removes the last
        // digit.
        press(calc, "7", "1", "DEL");
        assertEquals("7", shown(calc));
        press(calc, "C");
        // C resets the display to 0 and empties tvTempText.
        assertEquals("0", shown(calc));
        assertEquals("", ((TextView) calc.findViewById(R.id.tvTempText)).getText().toString());
    }

    @Test
    public void theResetCodeOpensTheScreenThatSetsANewPassword() {
        prefs.edit().putString("seq_question", "Pet?").putString("seq_answer", "Rex").commit();
        Calculator_Activity calc = calculator("1234");
        // This key sequence followed by equals opens the reset screen instead of the vault, and
        // the calculator finishes.
        press(calc, "0", "0", "1", "1", "2", "2", "3", "3", "=");
        Intent reset = started(calc, ResetActivity.class);
        assertNotNull(reset);
        assertTrue(calc.isFinishing());

        // The captured intent is handed to the new activity, as the system would hand it.
        ResetActivity screen = Robolectric.buildActivity(ResetActivity.class, reset).setup().get();
        type(screen, R.id.vault_answer, "Cat");
        screen.findViewById(R.id.vault_reset_save).performClick();
        assertEquals(screen.getString(R.string.vault_wrong_answer), ShadowToast.getTextOfLatestToast());
        // Lower-case "rex" is accepted against the stored "Rex", so the answer is compared without
        // regard to case; the mismatched repeat is then refused.
        type(screen, R.id.vault_answer, "rex");
        type(screen, R.id.vault_new_pass, "5678");
        type(screen, R.id.vault_repeat_pass, "5679");
        screen.findViewById(R.id.vault_reset_save).performClick();
        assertEquals(screen.getString(R.string.vault_pass_mismatch), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.vault_repeat_pass, "5678");
        screen.findViewById(R.id.vault_reset_save).performClick();
        // A right answer and a matching repeat store 5678 as mpass and return to the calculator.
        assertEquals("5678", prefs.getString("mpass", null));
        assertNotNull(started(screen, Calculator_Activity.class));

        // From an app-lock screen's "forgot" it only closes.
        screen = Robolectric.buildActivity(ResetActivity.class, new Intent(reset).putExtra("isFromReset", true))
                .setup().get();
        // A capitalised "Rex" passes as well, and the new password is still saved even though no
        // calculator is started.
        type(screen, R.id.vault_answer, "Rex");
        type(screen, R.id.vault_new_pass, "1111");
        type(screen, R.id.vault_repeat_pass, "1111");
        screen.findViewById(R.id.vault_reset_save).performClick();
        assertTrue(screen.isFinishing());
        assertNull(started(screen, Calculator_Activity.class));
        assertEquals("1111", prefs.getString("mpass", null));
    }

    @Test
    public void theColourPickerRepaintsTheAnswerArea() {
        Calculator_Activity calc = calculator("1234");
        calc.findViewById(R.id.rlColor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.grid);
        // Item position 3 (the clicked view may be null here) picks colorPalette[3] and closes the
        // dialog.
        grid.performItemClick(null, 3, 3);
        assertFalse(dialog.isShowing());
        assertEquals(calc.colorPalette[3], prefs.getInt("CalcColor", 0));
        // The chosen colour is in prefs as soon as the dialog closes; the answer area's background
        // is read only after three seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(calc.colorPalette[3],
                ((ColorDrawable) calc.findViewById(R.id.rlAnswer).getBackground()).getColor());
    }

    @Test
    public void firstRunSetsThePasswordAndItsReverse() {
        // With no isFirstTime stored, the calculator starts the first-run password screen.
        Calculator_Activity calc = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
        Intent setup = started(calc, StartSetPasswordActivity.class);
        assertNotNull(setup);
        StartSetPasswordActivity screen = Robolectric.buildActivity(StartSetPasswordActivity.class, setup)
                .setup().get();
        type(screen, R.id.new_pwd, "2468");
        type(screen, R.id.repeat_pwd, "2460");
        screen.findViewById(R.id.create_btn).performClick();
        // A differing repeat leaves the screen on the password step with a toast; a match reveals
        // llOp2 for the question and answer.
        assertEquals("Please reEnter Correct Password", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.repeat_pwd, "2468");
        screen.findViewById(R.id.create_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llOp2).getVisibility());
        type(screen, R.id.et_que, "Pet?");
        type(screen, R.id.et_ans, "Rex");
        screen.findViewById(R.id.save_btn).performClick();
        assertTrue(screen.isFinishing());
        // Robolectric does not return activity results by itself, so the screen's result intent is
        // delivered to the calculator by hand. After that, isFirstTime is false and mpass is
        // stored.
        shadowOf(calc).receiveResult(setup, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertFalse(prefs.getBoolean("isFirstTime", true));
        assertEquals("2468", prefs.getString("mpass", null));
        // The reverse of the new password, 8642, works at once, without rebuilding the calculator.
        press(calc, "8", "6", "4", "2");
        assertNotNull(started(calc, ListApplicationActivity.class));
    }

    @Test
    public void withShakeOnTheTypedPasswordOpensOnAShake() throws Exception {
        // Written directly rather than through calculator() because the sensor manager must be
        // placed in ShakeDetector before the activity is built.
        prefs.edit().putBoolean("shake", true).putBoolean("isFirstTime", false).putString("mpass", "1234").commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ClockLockTest.accelerometerFor(Calculator_Activity.ShakeDetector.class, sensors);
        ActivityController<Calculator_Activity> controller = Robolectric.buildActivity(Calculator_Activity.class).setup();
        Calculator_Activity calc = controller.get();
        // The field ends as 1234 after DEL and 4, yet with shake on, the typed password alone does
        // not open the vault.
        press(calc, "1", "2", "3", "4", "DEL", "4");
        assertNull(started(calc, MainActivity.class));
        // Exactly one sensor listener is registered once the activity has resumed.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Readings 20 ms apart are not taken as a shake; at 300 ms apart they are, and the vault
        // opens.
        ClockLockTest.shake(sensors, accelerometer, 2, 20);
        assertNull(started(calc, MainActivity.class));
        ClockLockTest.shake(sensors, accelerometer, 2, 300);
        assertNotNull(started(calc, MainActivity.class));
        controller.pause().stop().destroy();
        // Destroying the activity unregisters its listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aFingerprintOpensTheVaultWhereEnabled() {
        prefs.edit().putBoolean("isFinger", true).commit();
        // Put first so that lookups of the "AndroidKeyStore" keystore and of AES key generators
        // reach this provider; the finally block removes it by that same name.
        Security.insertProviderAt(new KeyStoreStandIn(), 1);
        try {
            ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
            fingerprints.setIsHardwareDetected(true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
            // Hardware, permission and a secure keyguard are in place but no fingerprint is
            // enrolled, so this build only shows the enrolment toast.
            calculator("1234");
            assertEquals("Register at least one fingerprint in Settings", ShadowToast.getTextOfLatestToast());
            fingerprints.setDefaultFingerprints(1);
            Calculator_Activity calc = calculator("1234");
            assertEquals("Hint: you can also use fingerprint", ShadowToast.getTextOfLatestToast());
            // A failed match leaves the vault closed; a successful one opens it.
            fingerprints.authenticationFails();
            assertNull(started(calc, MainActivity.class));
            fingerprints.authenticationSucceeds();
            assertNotNull(started(calc, MainActivity.class));
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    @Test
    public void withoutAFingerprintServiceTheCalculatorStillStarts() {
        prefs.edit().putBoolean("isFinger", true).commit();
        // With no fingerprint service, the build still completes and only shows a toast.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        calculator("1234");
        assertEquals("FingerPrint Hardware not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingThePasswordNeedsTheOldOne() {
        prefs.edit().putString("mpass", "1234").commit();
        ChangePasscodeActivity screen = Robolectric.buildActivity(ChangePasscodeActivity.class).setup().get();
        // A wrong old password is refused with a toast and mpass is left as it was; the new and
        // repeat fields keep their text for the second try.
        type(screen, R.id.old_pwd, "9999");
        type(screen, R.id.new_pwd, "4321");
        type(screen, R.id.repeat_pwd, "4321");
        screen.findViewById(R.id.rlSave).performClick();
        assertEquals("Please Enter valid old Password.", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getString("mpass", null));
        type(screen, R.id.old_pwd, "1234");
        screen.findViewById(R.id.rlSave).performClick();
        assertEquals("4321", prefs.getString("mpass", null));
        assertTrue(screen.isFinishing());
    }

    /** Stands in for the device's "AndroidKeyStore", which the JVM lacks: AES keys kept by alias. */
    static class KeyStoreStandIn extends Provider {
        /**
         * Static, so keys made by Generator are found by Store, which the security framework
         * creates as a separate instance; entries are not cleared between tests.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        KeyStoreStandIn() {
            // Each put maps a service type and algorithm to a class name that the framework
            // instantiates reflectively. That is why the nested classes are public and static with
            // default constructors.
            super("AndroidKeyStore", "1", "test keystore");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) { }
            /**
             * Only this overload records the alias; the spec must be a KeyGenParameterSpec, and
             * after the other overloads the alias stays null.
             */
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected void engineInit(int size, SecureRandom random) { }
            /**
             * Makes a 16-byte AES key and records it under the alias, so Store.engineGetKey later
             * returns the same key object.
             */
            @Override protected SecretKey engineGenerateKey() {
                SecretKey key = new SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            /**
             * Keys live only in KEYS. Certificate queries return null or false, byte-form entries
             * are ignored, and load and store do nothing, so loading keeps whatever keys already
             * exist.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain) { KEYS.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
