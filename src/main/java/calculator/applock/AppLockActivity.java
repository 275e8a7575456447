package calculator.applock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;

import java.io.File;

/**
 * PIN lock screen over a locked app, or over Wi-Fi ("wifiLock") or Bluetooth ("btLock") turned on.
 * The four digits are checked against the "password" preference that SetAppPwdActivity saves.
 * The locked app is MyAppLockService's current package, or WindowChangeDetectingService's with
 * "fromAccess".
 */
public class AppLockActivity extends Activity implements View.OnClickListener {

    private static final String KEYS = "123456789 0<";
    private final StringBuilder typed = new StringBuilder();
    private SharedPreferences prefs;
    private TextView prompt, dots;

    /** Turns a bitmap by the given degrees (the camera's orientation for intruder photos). */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Lock background: the colour chosen in the settings, else the theme image files/lock_bg.jpg. */
    static void showLockBackground(View root) {
        Context context = root.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        File background = new File(context.getFilesDir(), "lock_bg.jpg");
        if (prefs.getBoolean("clr1", false)) {
            root.setBackgroundColor(prefs.getInt("clr", Color.BLACK));
        } else if (background.exists()) {
            root.setBackground(Drawable.createFromPath(background.getPath()));
        }
    }

    /** A wrong PIN or pattern vibrates for 100 ms where the app-lock settings' vibration is on. */
    static void vibrateOnWrong(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vib_flag_app", false)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        }
    }

    /** Lock screens have no cancel: back leaves the locked app for the home screen. */
    static void goHome(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_lock_screen);
        // Screen kept on and fullscreen, as on the other lock screens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prompt = findViewById(R.id.pin_prompt);
        dots = findViewById(R.id.pin_dots);
        LinearLayout keypad = findViewById(R.id.pin_keypad);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(this);
            keypad.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = row * 3; i < row * 3 + 3; i++) {
                char key = KEYS.charAt(i);
                Button button = new Button(this);
                button.setText(key == '<' ? getString(R.string.pin_delete) : String.valueOf(key));
                button.setTag(key);
                button.setOnClickListener(this);
                button.setSoundEffectsEnabled(prefs.getBoolean("sound_flag_app", true));
                button.setVisibility(key == ' ' ? View.INVISIBLE : View.VISIBLE);
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        showLockBackground(findViewById(R.id.pin_root));
        showDots();
        CoverTrialActivity.showOver(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 131 && resultCode != RESULT_OK) {
            goHome(this);
        }
    }

    private void showDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(i < typed.length() ? "\u25CF " : "\u25CB ");
        }
        dots.setText(text.toString().trim());
    }

    @Override
    public void onClick(View view) {
        char key = (Character) view.getTag();
        if (key == '<') {
            if (typed.length() > 0) {
                typed.setLength(typed.length() - 1);
            }
        } else {
            typed.append(key);
            if (typed.length() == 4) {
                if (typed.toString().equals(prefs.getString("password", null))) {
                    unlock();
                    return;
                }
                typed.setLength(0);
                prompt.setText(R.string.pin_wrong);
                vibrateOnWrong(this);
            }
        }
        showDots();
    }

    /** Lets the locked app stay open: the polling service drops it, a locked radio comes back on. */
    private void unlock() {
        Intent intent = getIntent();
        boolean wifiLock = intent.getBooleanExtra("wifiLock", false), btLock = intent.getBooleanExtra("btLock", false);
        String packageName = wifiLock ? "com.wifi" : btLock ? "com.bt" : intent.getBooleanExtra("fromAccess", false)
                ? WindowChangeDetectingService.currentPackage : MyAppLockService.currentPackage;
        releaseLock(this, packageName, wifiLock, btLock);
        finish();
    }

    /** What every lock screen does on the right answer: the polling service drops the package, and
     *  a locked radio comes back on. */
    static void releaseLock(Activity activity, String packageName, boolean wifiLock, boolean btLock) {
        activity.sendBroadcast(new Intent(LockerUtils.ACTION_REMOVE_PACKAGE).setPackage(activity.getPackageName())
                .putExtra("packName", packageName));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            if (wifiLock) {
                prefs.edit().putBoolean("wifiDisabled", false).commit();
                ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            } else if (btLock) {
                prefs.edit().putBoolean("btDisabled", false).commit();
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.pin_radio_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        goHome(this);
    }
}
