/*
 * Runs the locker's settings screen: each row is tied to a toggle or a dialog that reads or writes
 * a key in the default SharedPreferences through the one editor made in onCreate. onCreate must
 * run before any handler, because it sets up prefs, editor, the sensors and every view the
 * handlers touch. It also restores each toggle before attaching its listener, so restoring does
 * not fire onCheckedChanged. The face-down feature joins the toggle, the radio dialog
 * (onRadioChoice, showAppPicker, showUrlDialog) and AccelerometerListener through selectedPos: 0
 * sends the user home, 1 starts a saved package and 2 opens a saved URL. onStop schedules
 * ScreenLockTask to close this screen and MainActivity when a call is active, another app is in
 * front, or the screen is off.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.gallery.AppListAdapter;

import ads.AdBannerLoader;

import calculator.applock.ApplockSettingActivity;

import teltaza.timerlock.secretphotovideolocker.ui.LauncherActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;


import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings screen that is its own click, toggle and radio-choice listener; most rows are also
 * wired with anonymous listeners inside onCreate.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AlertDialogRadio.RadioChoiceListener {
    View fingerModeLayout;
    public FrameLayout backLayout, changePasswordLayout, faceDownLayout, uninstallLayout, recoveryLayout, equalLayout, hintLayout, faceDownActionLayout, intervalLayout, rateAppLayout, nightModeLayout, shakeLayout;
    TextView emailText, intervalText, faceDownActionText;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ToggleButton equalToggle, faceDownToggle, fingerToggle, nightModeToggle, shakeToggle;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    /**
     * One listener instance is used for every register and unregister call, so unregistering
     * removes exactly what was registered.
     */
    private SensorEventListener sensorListener = new AccelerometerListener();
    /**
     * Shared by the fingerprint row while the feature cannot be used; the message it shows is the
     * row's view tag, set in onCreate.
     */
    View.OnClickListener noFingerprintClick = new NoFingerprintListener();
    ImageView appLockButton;
    /**
     * Static handle to the last created instance, set in onCreate and passed to
     * LockerUtils.setNightMode.
     */
    public static SettingActivity instance;
    boolean faceDownEnabled, hasAccelerometer;
    SensorManager sensorManager;
    View nightModeView;
    Sensor accelerometer;
    /**
     * sensorTriggered is set on the first face-down reading and nothing here clears it, so the
     * face-down action runs at most once per instance. rowChecked is only a scratch value for the
     * row-tap handlers.
     */
    boolean sensorTriggered, awaitingSelection = false, rowChecked = false;
    String launchUrl;
    ToggleButton rowToggle;
    private Intent appIntent, resetIntent;
    String selectedPackage, enteredUrl;
    /**
     * selectedPos is the saved face-down action: 0 = close app, 1 = launch a picked app, 2 = open
     * a URL. pendingChoice holds the last radio answer.
     */
    public int pendingChoice, selectedPos;
    int lastSelection;
    private InterstitialAd adMobInterstitial;
    /**
     * Holds the pending ScreenLockTask, so onStop can replace it and onDestroy can cancel it.
     */
    private Timer screenLockTimer;
    /**
     * Builds the interstitial with the ad unit id from LauncherActivity.adConfig; loadInterstitial
     * and showInterstitial both do nothing until this has run.
     */
    private void initAdMobInterstitial(Context context) {
        // 1. Tạo InterstitialAd
        adMobInterstitial = new InterstitialAd(context);

        // 2. Gán AdUnitID
        adMobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());

        // 3. Đăng ký listener
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void d() {
            }
            // Requests the next ad from here, so a later showInterstitial call has one ready.
            @Override
            public void a() {
                // Tải quảng cáo mới để dùng lần sau
                loadInterstitial();
            }

            @Override
            public void e() {
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }
    /**
     * Requests a new ad only when the interstitial exists and b() reports false, so it neither
     * crashes before initAdMobInterstitial nor requests over a ready ad.
     */
    private void loadInterstitial() {
        // Nếu đã từng tạo InterstitialAd trước đó => chỉ load
        if (adMobInterstitial != null && !adMobInterstitial.b() ) {
            // 1. Tạo AdRequest mới
            AdRequest adRequest = new AdRequest.Builder().a();
            // 2. Yêu cầu load quảng cáo
            adMobInterstitial.loadAd(adRequest);
        }
    }
    /**
     * Shows the ad only when b() reports true; otherwise the navigation that called it goes on
     * with no ad.
     */
    private void showInterstitial() {
        // Kiểm tra quảng cáo đã load hay chưa
        if (adMobInterstitial != null && adMobInterstitial.b() ) {
            adMobInterstitial.c();
        }
    }
    /**
     * Keeps only packages that have a launch intent, i.e. apps the picker can start. A package
     * with no launcher entry, such as a background service, is dropped.
     */
    public List<ApplicationInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> userApps = new ArrayList<>();

        for (ApplicationInfo app : installedApps) {
            if (pm.getLaunchIntentForPackage(app.packageName) != null) {
                userApps.add(app);
            }
        }
        return userApps;
    }


    /**
     * Asks for the URL used by face-down action 2. Both buttons get null listeners here and real
     * ones in UrlDialogShowListener, so a bad URL can keep the dialog open instead of it closing
     * on its own.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showUrlDialog() {
        final AlertDialog.Builder builder;
        // On Lollipop and above the dialog uses the light Material alert theme; older versions use
        // the default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle("New Website");
        builder.setMessage("Enter your URL here")
                .setPositiveButton("OK", null)
                .setNegativeButton("CANCEL", null);
        // Not cancelable, so only OK with a valid URL, or CANCEL, closes it.
        builder.setCancelable(false);
        final EditText input = new EditText(getApplicationContext());
        // The field is built on the application context, so its text color is set by hand to
        // black.
        input.setTextColor(Color.BLACK);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        AlertDialog dialog = builder.create();
        dialog.setView(input);
        dialog.setOnShowListener(new UrlDialogShowListener(dialog, input));
        dialog.show();
    }

    /**
     * Receives the index picked in AlertDialogRadio. Choice 0 is saved here and takes effect at
     * once; choices 1 and 2 open a picker that saves its own result later.
     */
    @Override
    public void onRadioChoice(int which) {
        pendingChoice = which;
        if (pendingChoice == 0) {
            selectedPos = 0;
            // CloseAppIns is written only on this path; the other choices change selectedPos
            // alone.
            editor.putString("CloseAppIns", "CLS_APP");
            editor.putInt("selectedPos", selectedPos);
            editor.commit();
            faceDownActionText.setText(getResources().getString(R.string.action_close_app));
        } else if (pendingChoice == 1) {
            showAppPicker();
            // The picker has only been shown at this point, so awaitingSelection still holds the
            // value left by an earlier pick, not the one being made now.
            if (awaitingSelection) {
                pendingChoice = selectedPos;
            }
        } else if (pendingChoice == 2) {
            showUrlDialog();
            if (awaitingSelection) {
                pendingChoice = selectedPos;
            }
        }
    }

    /**
     * Lists launchable apps in a plain dialog; AppPickListener saves the tapped app and closes the
     * dialog.
     */
    public void showAppPicker() {
        List<ApplicationInfo> installedApps = getInstalledApps(this);
        AppListAdapter adapter = new AppListAdapter(this, installedApps, getPackageManager());

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.app_layout);
        ListView listView = (ListView) dialog.findViewById(R.id.lvApp);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AppPickListener(dialog));

        dialog.show();
    }

    /**
     * Request 87 is the recovery-email screen started from recoveryLayout; on RESULT_OK the saved
     * address is shown again, or the default text if none is stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 87) {
            if (resultCode == RESULT_OK) {
                emailText.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One handler for every toggle, switched on view id. Most branches only put values, and the
     * single commit at the end stores them; face_btn also commits inside its branch.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Toast toast;
        switch (buttonView.getId()) {
            // Turning face-down on needs an accelerometer. With one, it saves the flag, sets
            // faceDownEnabled and registers the shared listener; turning it off does the reverse.
            case R.id.face_btn:
                if (isChecked) {
                    if (!hasAccelerometer) {
                        Toast.makeText(getApplicationContext(), "Accelerometer sensor is not preset to avail this function.", Toast.LENGTH_LONG).show();
                        // Flipping the toggle back from inside its listener does not call it again,
                        // so faceDown keeps its stored false.
                        faceDownToggle.setChecked(false);
                    } else {
                        editor.putBoolean("faceDown", true);
                        editor.commit();
                        faceDownEnabled = true;
                        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else {
                    editor.putBoolean("faceDown", false);
                    editor.commit();
                    faceDownEnabled = false;
                    sensorManager.unregisterListener(sensorListener);
                }
                break;
            case R.id.equal_btn:
                // The saved flag is stored in both states; only turning it on shows the reminder
                // toast.
                editor.putBoolean("needEqual", isChecked);
                if (isChecked) {
                    toast = Toast.makeText(getApplicationContext(), "Remember to press = button after enter correct password into calculator", Toast.LENGTH_LONG);
                    toast.show();
                }
                break;

            case R.id.finger_btn:
                editor.putBoolean("isFinger", isChecked);
                if (!isChecked) {
                    toast = Toast.makeText(getApplicationContext(), "Fingerprint Disabled", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast = Toast.makeText(getApplicationContext(), "Fingerprint enabled for calculator and App lock", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            // Updates the shared LockerUtils.nightMode flag as well as the preference. The overlay
            // is made visible before it fades in. When turned off it fades to alpha 0 but its
            // visibility is left as it was.
            case R.id.night_btn:
                LockerUtils.nightMode = isChecked;
                editor.putBoolean("isNightMode", isChecked);
                if (isChecked) nightModeView.setVisibility(View.VISIBLE);
                nightModeView.animate().alpha(!isChecked ? 0 : 1);
                break;
            case R.id.shake_btn:
                if (isChecked) {
                    editor.putBoolean("shake", true);
                    toast = Toast.makeText(getApplicationContext(), "Shake device after enter correct password in calculator! ", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    editor.putBoolean("shake", false);
                }
                break;
            // Last case, so it needs no break; its value is committed below like the others.
            case R.id.stealth_btn:
                editor.putBoolean("stealthMode", isChecked);
        }
        editor.commit();
    }

    /**
     * Shows the row's tag as a long toast, e.g. the no-hardware or no-enrolled-fingerprint
     * message.
     */
    class NoFingerprintListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(), (String) v.getTag(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered only for the fingerprint row, and only when fingerprints can be used. Tapping the
     * row flips the toggle, which goes through onCheckedChanged and saves isFinger.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlFingerMode:
                rowToggle = fingerToggle;
                if (!rowToggle.isChecked()) {
                    rowChecked = true;
                } else rowChecked = false;
                rowToggle.setChecked(rowChecked);
        }
    }

    /**
     * Sets up all views, reads every saved setting into the UI, then attaches the click handlers;
     * the handlers use fields set earlier in this method.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Keeps the screen on and hides the status bar while settings are open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Loads the banner into adMobView and creates and preloads the interstitial, so it can be
        // shown after the first navigation.
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.adMobView);
        AdBannerLoader.loadBanner(this, adContainer);
        FirebaseAnalytics.getInstance(this);
        initAdMobInterstitial(this);
        loadInterstitial(); // load quảng cáo ngay từ đầu
        instance = this;

        getResources().getString(R.string.prod_id);
        TextView textView = (TextView) findViewById(R.id.tset);
        textView.setTypeface(LockerUtils.fontTypeface);
        // Both managers are used later by ScreenLockTask, which needs the power manager for the
        // screen-on check and the telephony manager for the call check.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Every handler writes through this one editor; each write path ends in commit, so values
        // are stored before the handler returns.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        nightModeView = findViewById(R.id.viewNightMode);

        changePasswordLayout = (FrameLayout) findViewById(R.id.rl_changePassword);
        faceDownLayout = (FrameLayout) findViewById(R.id.rlFaceDown);
        faceDownActionLayout = (FrameLayout) findViewById(R.id.rlFaceDownAction);
        uninstallLayout = (FrameLayout) findViewById(R.id.rl_uninstall_protection);
        recoveryLayout = (FrameLayout) findViewById(R.id.rl_recovery);
        nightModeLayout = (FrameLayout) findViewById(R.id.rlNightMode);
        intervalLayout = (FrameLayout) findViewById(R.id.rl_interval);
        equalLayout = (FrameLayout) findViewById(R.id.rlEqual);
        rateAppLayout = (FrameLayout) findViewById(R.id.rl_rateApp);
        appLockButton = (ImageView) findViewById(R.id.btnApplocksettings);
        backLayout = (FrameLayout) findViewById(R.id.rlBack);
        hintLayout = (FrameLayout) findViewById(R.id.rlHint);

        nightModeToggle = (ToggleButton) findViewById(R.id.night_btn);

        // Applies the saved night mode to LockerUtils first, then mirrors the shared flag on the
        // toggle. The overlay starts GONE and is then passed to LockerUtils.applyVisibility.
        LockerUtils.setNightMode(instance, prefs.getBoolean("isNightMode", false));

        nightModeToggle.setChecked(LockerUtils.nightMode);
        nightModeView.setVisibility(View.GONE);
        LockerUtils.applyVisibility(nightModeView);

        fingerToggle = (ToggleButton) findViewById(R.id.finger_btn);
        shakeLayout = (FrameLayout) findViewById(R.id.rlshake);
        shakeToggle = (ToggleButton) findViewById(R.id.shake_btn);
        // Each toggle gets its saved value before its listener is attached, so restoring the state
        // does not write back or show toasts.
        shakeToggle.setChecked(prefs.getBoolean("shake", false));
        shakeToggle.setOnCheckedChangeListener(this);
        nightModeToggle.setOnCheckedChangeListener(this);
        faceDownToggle = (ToggleButton) findViewById(R.id.face_btn);
        faceDownEnabled = prefs.getBoolean("faceDown", false);
        faceDownToggle.setChecked(faceDownEnabled);
        faceDownToggle.setOnCheckedChangeListener(this);
        equalToggle = (ToggleButton) findViewById(R.id.equal_btn);
        equalToggle.setChecked(prefs.getBoolean("needEqual", false));
        equalToggle.setOnCheckedChangeListener(this);
        ToggleButton stealthToggle = (ToggleButton) findViewById(R.id.stealth_btn);
        stealthToggle.setChecked(prefs.getBoolean("stealthMode", false));
        stealthToggle.setOnCheckedChangeListener(this);
        // Shows the saved security question and answer, or placeholder text when none is stored.
        TextView tvQue = (TextView) findViewById(R.id.tvQue);
        tvQue.setText(prefs.getString("seq_question", "Doesn't save any question yet."));
        TextView tvAns = (TextView) findViewById(R.id.tvAns);
        tvAns.setText(prefs.getString("seq_answer", "default"));
        fingerModeLayout = findViewById(R.id.rlFingerMode);

        // Three outcomes for the fingerprint row: below Android M, or with no fingerprint
        // hardware, it is disabled with a no-hardware message. With hardware but no secure lock
        // screen or no enrolled fingerprint, it is disabled with a set-up message. Otherwise it
        // works and shows the saved isFinger value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // No fingerprint service at all (a device without the sensor) counts as no hardware.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                fingerToggle.setClickable(false);
                fingerToggle.setEnabled(false);
                fingerModeLayout.setTag("Suitable FingerPrint hardware not detected in your phone");
                fingerModeLayout.setOnClickListener(noFingerprintClick);
            } else {
                // Both a secure lock screen and at least one enrolled fingerprint are needed. For
                // example, a phone with a sensor but only a swipe lock still gets the set-up
                // message.
                if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
                    fingerModeLayout.setTag("Please set atLeast one fingerprint on your phone");
                    fingerModeLayout.setOnClickListener(noFingerprintClick);
                    fingerToggle.setClickable(false);
                    fingerToggle.setEnabled(false);
                } else {
                    fingerModeLayout.setOnClickListener(this);
                    // Restored before the listener is attached, like the other toggles, so it does
                    // not write back.
                    fingerToggle.setChecked(prefs.getBoolean("isFinger", false));
                    fingerToggle.setOnCheckedChangeListener(this);
                }
            }
        } else {
            fingerToggle.setClickable(false);
            fingerToggle.setEnabled(false);
            fingerModeLayout.setTag("Suitable FingerPrint hardware not detected in your phone");
            fingerModeLayout.setOnClickListener(noFingerprintClick);
        }
        emailText = (TextView) findViewById(R.id.textView5);
        emailText.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
        intervalText = (TextView) findViewById(R.id.tvIntervalTime);
        faceDownActionText = (TextView) findViewById(R.id.tvFDAction);
        // The slideshow interval defaults to 2 and is shown as seconds. A saved 60 reads "60 sec"
        // here, though the picker shows "1 min" right after choosing it.
        int interval = prefs.getInt("interval", 2);
        intervalText.setText(interval + " sec");
        // Maps the saved action to its label; any value other than 0 or 1 gets the website label
        // and the saved URL_Name.
        selectedPos = prefs.getInt("selectedPos", 0);
        if (selectedPos == 0) {
            faceDownActionText.setText(getResources().getString(R.string.action_close_app));
        } else if (selectedPos == 1) {
            faceDownActionText.setText(getResources().getString(R.string.action_another_app) + prefs.getString("app_name", ""));
        } else {
            faceDownActionText.setText(getResources().getString(R.string.action_website) + prefs.getString("URL_Name", ""));
        }

        // Looks up the first accelerometer. If the lookup throws, the exception is ignored and
        // hasAccelerometer stays false, so turning on face-down only shows the no-sensor toast.
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> sensors = sensorManager.getSensorList(
                    Sensor.TYPE_ACCELEROMETER);

            if (sensors.size() > 0) {
                hasAccelerometer = true;
                accelerometer = sensors.get(0);
            } else {
                hasAccelerometer = false;
            }
        } catch (Exception e) {
        }
        // Follows the saved preference read above; the toggle keeps faceDownEnabled in step.
        if (faceDownEnabled) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Opens the change-passcode screen with its own enter animation, then shows an
        // interstitial if one is loaded.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), ChangePasscodeActivity.class);
                startActivity(newIntent);
                overridePendingTransition(R.anim.activitychange, 0);
                showInterstitial();
            }
        });
        // Tapping the row flips its toggle, so the row and the button share one path through
        // onCheckedChanged. The night, equal and shake rows do the same.
        faceDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowToggle = faceDownToggle;
                if (!rowToggle.isChecked()) {
                    rowChecked = true;
                } else rowChecked = false;
                rowToggle.setChecked(rowChecked);
            }
        });
        // Opens the app-lock settings with request code 121; onActivityResult acts only on 87, so
        // this result is not handled here.
        appLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appIntent = new Intent(getApplicationContext(), ApplockSettingActivity.class);
                startActivityForResult(appIntent, 121);
                overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
            }
        });
        // Opens the action chooser with the saved selectedPos under "position"; the pick comes
        // back through onRadioChoice.
        faceDownActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                AlertDialogRadio alertDialog = new AlertDialogRadio();
                Bundle args = new Bundle();
                args.putInt("position", selectedPos);
                alertDialog.setArguments(args);
                alertDialog.show(fm, "alert_dialog_radio");
            }
        });

        // Opens uninstall protection, then shows an interstitial if one is ready.
        uninstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), UninstallProtectionActivity.class));
                showInterstitial();
            }
        });
        // The fromReset extra and request code 87 pair with onActivityResult, which refreshes the
        // email label on success.
        recoveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIntent = new Intent(getApplicationContext(), SetEmailActivity.class);
                resetIntent.putExtra("fromReset", true);
                startActivityForResult(resetIntent, 87);
                overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
            }
        });
        nightModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowToggle = nightModeToggle;
                if (!rowToggle.isChecked()) {
                    rowChecked = true;
                } else rowChecked = false;
                rowToggle.setChecked(rowChecked);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Reuses the forgot-password hint layout. Its toggle is hidden, and button1 only closes
        // the dialog.
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(SettingActivity.this, R.style.MyAlertDialogStyle);
                View view = getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
                dialog.setContentView(view);
                view.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
                view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        equalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowToggle = equalToggle;
                if (!rowToggle.isChecked()) {
                    rowChecked = true;
                } else rowChecked = false;
                rowToggle.setChecked(rowChecked);
            }
        });
        shakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowToggle = shakeToggle;
                if (!rowToggle.isChecked()) {
                    rowChecked = true;
                } else rowChecked = false;
                rowToggle.setChecked(rowChecked);
            }
        });
        // Offers seven interval choices. Rows lv1 to lv7 save 1, 2, 4, 8, 20, 40 and 60 seconds in
        // that order, update the label and close the dialog.
        intervalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(SettingActivity.this, R.style.MyAlertDialogStyle);
                LayoutInflater li = (LayoutInflater) SettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = li.inflate(R.layout.slideshowinterval, null);
                LinearLayout lv1 = (LinearLayout) view.findViewById(R.id.lv11);
                LinearLayout lv2 = (LinearLayout) view.findViewById(R.id.lv22);
                LinearLayout lv3 = (LinearLayout) view.findViewById(R.id.lv33);
                LinearLayout lv4 = (LinearLayout) view.findViewById(R.id.lv44);
                LinearLayout lv5 = (LinearLayout) view.findViewById(R.id.lv55);
                LinearLayout lv6 = (LinearLayout) view.findViewById(R.id.lv66);
                LinearLayout lv7 = (LinearLayout) view.findViewById(R.id.lv77);
                dialog.setContentView(view);
                dialog.show();
                // Listeners are attached after show; this is fine because clicks are handled on
                // the same main thread after this handler returns.
                lv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("1 sec");
                        editor.putInt("interval", 1);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                // two seconds
                lv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("2 sec");
                        editor.putInt("interval", 2);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                lv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("4 sec");
                        editor.putInt("interval", 4);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                // 8 seconds
                lv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("8 sec");
                        editor.putInt("interval", 8);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                // 20 seconds
                lv5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("20 sec");
                        editor.putInt("interval", 20);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                // 40 seconds
                lv6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("40 sec");
                        editor.putInt("interval", 40);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                // 1 min
                lv7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores 60 seconds but labels it "1 min"; onCreate shows the same value
                        // as "60 sec".
                        intervalText.setText("1 min");
                        editor.putInt("interval", 60);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
            }
        });

        // Opens this app's store page by package name. If no installed app can handle the view
        // intent, a toast is shown instead of crashing.
        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SettingActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Handles a tap in the app picker: saves the package and its label, sets the action to 1,
     * commits, then closes the dialog.
     */
    class AppPickListener implements AdapterView.OnItemClickListener {

        private final Dialog dialog;

        AppPickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppListAdapter adapter = (AppListAdapter) parent.getAdapter();
            ApplicationInfo selectedApp = (ApplicationInfo) adapter.getItem(position);
            selectedPackage = selectedApp.packageName;
            editor.putString("Package_Name", selectedPackage);
            // The label is stored so onCreate and the line below can show the app's name without
            // looking it up again.
            editor.putString("app_name", selectedApp.loadLabel(getPackageManager()).toString());
            awaitingSelection = true;
            selectedPos = 1;
            editor.putInt("selectedPos", selectedPos);
            editor.commit();
            lastSelection = 1;
            dialog.dismiss();
            // Reads the label back from prefs, which commit has already updated.
            faceDownActionText.setText(getResources().getString(R.string.action_another_app) + prefs.getString("app_name", ""));
        }
    }

    /**
     * Handles OK in the URL dialog. Input that matches Patterns.WEB_URL is saved as action 2;
     * anything else shows a toast and leaves the dialog open.
     */
    class OkClickListener implements View.OnClickListener {

        private final EditText input;
        private final DialogInterface dialog;

        OkClickListener(EditText input, DialogInterface dialog) {
            this.input = input;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            String enteredUrl = input.getEditableText().toString();
            if (Patterns.WEB_URL.matcher(enteredUrl).matches()) {
                if (!enteredUrl.startsWith("https://") && !enteredUrl.startsWith("http://")) {
                    enteredUrl = "http://" + enteredUrl;
                    SettingActivity.this.enteredUrl = enteredUrl;
                }
                dialog.dismiss();
                selectedPos = 2;
                editor.putString("URL_Name", enteredUrl);
                editor.putInt("selectedPos", selectedPos);
                editor.commit();
                faceDownActionText.setText(getResources().getString(R.string.action_website) + enteredUrl);
            } else {
                Toast.makeText(getApplicationContext(), "INVALID URL", Toast.LENGTH_SHORT).show();
                awaitingSelection = false;
                pendingChoice = 2;
            }
            lastSelection = 2;
        }
    }

    /**
     * Closes the URL dialog and clears awaitingSelection; the saved action and URL stay as they
     * were.
     */
    class CancelClickListener implements View.OnClickListener {
        private final AlertDialog dialog;

        CancelClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            awaitingSelection = false;
        }
    }

    /**
     * Buttons can only be fetched once the dialog is shown (getButton returns null before that),
     * so the real listeners are attached here.
     */
    class UrlDialogShowListener implements DialogInterface.OnShowListener {

        private final AlertDialog dialog;
        private final EditText input;

        UrlDialogShowListener(AlertDialog dialog, EditText input) {
            this.dialog = dialog;
            this.input = input;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OkClickListener(input, dialogInterface));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(dialog));

        }
    }

    /**
     * Sets the exit animation that plays as this screen is left.
     */
    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    /**
     * Registers the accelerometer again whenever the screen comes back with face-down on, to match
     * the unregister in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (faceDownEnabled) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Stops face-down sensing while the screen is hidden. It then replaces any pending lock check
     * with a new one that runs one second later.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Only unregisters while face-down is on, matching the registrations in onCreate,
        // onResume and the toggle.
        if (faceDownEnabled) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (telephonyManager != null) {
            if (screenLockTimer != null) {
                // Cancels the previous timer first, so at most one lock check is pending at a
                // time.
                screenLockTimer.cancel();
            }
            screenLockTimer = new Timer();
            screenLockTimer.schedule(new ScreenLockTask(), 1000);
        }
    }

    /**
     * Cancels the pending check so it does not run after this activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (screenLockTimer != null) {
            screenLockTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer's background thread. The two checks are independent, so both may run. Any
     * exception, including from the LockerUtils calls, is printed and the task ends.
     */
    class ScreenLockTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Closes this screen and MainActivity when a call is active or another app's
                // package is in the foreground.
                if (LockerUtils.isInCall(telephonyManager)
                        || !LockerUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.instance.finish();
                    finish();
                }
                // With the screen off, the calculator screen is started before both activities are
                // closed.
                if (!LockerUtils.isScreenOn(powerManager)) {
                    startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                    MainActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the saved face-down action when the device is turned over while face-down is on.
     */
    class AccelerometerListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Index 2 is the z axis in m/s². Lying face up reads about +9.8; face down reads about
            // -9.8.
            float z_val = event.values[2];
            // fires only while the device lies face down
            if ((z_val <= 9.0f || z_val >= 10.0f) && z_val > -10.0f && z_val < -9.0f) {
                // Only the first reading in the window acts; later readings are ignored because
                // the flag stays set.
                if (!sensorTriggered) {
                    sensorTriggered = true;
                    // Starts the package saved by the app picker, passing LockerUtils the stored
                    // Package_Name.
                    if (selectedPos == 1) {
                        LockerUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }
                    // Opens the URL saved by OkClickListener in whatever app handles ACTION_VIEW.
                    if (selectedPos == 2) {
                        launchUrl = prefs.getString("URL_Name", null);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl)));
                        awaitingSelection = true;
                        selectedPos = 2;
                    }
                    // Action 0 sends the user to the home screen.
                    if (selectedPos == 0) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
