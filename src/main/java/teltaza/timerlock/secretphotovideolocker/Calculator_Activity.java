/*
 * Runs a working four-function calculator whose display also serves as the entry field for the
 * locker password. A TextWatcher on the display and the equals handler compare the shown text with
 * the stored password and with its reverse. Depending on the shake and needEqual settings, a match
 * opens MainActivity or the app-lock list. Digit handlers append button tags to inputBuffer, and
 * the operator handlers fold the pending operation into accumulator, chainValue and chainResult.
 * onCreate sets shared LockerUtils paths, may start fingerprint listening with a keystore-backed
 * cipher, and on first run asks StartSetPasswordActivity for a password. ShakeDetector counts
 * accelerometer peaks so that a shake can open the vault once the password has been displayed.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.ColorCircleAdapter;

import calculator.applock.ListApplicationActivity;
import calculator.applock.MyAppLockService;

import com.material.widget.PaperButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Calculator_Activity extends Activity{

    /**
     * When true, a typed password does not unlock on its own and the reversed password is ignored
     * by the watcher. Only onClickListenerEqual then opens the locker.
     */
    boolean needEqual;
    /**
     * Holds the checked exception caught in createKey just before it is wrapped and rethrown.
     */
    Exception lastException;
    EditText display;
    RelativeLayout answerLayout;
    ColorCircleAdapter colorAdapter;
    Dialog colorDialog;
    RelativeLayout colorDialogRoot;
    TextView tempText;
    private KeyStore keyStore;

    private KeyGenerator keyGenerator;

    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;

    /**
     * Colours offered in the picker grid, as ARGB ints. A full alpha byte makes them negative.
     * ColorItemClickListener reads colors[position], so the order here is the order of the grid
     * cells.
     */
    int[] colorPalette = new int[]{-14521120, -1092784, -1294214, -5552196, -12627531, -14575885,
            -10011977, -14273992, -8825528, -16611119, -16742021, -16757440, -13154481, -10453621,
            -16728876, -12434878, -10354454, -11922292, -6381922, -8825528, -2937041, -12756226,
            -12232092, -14983648, -37120, -10011977, -8708190, -16725933, -16540699, -720809,
            -769226, -16742021, -2818048, -16752540, -14606047, -16728155};

    /**
     * Matches the StartSetPasswordActivity result in onActivityResult.
     */
    int requestCode = 143;
    FingerprintHelper fingerprintHelper;
    PaperButton zeroButton,oneButton,twoButton,threeButton,fourButton,fiveButton,sixButton;
    PaperButton sevenButton,eightButton,nineButton,plusButton,minusButton,multiplyButton,divideButton;
    PaperButton delButton,resetButton;
    ImageView equalButton;
    /**
     * password comes from "mpass" (default "0000") or from the set-password result.
     * reversedPassword is its reverse, for example "1234" gives "4321".
     */
    String  tempValue,password,reversedPassword;
    String digit0Text,digit1Text,digit2Text,digit3Text,digit4Text,digit5Text,digit6Text;
    String digit7Text,digit8Text,digit9Text;
    /**
     * Latest display text, parsed into operand by the minus, multiply and divide handlers.
     */
    String inputText;
    /**
     * accumulator is the running total, chainValue the running product and chainResult the running
     * quotient. The last two are reset to 1 so that the first multiply or divide starts from the
     * typed operand.
     */
    Float accumulator=0.0f,chainValue=1f,chainResult=1f;
    /**
     * Digits typed for the current operand. The empty literal means nothing has been typed yet,
     * and the handlers test it by reference.
     */
    String inputBuffer = "";
    /**
     * Becomes 1 once the first division has seeded chainResult, and returns to 0 on reset.
     */
    int divisionCount;
    /**
     * Pending operator: '+', '-', '*' or '/'. It is '=' after equals, after which the next digit
     * clears everything, and ' ' after reset.
     */
    char lastOperator;
    Integer digitState = 0;
    float operand;
    Vibrator vibrator;
    Boolean shakeEnabled;
    /**
     * Set after the first registration so the watcher registers only once. Unregistered in
     * onDestroy.
     */
    ShakeDetector shakeDetector;

    /**
     * Finishes after starting the list, so the calculator does not stay in the back stack.
     */
    private void openAppList() {
        startActivity(new Intent(this, ListApplicationActivity.class));
        overridePendingTransition(R.anim.grow_from_middle,R.anim.shrink_to_middle);
        finish();
    }

    /**
     * Clears both shake flags before finishing, so a later shake cannot reopen the locker unless
     * the password is shown again. commit writes them synchronously before the activity ends.
     */
    private void returnToMain() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.grow_from_middle,R.anim.shrink_to_middle);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = preferences.edit();
        prefsEditor.putBoolean("shake_sen", false);
        prefsEditor.putBoolean("pass_shake", false);
        prefsEditor.commit();
        finish();
    }
    /**
     * Used when onResume restarts listening. Success opens the locker, and a failed print vibrates
     * for 100 ms.
     */
    class ResumeFingerprintCallback implements FingerprintHelper.FingerprintCallback {

        @Override
            public void onFingerprintSuccess() {
            returnToMain();
            }

            @Override
            public void onFingerprintFailure() {
                vibrator.vibrate(100);
            }
        }
    /**
     * Passed to the first startListening call in onCreate. It behaves the same as
     * ResumeFingerprintCallback.
     */
    class CreateFingerprintCallback implements FingerprintHelper.FingerprintCallback {

        @Override
        public void onFingerprintSuccess() {
            returnToMain();
        }

        @Override
        public void onFingerprintFailure() {
            vibrator.vibrate(100);
        }
    }

    /**
     * Moves the JPEG write off the UI thread by running SaveBackgroundTask.
     */
    void saveBackground(Context context, Bitmap bitmap) {
        new SaveBackgroundTask(bitmap).execute ( );
    }

    /**
     * Writes the bitmap at JPEG quality 100 to lock_bg.jpg in the app files directory.
     * try-with-resources closes the stream. An IOException is only printed, so a failed write
     * leaves no file, and the onCreate check finds it missing again on the next launch.
     */
    class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {
        private final Bitmap bitmap;

        SaveBackgroundTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override protected Void doInBackground(Void... params) {
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir ( ) + "/lock_bg.jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace ( );
            }
            return null;
        }
    }

    /**
     * Receives the StartSetPasswordActivity result. OK marks first run done, takes the new
     * password from the "pass" extra, derives its reverse and creates the locker folders. Any
     * other result code finishes the activity, because the app cannot be unlocked without a
     * password.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {

            SharedPreferences.Editor editor = preferences.edit();
            // Must be stored before the next onPause, which finishes the activity only once
            // isFirstTime is false. While the set-password screen is open the flag is still true,
            // so this activity survives to receive the result.
            editor.putBoolean("isFirstTime", false);
            editor.commit();

            password = data.getStringExtra("pass");
            reversedPassword = (new StringBuffer(password)).reverse().toString();
            Toast.makeText(Calculator_Activity.this,"Enter or Calculate password to open Locker", Toast.LENGTH_LONG).show();

            LockerUtils.createLockerDirectories(this);

            zeroButton.a();
            oneButton.a();
            twoButton.a();
            threeButton.a();
            fourButton.a();
            fiveButton.a();
            sixButton.a();
            sevenButton.a();
            eightButton.a();
            nineButton.a();
            delButton.a();
            divideButton.a();
            minusButton.a();
            multiplyButton.a();
            plusButton.a();
            resetButton.a();

        } else if (requestCode == this.requestCode && resultCode != Activity.RESULT_OK) {
            Toast.makeText(Calculator_Activity.this,"You have to set password to start Application", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Schedules a repeating RTC_WAKEUP alarm that starts MyAppLockService, first firing 10
        // seconds from now. AlarmManager takes the interval argument 30 in milliseconds.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = preferences.edit();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 10);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 30, PendingIntent.getService(getApplicationContext(), 0, new Intent(getApplicationContext(), MyAppLockService.class), 0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_calc);
        // Kept in a static LockerUtils field so other code can reuse it. The display applies it
        // below.
        LockerUtils.fontTypeface = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
        this.tempText = (TextView) findViewById(R.id.tvTempText);
        // The vault lives under the app-private files directory, and the restore folder lives on
        // external storage under the app's name.
        LockerUtils.currentFolder = getFilesDir() + "/locker1762";
        LockerUtils.vaultRoot = LockerUtils.currentFolder;
        LockerUtils.restoreFolder = Environment.getExternalStorageDirectory() + "/"+getResources().getString(R.string.app_name);
        LockerUtils.setNightMode(getApplicationContext(), this.preferences.getBoolean("isNightMode", false));
        this.answerLayout = (RelativeLayout) findViewById(R.id.rlAnswer);
        // Restores the saved panel colour, falling back to R.color.radio when none is saved.
        this.answerLayout.setBackgroundColor(this.preferences.getInt("CalcColor", getResources().getColor(R.color.radio)));
        findViewById(R.id.rlColor).setOnClickListener(new ColorPickerClickListener(this.answerLayout));
        password = preferences.getString("mpass", "0000");
        // Entering the password backwards opens the app lock list
        reversedPassword = (new StringBuffer(password)).reverse().toString();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.shakeEnabled = this.preferences.getBoolean("shake", false);
        this.needEqual = this.preferences.getBoolean("needEqual", false);
        // The default "000" has length 3, so on a fresh install this block runs. It decodes
        // bg/bg7.jpg sampled to the screen size and saves it only when lock_bg.jpg is missing.
        if (preferences.getString("password", "000").length() != 4) {
            File backgroundFile = new File(getFilesDir() + "/lock_bg.jpg");
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            if (!backgroundFile.exists()) {
                Bitmap bg = LockerUtils.decodeSampledAssetBitmap(
                        this,
                        "bg/bg7.jpg",
                        displayMetrics.widthPixels, displayMetrics.heightPixels);
                saveBackground(this, bg);
            }
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        display = (EditText) findViewById(R.id.ans_edittext);
        display.setTypeface(LockerUtils.fontTypeface);
        zeroButton = (PaperButton) findViewById(R.id.char0);
        oneButton = (PaperButton) findViewById(R.id.char1);
        twoButton = (PaperButton) findViewById(R.id.char2);
        threeButton = (PaperButton) findViewById(R.id.char3);
        fourButton = (PaperButton) findViewById(R.id.char4);
        fiveButton = (PaperButton) findViewById(R.id.char5);
        sixButton = (PaperButton) findViewById(R.id.char6);
        sevenButton = (PaperButton) findViewById(R.id.char7);
        eightButton = (PaperButton) findViewById(R.id.char8);
        nineButton = (PaperButton) findViewById(R.id.char9);
        plusButton = (PaperButton) findViewById(R.id.plus_btn);
        minusButton = (PaperButton) findViewById(R.id.minus_btn);
        multiplyButton = (PaperButton) findViewById(R.id.multiply_btn);
        divideButton = (PaperButton) findViewById(R.id.divide_btn);
        delButton = (PaperButton) findViewById(R.id.del_btn);
        resetButton = (PaperButton) findViewById(R.id.reset_btn);
        equalButton = (ImageView) findViewById(R.id.equal_btn);
        // DelLongTouchHandler declares no methods, so the long touch adds no behaviour of its own.
        delButton.setOnLongTouchListener(new DelLongTouchHandler ( ));
        // Formatting 0 with "#.####" shows "0". The text is set before the watcher is attached, so
        // this first value is never matched against the password.
        display.setText(new DecimalFormat("#.####").format(accumulator));
        display.addTextChangedListener(new PasswordTextWatcher ( ));
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // First run launches the password setup with request code 143. The result arrives in
        // onActivityResult.
        if (preferences.getBoolean("isFirstTime", true)) {
            startActivityForResult(new Intent(getApplicationContext(), StartSetPasswordActivity.class), requestCode);
        }
        // The fingerprint path needs the "isFinger" setting, detected hardware, a secure keyguard
        // and at least one enrolled print. Only then does it create the key, initialise the cipher
        // and start listening. The hint toast is shown once, guarded by "isFirstFinger".
        if (this.preferences.getBoolean("isFinger", false)) {
            try {
                this.keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                this.fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            } catch (Exception e) {
            }
            if (this.fingerprintManager == null || !this.fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
            } else if (!this.keyguardManager.isKeyguardSecure() || !this.fingerprintManager.hasEnrolledFingerprints ( )) {
                Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
            } else {
                createKey();
                if (initCipher ( )) {
                    this.cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    fingerprintHelper = new FingerprintHelper(this);
                    fingerprintHelper.startListening(fingerprintManager, this.cryptoObject, new CreateFingerprintCallback());

                    if (this.preferences.getBoolean("isFirstFinger", true)) {
                        this.prefsEditor.putBoolean("isFirstFinger", false);
                        this.prefsEditor.commit();
                        Toast.makeText(getApplicationContext(), "Hint: you can also use fingerprint", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Stops an active fingerprint session. After setup it finishes the activity, so leaving this
     * screen discards it and any typed digits.
     */
    @Override
    protected void onPause() {
        if (this.fingerprintHelper != null && this.fingerprintHelper.cancellationSignal != null) {
            this.fingerprintHelper.stopListening();
        }
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!this.preferences.getBoolean("isFirstTime", true)) {
            finish();
        }
        super.onPause();
    }

    /**
     * When the helper holds a cancellation signal, it resets and restarts listening, using the
     * resume callback.
     */
    @Override
    protected void onResume() {
        if (this.fingerprintHelper != null && this.fingerprintHelper.cancellationSignal != null) {
            this.fingerprintHelper.resetListening();
            this.fingerprintHelper.startListening(this.fingerprintManager, this.cryptoObject, new ResumeFingerprintCallback());
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart ( );
    }

    @Override
    public void onStop() {
        super.onStop ( );
    }

    /**
     * The detector's SensorManager is static and outlives this activity, so the listener is
     * removed here.
     */
    @Override
    protected void onDestroy() {
        if (shakeDetector != null) {
            ShakeDetector.sensorManager.unregisterListener(shakeDetector);
        }
        super.onDestroy();
    }

    /**
     * Builds the "AES/CBC/PKCS7Padding" transformation from KeyProperties constants and
     * initialises it for encryption with the "sample_key" key. Any failure during load or init
     * shows a toast and returns false, including a keyStore not yet set by createKey, and onCreate
     * then skips fingerprint listening. Only a missing transformation escapes as a
     * RuntimeException.
     */
    public boolean initCipher() {
        try {
            this.cipher = Cipher.getInstance((new StringBuilder(KeyProperties.KEY_ALGORITHM_AES)).append("/").append(KeyProperties.BLOCK_MODE_CBC).append("/").append(KeyProperties.ENCRYPTION_PADDING_PKCS7).toString());
            try {
                this.keyStore.load(null);
                this.cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) this.keyStore.getKey("sample_key", null));
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Faile to init cifer", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (GeneralSecurityException e2) {
            throw new RuntimeException("Failed to get Cipher", e2);
        }
    }

    /**
     * Creates an AES key under "sample_key" in the Android keystore for encrypt and decrypt, using
     * CBC with PKCS7 padding. setUserAuthenticationRequired(true) makes the key usable only after
     * the user authenticates, which the CryptoObject ties to the fingerprint read. Checked
     * failures are stored in lastException and rethrown wrapped. The final
     * GeneralSecurityException catch covers the other security errors.
     */
    @TargetApi(23)
    protected void createKey() {
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            this.keyStore.load(null);
            this.keyGenerator.init(new KeyGenParameterSpec.Builder("sample_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(new String[]{KeyProperties.BLOCK_MODE_CBC}).setUserAuthenticationRequired(true).setEncryptionPaddings(new String[]{KeyProperties.ENCRYPTION_PADDING_PKCS7}).build());
            this.keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e2) {
            this.lastException = e2;
            throw new RuntimeException(this.lastException);
        } catch (InvalidAlgorithmParameterException e3) {
            this.lastException = e3;
            throw new RuntimeException(this.lastException);
        } catch (CertificateException e4) {
            this.lastException = e4;
            throw new RuntimeException(this.lastException);
        } catch (IOException e5) {
            this.lastException = e5;
            throw new RuntimeException(this.lastException);
        } catch (GeneralSecurityException e6) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e6);
        }
    }

    /**
     * Opens a full-screen translucent dialog with a grid of palette colours. Tapping the dialog
     * root outside the grid dismisses it without a change.
     */
    class ColorPickerClickListener implements View.OnClickListener {
        private final RelativeLayout targetLayout;

        /**
         * Applies the tapped colour. It animates the panel from the saved colour to the new one
         * over 2000 ms, saves it as "CalcColor", and mirrors it in LockerUtils.calculatorColor.
         */
        class ColorItemClickListener implements AdapterView.OnItemClickListener {
            private final Dialog dialog;
            private final int[] colors;
            private final RelativeLayout targetLayout;


            ColorItemClickListener(Dialog dialog, int[] colors, RelativeLayout targetLayout) {
                this.dialog = dialog;
                this.colors = colors;
                this.targetLayout = targetLayout;
            }

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The start colour is read from preferences before the new value is stored, so the
                // animation begins at the previous colour. ArgbEvaluator blends each channel
                // separately.
                ObjectAnimator anim = ObjectAnimator.ofObject(targetLayout, "backgroundColor",
                        new ArgbEvaluator(),
                        preferences.getInt("CalcColor", getResources().getColor(R.color.toolbar_color)),
                        this.colors[position]);
                prefsEditor.putInt("CalcColor", this.colors[position]);
                prefsEditor.commit();
                LockerUtils.calculatorColor = this.colors[position];
                anim.setDuration(2000);
                anim.start();
            }
        }

        ColorPickerClickListener(RelativeLayout targetLayout) {
            this.targetLayout = targetLayout;
        }

        @Override public void onClick(View v) {
            colorDialog = new Dialog(Calculator_Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            View dlgView = ((LayoutInflater) Calculator_Activity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_colorbox, null);
            colorDialog.setContentView(dlgView);
            colorDialogRoot = (RelativeLayout) dlgView.findViewById(R.id.rl);
            GridView colorGrid = (GridView) dlgView.findViewById(R.id.grid);
            colorAdapter = new ColorCircleAdapter(Calculator_Activity.this.getApplicationContext(), Calculator_Activity.this.colorPalette);
            colorGrid.setAdapter(colorAdapter);
            colorGrid.setOnItemClickListener(new ColorItemClickListener(colorDialog, colorPalette, targetLayout));
            colorDialog.show();
            colorDialogRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    colorDialog.dismiss();
                }
            });
        }
    }



    /**
     * Checks the display after every change, whether it comes from digits or from calculation
     * results.
     */
    class PasswordTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any display equal to the password arms "pass_shake". It stays armed even if more
            // digits follow, until returnToMain clears it.
            if (s.toString().equalsIgnoreCase(password)) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                prefsEditor = preferences.edit();
                prefsEditor.putBoolean("pass_shake", true);
                prefsEditor.commit();
            }
            // In shake mode, typing never unlocks directly. The first match registers a detector
            // whose shake opens the locker only while "pass_shake" is still set.
            if (shakeEnabled) {
                if (!shakeEnabled) {
                    return;
                }
                if (s.toString().equalsIgnoreCase(password) && shakeDetector == null) {
                    ShakeDetector.register(Calculator_Activity.this, new OnShakeListener() {
                        @Override
                        public void onShake() {
                            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            boolean shaked = preferences.getBoolean("pass_shake", false);
                            if (shaked) {
                                returnToMain();
                            }
                        }
                    });
                    shakeDetector = ShakeDetector.instance;
                    return;
                } else {
                    return;
                }
            } else if (s.toString().equalsIgnoreCase(password)) {
                if (!needEqual) {
                    returnToMain();
                    return;
                }
                return;
            } else if (s.toString().equalsIgnoreCase(reversedPassword) && !needEqual) {

                openAppList();
                return;
            } else {
                return;
            }
        }
    }

    class DelLongTouchHandler implements OnLongTouchListener{}

    public interface OnLongTouchListener {}

    /**
     * A digit pressed after '=' starts a fresh calculation through reset. With an empty buffer it
     * writes the literal "0", and otherwise it appends the button tag.
     */
    public void onClickListener0(View v) {
        if (lastOperator == '=') {

            this.onClickListenerReset(resetButton);
        }
        if (inputBuffer != "") {
            digit0Text = (String) zeroButton.getTag();
            inputBuffer += digit0Text;
            display.setText("" + inputBuffer);
        } else {
            inputBuffer = "0";
            display.setText("0");
        }
    }

    /**
     * Appends the button's tag text, so the layout's tag decides the digit, for example "12" plus
     * tag "3" gives "123". The new display text triggers the password watcher.
     */
    public void onClickListener1(View v) {
        if (lastOperator == '=') {
            this.onClickListenerReset(resetButton);
        }
        digit1Text = (String) oneButton.getTag();
        inputBuffer += digit1Text;

        display.setText("" + inputBuffer);
    }

    public void onClickListener2(View v) {
        if (lastOperator == '=') {
            this.onClickListenerReset(resetButton);
        }
        if (lastOperator == '=') {
            this.onClickListenerEqual(equalButton);
        }
        digit2Text = (String) twoButton.getTag();
        inputBuffer += digit2Text;

        display.setText("" + inputBuffer);
    }

    public void onClickListener3(View v) {
        if (lastOperator == '=') {
            this.onClickListenerReset(resetButton);
        }
        digit3Text = (String) threeButton.getTag();
        inputBuffer += digit3Text;

        display.setText("" + inputBuffer);
    }

    public void onClickListener4(View v) {
        if (lastOperator == '=') {
            this.onClickListenerReset(resetButton);
        }
        digit4Text = (String) fourButton.getTag();
        inputBuffer += digit4Text;

        display.setText("" + inputBuffer);
    }

    public void onClickListener5(View v) {
        if (lastOperator == '=') {
            this.onClickListenerReset(resetButton);
        }
        digit5Text = (String) fiveButton.getTag();
        inputBuffer += digit5Text;

        display.setText("" + inputBuffer);
    }

    public void onClickListener6(View v) {
        if (lastOperator == '=') {
            this.onClickListenerReset(resetButton);
        }
        digit6Text = (String) sixButton.getTag();
        inputBuffer += digit6Text;

        display.setText("" + inputBuffer);
    }

    public void onClickListener7(View v) {
        if (lastOperator == '=') {
            this.onClickListenerReset(resetButton);
        }
        digit7Text = (String) sevenButton.getTag();
        inputBuffer += digit7Text;

        display.setText("" + inputBuffer);
    }

    public void onClickListener8(View v) {
        if (lastOperator == '=') {
            this.onClickListenerReset(resetButton);
        }
        digit8Text = (String) eightButton.getTag();
        inputBuffer += digit8Text;

        display.setText("" + inputBuffer);
    }

    public void onClickListener9(View v) {
        if (lastOperator == '=') {
            this.onClickListenerReset(resetButton);
        }
        digit9Text = (String) nineButton.getTag();
        inputBuffer += digit9Text;

        display.setText("" + inputBuffer);
    }

    /**
     * Removes the last character, so "123" becomes "12". When nothing is typed it performs a full
     * reset instead.
     */
    public void onClickListener_del(View v) {
        if (inputBuffer != "") {
            StringBuilder stringBuilder = new StringBuilder(80);
            stringBuilder.append(inputBuffer);
            stringBuilder = stringBuilder.deleteCharAt(stringBuilder
                    .length() - 1);
            // Interned, so the file's != "" checks see an emptied buffer as empty.
            inputBuffer = stringBuilder.toString().intern();
            display.setText("" + inputBuffer);
        } else {
            onClickListenerReset(null);
        }
    }

    /**
     * Clears every register. chainValue and chainResult go back to 1 so that the next multiply or
     * divide is seeded by its operand, and the display shows "0".
     */
    public void onClickListenerReset(View v) {
        inputBuffer = "";
        digitState = 0;
        tempText.setText("");
        accumulator = 0f;
        chainValue = 1f;
        chainResult =0.0f+ 1f;
        lastOperator = ' ';
        divisionCount = 0;

        DecimalFormat formatter = new DecimalFormat("#.####");
        tempValue = formatter.format(accumulator);
        display.setText("" + tempValue);
    }

    /**
     * Adds a point only when the buffer holds no LockerUtils.dotChar, so "1.5" stays "1.5".
     */
    public void onClickListenerPoint(View v) {
        boolean alreadyHasDot = false;
        if (this.inputBuffer != null) {
            for (int k = 0; k < this.inputBuffer.length(); k++) {
                if (this.inputBuffer.charAt(k) == LockerUtils.dotChar) {
                    alreadyHasDot = true;
                    break;
                }
            }
        }
        if (!alreadyHasDot) {
            if (this.inputBuffer == null) {
                this.inputBuffer = this.inputBuffer + "0.";
            } else {
                this.inputBuffer += ".";
            }
        }
        display.setText("" + inputBuffer);
    }

    /**
     * Settles any pending minus, multiply or divide through onClickListenerEqual before starting
     * the addition. It adds the parsed display value to accumulator, for example accumulator 5 and
     * display 3 give 8, with "8 +" shown in tempText. Syncing chainValue and chainResult lets a
     * following multiply or divide continue from the total. A null view, as passed by
     * onClickListenerEqual, keeps the result on screen instead of showing "0".
     */
    public void onClickListenerPlus(View v) {

        if (lastOperator == '-') {
            this.onClickListenerEqual(minusButton);
        } else if (lastOperator == '*') {
            this.onClickListenerEqual(multiplyButton);
        } else if (lastOperator == '/') {
            this.onClickListenerEqual(divideButton);
        }
        lastOperator = '+';
        if (inputBuffer != "") {
            try {
                accumulator = accumulator + Float.parseFloat(display.getText().toString());
            } catch (Exception e) {
                Toast.makeText(Calculator_Activity.this,"this calculation not possible", Toast.LENGTH_LONG).show();
                accumulator=0.0f;
            }
            DecimalFormat decimalFormat = new DecimalFormat("#.####");
            tempValue = decimalFormat.format(accumulator);

            display.setText("" + tempValue);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.####");
            tempValue = decimalFormat.format(accumulator);

            display.setText("" + tempValue);
        }
        chainValue = accumulator;
        chainResult =chainValue;
        inputBuffer = "";
        tempText.setText("" + display.getText().toString()+" "+ lastOperator);
        if (v != null) {
            display.setText("0");
        }
    }

    /**
     * Settles any pending plus, multiply or divide first. With no operand and accumulator 0, the
     * "-" starts a negative number, so pressing 5 next gives "-5". With accumulator 0 the typed
     * value becomes the first operand, and otherwise it is subtracted, for example 10 minus "4"
     * gives 6.
     */
    public void onClickListenerMinus(View v) {

        if (lastOperator == '+') {
            this.onClickListenerEqual(plusButton);
        } else if (lastOperator == '*') {
            this.onClickListenerEqual(multiplyButton);
        } else if (lastOperator == '/') {
            this.onClickListenerEqual(divideButton);
        }
        lastOperator = '-';
        inputText = display.getText().toString();
        try {
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(Calculator_Activity.this,"this calculation not possible", Toast.LENGTH_LONG).show();
            operand = 0.0f;
        }
        if (inputBuffer == "" && accumulator == 0.0f) {
            inputBuffer += "-";
        } else if (inputBuffer != "") {
            if (accumulator == 0.0f) {
                try {
                    accumulator = Float.parseFloat(inputBuffer) - accumulator;
                } catch (Exception e) {
                    Toast.makeText(Calculator_Activity.this,"this calculation not possible", Toast.LENGTH_LONG).show();
                    accumulator=0.0f;
                }
                DecimalFormat formatter = new DecimalFormat("#.####");
                tempValue = formatter.format(accumulator);
                display.setText("" + tempValue);
            } else {
                try {
                    accumulator = accumulator - Float.parseFloat(inputBuffer);
                } catch (Exception e) {
                    Toast.makeText(Calculator_Activity.this,"this calculation not possible", Toast.LENGTH_LONG).show();
                    accumulator=0.0f;
                }

                DecimalFormat formatter = new DecimalFormat("#.####");
                tempValue = formatter.format(accumulator);
                display.setText("" + tempValue);
            }
            chainValue = accumulator;
            chainResult = chainValue;
            inputBuffer = "";
        }
        tempText.setText("" + display.getText().toString()+" "+ lastOperator);
        if (v != null) {
           display.setText("0");
        }
    }

    /**
     * Multiplies the running product by the parsed display value. After a reset, 6 followed by ×
     * gives chainValue 6, and then 7 followed by = runs this method with a null view, giving 42 in
     * accumulator and on the display. With nothing typed it just re-shows the current text.
     */
    public void onClickListenerMultiply(View v) {
        if (lastOperator == '/') {
            this.onClickListenerEqual(divideButton);
        } else if (lastOperator == '+') {
            this.onClickListenerEqual(plusButton);
        } else if (lastOperator == '-') {
            this.onClickListenerEqual(minusButton);
        }
        lastOperator = '*';
        inputText = display.getText().toString();
        try {
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(Calculator_Activity.this,"this calculation not possible", Toast.LENGTH_LONG).show();
            operand = 0.0f;
        }
        if (inputBuffer != "") {
            chainValue *= operand;
            accumulator = chainValue;
            chainResult = chainValue;

            DecimalFormat formatter = new DecimalFormat("#.####");
            tempValue = formatter.format(chainValue);
            display.setText("" + tempValue);
        } else {
            display.setText("" + inputText);
        }
        inputBuffer = "";
        tempText.setText("" + display.getText().toString()+" "+ lastOperator);
        if (v != null) {
           display.setText("0");
        }
    }

    /**
     * The first division, while chainResult is still 1 and divisionCount is 0, seeds chainResult
     * with the operand: 8 ÷ gives 8. A later 2 = runs the second branch, giving 8/2 = 4. A divisor
     * of 0 shows a toast and leaves chainResult unchanged. A quotient of exactly 1 re-enters the
     * first branch, where divisionCount is already 1, so it divides in the same way.
     */
    public void onClickListenerDivide(View v) {
        if (lastOperator == '+') {
            this.onClickListenerEqual(plusButton);
        } else if (lastOperator == '-') {
            this.onClickListenerEqual(minusButton);
        } else if (lastOperator == '*') {
            this.onClickListenerEqual(multiplyButton);
        }
        lastOperator = '/';
        inputText = display.getText().toString();
        try {
            tempText.setText("" + display.getText().toString()+" "+ lastOperator);
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(Calculator_Activity.this,"this calculation not possible", Toast.LENGTH_LONG).show();
            operand = 0.0f;
        }
        if (inputBuffer != "" && chainResult ==1f) {
            if (divisionCount == 0) {
                chainResult = operand / chainResult;
                divisionCount++;
            } else if (operand == 0f) {
                Toast.makeText(Calculator_Activity.this,"cant divide by zero", Toast.LENGTH_LONG).show();
            } else {
                chainResult /= operand;
            }
            accumulator = chainResult;
            chainValue = accumulator;

            DecimalFormat formatter = new DecimalFormat("#.####");
            tempValue = formatter.format(chainResult);
            display.setText("" + tempValue);
        } else {
            if (inputBuffer != "" && chainResult !=1f) {
                try {
                    if (operand == 0f) {
                        throw new ArithmeticException();
                    }
                    chainResult /= operand;
                }catch (Exception e){
                    Toast.makeText(Calculator_Activity.this,"cant divide by zero", Toast.LENGTH_LONG).show();
                }
                accumulator = chainResult;
                chainValue = accumulator;

                DecimalFormat formatter = new DecimalFormat("#.####");
                tempValue = formatter.format(chainResult);
                display.setText("" + tempValue);
            } else {
                display.setText("" + inputText);
            }
        }

        inputBuffer = "";
        tempText.setText("" + display.getText().toString()+" "+ lastOperator);
        if (v != null) {
          display.setText("0");
        }
    }

    /**
     * Replays the pending operator with a null view so the result stays on the display, then
     * compares that text with the password and its reverse. This path ignores needEqual, so a
     * calculation such as 1000 + 234 = with password "1234" also unlocks. Setting '=' afterwards
     * makes the next digit start over.
     */
    public void onClickListenerEqual(View v) {

        if (lastOperator == '+') {
            this.onClickListenerPlus(null);
        } else if (lastOperator == '-') {
            this.onClickListenerMinus(null);
        } else if (lastOperator == '*') {
            this.onClickListenerMultiply(null);
        } else if (lastOperator == '/') {
            this.onClickListenerDivide(null);
        }

        if (display.getText().toString().equals(password)) {
            returnToMain();
        } else if (display.getText().toString().equals(reversedPassword)) {
            openAppList();
        }
        // Special code that opens the password reset screen
        if (display.getText().toString().equals("00112233")) {
            startActivity(new Intent(getApplicationContext(),ResetActivity.class));
            finish();
        }
        lastOperator = '=';
        tempText.setText("");
    }

    /**
     * Detects shakes from accelerometer samples kept at least 200 ms apart. The instance and the
     * SensorManager are static, so there is one active detector per process at a time. Samples
     * accumulate until a shake is found, and each new event rescans all of them under the lock.
     */
    public static class ShakeDetector implements SensorEventListener {
        private static ShakeDetector instance;
        private static SensorManager sensorManager;
        private int[] axisCounts;
        private int[] axisState;
        private OnShakeListener listener;
        private Object lock;
        private int minPeaks;
        private ArrayList<SensorBundle> samples;
        private float threshold;

        private class SensorBundle {
            private final float xAccel;
            private final float yAccel;
            private final float zAccel;
            private final long timestamp;

            public SensorBundle(float x, float y, float z, long t) {
                this.xAccel = x;
                this.yAccel = y;
                this.zAccel = z;
                this.timestamp = t;
            }

            public long getTimestamp() {
                return this.timestamp;
            }

            public float getXAccel() {
                return this.xAccel;
            }

            public float getYAccel() {
                return this.yAccel;
            }

            public float getZAccel() {
                return this.zAccel;
            }

            public String toString() {
                return "SensorBundle{mXAcc=" + this.xAccel + ", mYAcc=" + this.yAccel + ", mZAcc=" + this.zAccel + ", mTimestamp=" + this.timestamp + '}';
            }
        }

        private ShakeDetector(OnShakeListener listener) {
            if (listener == null) {
                throw new IllegalArgumentException("Shake listener must not be null");
            }
            this.listener = listener;
            this.samples = new ArrayList<>();
            this.lock = new Object();
            this.threshold = 2.0f;
            this.minPeaks = 3;
        }

        /**
         * Throws on a null context and fetches the sensor manager only once. It replaces the
         * static instance on each call and returns whether the accelerometer listener was
         * registered at game rate.
         */
        public static boolean register(Context context, OnShakeListener listener) {
            if (context != null) {
                if (sensorManager == null) {
                    sensorManager = (SensorManager) context.getSystemService(SENSOR_SERVICE);
                }
                instance = new ShakeDetector(listener);
                return sensorManager.registerListener(instance, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
            }
            throw new IllegalArgumentException("Context must not be null");
        }

        /**
         * SensorEvent timestamps are in nanoseconds, so 200e6 means 200 ms. Closer readings are
         * dropped, but the evaluation still runs for every event.
         */
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            SensorBundle sb = new SensorBundle(x, y, event.values[2], event.timestamp);
            synchronized (this.lock) {
                if (this.samples.size() == 0) {
                    this.samples.add(sb);
                } else if (sb.getTimestamp() - this.samples.get(this.samples.size() - 1).getTimestamp() > 200e6) {
                    this.samples.add(sb);
                }
            }
            evaluateShake();
        }

        /**
         * For each axis, a peak counts only when the reading crosses the threshold to the side
         * opposite its last peak. For example x readings 3, -3, 3, -3, 3, -3 give three positive
         * and three negative peaks, which meets minPeaks. axisCounts only aliases the row being
         * incremented. A shake notifies the listener inside the lock and clears the samples so the
         * same motion cannot fire twice.
         */
        private void evaluateShake() {
            synchronized (this.lock) {
                this.axisState = new int[3];
                int[][] axisHits = new int[][]{new int[2], new int[2], new int[2]};
                Iterator<SensorBundle> it = this.samples.iterator();
                while (it.hasNext()) {
                    SensorBundle s = it.next();
                    if (s.getXAccel() > this.threshold && this.axisState[0] < 1) {
                        this.axisState[0] = 1;
                        axisHits[0][0] = axisHits[0][0] + 1;
                    }
                    if (s.getXAccel() < (-this.threshold) && this.axisState[0] > -1) {
                        this.axisState[0] = -1;
                        this.axisCounts = axisHits[0];
                        this.axisCounts[1] = this.axisCounts[1] + 1;
                    }
                    if (s.getYAccel() > this.threshold && this.axisState[1] < 1) {
                        this.axisState[1] = 1;
                        this.axisCounts = axisHits[1];
                        this.axisCounts[0] = this.axisCounts[0] + 1;
                    }
                    if (s.getYAccel() < (-this.threshold) && this.axisState[1] > -1) {
                        this.axisState[1] = -1;
                        this.axisCounts = axisHits[1];
                        this.axisCounts[1] = this.axisCounts[1] + 1;
                    }
                    if (s.getZAccel() > this.threshold && this.axisState[2] < 1) {
                        this.axisState[2] = 1;
                        this.axisCounts = axisHits[2];
                        this.axisCounts[0] = this.axisCounts[0] + 1;
                    }
                    if (s.getZAccel() < (-this.threshold) && this.axisState[2] > -1) {
                        this.axisState[2] = -1;
                        this.axisCounts = axisHits[2];
                        this.axisCounts[1] = this.axisCounts[1] + 1;
                    }
                }
                // A shake: some axis reached minPeaks peaks each way
                for (int[] hits : axisHits) {
                    if (hits[0] >= this.minPeaks && hits[1] >= this.minPeaks) {
                        this.listener.onShake();
                        this.samples.clear();
                        return;
                    }
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Called from evaluateShake on the sensor callback while the detector's lock is held.
     */
    public interface OnShakeListener {
        void onShake();
    }
}
