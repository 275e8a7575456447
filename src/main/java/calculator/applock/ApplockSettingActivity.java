/*
 * Builds the app lock settings screen: onCreate restores each toggle and label from the default
 * SharedPreferences, and every later change goes back through one shared editor with an immediate
 * commit. Lock type setup, pattern reset and password change run as child activities, and
 * onActivityResult routes their results by request code (987 passcode, 654 pattern, 234 touch
 * lock, 998 pattern check, 121 password after an ad). Freezing sets a wake-up alarm and broadcasts
 * a stop to the lock service, and unfreezing cancels that alarm. An accelerometer listener can
 * react to the phone lying face down. onStop starts a half-second timer that closes this and
 * related screens once the user has left the app or the screen is off.
 */
package calculator.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import teltaza.timerlock.secretphotovideolocker.AppIntruderActivity;
import teltaza.timerlock.secretphotovideolocker.Calculator_Activity;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.MainActivity;
import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.SettingActivity;
import teltaza.timerlock.secretphotovideolocker.ui.LauncherActivity;

import com.calculatorvault.Service.AlarmReciever;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import ads.AdBannerLoader;

/**
 * Settings screen for the app lock. Most choices are written to the default SharedPreferences
 * through the shared editor, and the lock services are told to re-read them with
 * LockerUtils.ACTION_STOP_SERVICE or LockerUtils.ACTION_REFRESH_LOCKS broadcasts.
 */
public class ApplockSettingActivity extends Activity {


    /**
     * Static handle to the live screen, set in onCreate. onActivityResult uses it as the Toast
     * context and the onStop timer passes it to LockerUtils.getForegroundPackage.
     */
    public static ApplockSettingActivity instance;
    Sensor sensor;
    SensorManager sensorManager;
    /**
     * Set only in FaceDetector.onSensorChanged and never cleared in this class, so the face-down
     * action runs at most once per activity instance.
     */
    boolean sensorTriggered;

    /**
     * True while the user has been sent to the system accessibility settings. onStart clears it,
     * and the onStop timer checks it so that leaving for that settings page does not close these
     * screens.
     */
    boolean fromAccessibilitySettings;
    ToggleButton uninstallToggle;
    /**
     * Face-down action read from "selectedPos" when "faceDown" is on: 0 opens the home screen, 1
     * launches the package stored in "Package_Name", 2 opens the URL stored in "URL_Name".
     */
    public int selectedPos;
    SharedPreferences defaultPrefs;
    Dialog colorDialog;
    ToggleButton instaLockToggle;
    /**
     * Single editor over defaultPrefs, created once in onCreate and shared by the listeners. Each
     * commit writes every put made through it since the last commit.
     */
    SharedPreferences.Editor editor;
    /**
     * Reassigned to the default preferences inside the color picker and the touch lock result, so
     * it reads the same store as defaultPrefs.
     */
    SharedPreferences prefs;
    TextView immediatelyText;
    View passcodeSection;
    ToggleButton soundToggle;
    ToggleButton vibrationToggle;
    ToggleButton stealthToggle;
    TextView lockTypeText;
    TextView newFakeCoverText;
    TextView newIntruderText;
    FrameLayout accessibilityLayout;
    TextView freezeTimeText;
    FrameLayout intruderLayout;
    FrameLayout fakeCoverLayout;
    FrameLayout backgroundLayout;
    FrameLayout uninstallProtectionLayout;
    String url;
    View patternSection;
    FrameLayout lockNewLayout;
    TextView accessibilityStatus;
    FrameLayout changePasswordLayout;
    /**
     * Read in onCreate and refreshed in each onStart. It decides whether unfreezing starts the
     * polling service and whether onDestroy broadcasts a stop.
     */
    boolean accessibilityEnabled;
    TelephonyManager telephonyManager;
    /**
     * Created in each onStop and cancelled before a new one is made and again in onDestroy, so at
     * most one pending check exists at a time.
     */
    Timer lockCheckTimer;
    PowerManager powerManager;
    ColorCircleAdapter colorAdapter;
    /**
     * Grid entries for the lock background picker. The tapped position indexes this array and the
     * int found there is stored as is under "clr".
     */
    int[] backgroundColors={ -14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992,
            -8825528, -16611119, -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454,
            -11922292, -6381922, -8825528, -2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190,
            -16725933, -16540699, -720809, -769226, -16742021, -2818048, -16752540, -14606047, -16728155};
    View nightModeView;
    private ProgressDialog progressDialog;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private InterstitialAd fbInterstitial;
    /**
     * Screen to open once the Facebook interstitial is dismissed or fails. It must be set before
     * loadFacebookInterstitial, because both callbacks start it with request code 121.
     */
    private Intent afterAdIntent;
    /**
     * Created with the activity. It is registered in onCreate (only when "faceDown" is on) and in
     * onResume, and unregistered in onStop.
     */
    private SensorEventListener sensorListener = new FaceDetector();

    /**
     * Only builds the AdMob interstitial and its listener; it requests nothing. onCreate calls
     * reloadAdMobInterstitial right after to start the first load. The unit id comes from
     * LauncherActivity.adConfig, which must already be filled.
     */
    private void loadAdMobInterstitial(Context context) {

        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void a() {
                // Requests a fresh ad from this callback, so the next showAdMobInterstitial call
                // has one to show.
                reloadAdMobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void e() {
            }

            @Override
            public void d() {
            }
        });
    }

    /**
     * Requests an ad only when the interstitial exists and its b() check returns false. Otherwise
     * the call does nothing, so it is safe to repeat.
     */
    private void reloadAdMobInterstitial() {

        if (adMobInterstitial != null && !adMobInterstitial.b()) {
            com.google.android.gms.ads.AdRequest adIntertisialRequest = new com.google.android.gms.ads.AdRequest.Builder().a();
            adMobInterstitial.loadAd(adIntertisialRequest);
        }
    }

    /**
     * Makes a new Facebook interstitial on every call and loads it. The caller has already shown
     * progressDialog. onAdLoaded hides the dialog and shows the ad, and onInterstitialDismissed
     * and onError both hide it and open afterAdIntent. The password screen therefore opens whether
     * or not an ad appears.
     */
    private void loadFacebookInterstitial() { /*FB interstitial ad loading*/
        fbInterstitial = new InterstitialAd(this, LauncherActivity.adConfig.getFbInter());
        // Set listeners for the Interstitial Ad
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("hello", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // progressDialog is created in onCreate before any click can reach here, and the
                // isShowing check keeps a second dismiss from running.
                if (progressDialog.isShowing()) {

                    progressDialog.dismiss();
                }
                // Request code 121 sends the password screen's result to onActivityResult, which
                // only reports a result other than RESULT_OK.
                startActivityForResult(afterAdIntent, 121);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("hello", "Interstitial ad failed to load: " + adError.getErrorMessage());
                if (progressDialog.isShowing()) {

                    progressDialog.dismiss();
                }
                // On a load failure the user still goes on to the password screen, so the ad never
                // blocks the change.
                startActivityForResult(afterAdIntent, 121);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("hello", "Interstitial ad is loaded and ready to be displayed!");

                if (progressDialog.isShowing()) {

                    progressDialog.dismiss();
                }
                // Show the ad
                fbInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("hello", "Interstitial ad impression logged!");
            }
        });
        fbInterstitial.loadAd();
    }

    /**
     * Shows the AdMob interstitial only when it exists and its b() check returns true. Otherwise
     * nothing appears and the caller goes on without waiting.
     */
    private void showAdMobInterstitial() {  //ad-mob interstitial show response

        if (adMobInterstitial != null && adMobInterstitial.b()) {
            adMobInterstitial.c();
        }
    }



    /**
     * Reuses the exit_dialog layout as a yes/no prompt. The exit button goes to
     * DialogAccessibilityListener, which opens the system accessibility settings, and the cancel
     * button only closes the prompt.
     */
    private void showAccessibilityDialog() {
        final Dialog accessibilityDialog=new Dialog(this,R.style.MyAlertDialogStyle);
        LayoutInflater inflater1 = getLayoutInflater();
        View view1 = inflater1.inflate(R.layout.exit_dialog, null);
        accessibilityDialog.setContentView(view1);
        TextView dialogText=(TextView) view1.findViewById(R.id.tv_dialogText);
        // Text size goes through LockerUtils.scaledSize with the application context rather than
        // being fixed at 10.
        dialogText.setTextSize(LockerUtils.scaledSize(10f, this.getApplicationContext()));
        dialogText.setText("Disable accessibily service for app lock?");
        View exitBtn=view1.findViewById(R.id.rlExit);
        View cancelBtn=view1.findViewById(R.id.rlCancel);
        exitBtn.setOnClickListener(new DialogAccessibilityListener(accessibilityDialog));
        cancelBtn.setOnClickListener(new DialogCancelListener(accessibilityDialog));
        accessibilityDialog.show();

    }

    /**
     * osTime is an absolute wall-clock time in milliseconds, so callers pass
     * System.currentTimeMillis() plus the freeze length. The alarm is an RTC_WAKEUP broadcast to
     * AlarmReciever.
     */
    public void scheduleFreeze(long osTime) {
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmReciever.class);
        // Request code 1 and the same AlarmReciever intent make this the same PendingIntent that
        // the "enable now" option rebuilds and cancels. FLAG_UPDATE_CURRENT means a new freeze
        // replaces the earlier one instead of adding a second alarm.
        PendingIntent intent=PendingIntent.getBroadcast(getApplicationContext(),1,alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP,osTime,intent);
        // "hh:mm aa" gives a 12-hour clock with an AM/PM marker. For example, a freeze ending at
        // 14:30 is shown and saved as "02:30 PM".
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat=new SimpleDateFormat("hh:mm aa");
        String localTime=simpleDateFormat.format(new Date(osTime));
        freezeTimeText.setText("Disabled until "+localTime);
        // Only the formatted time is stored, not the millisecond value. onCreate shows this string
        // again when "isFrozen" is true.
        editor.putString("frozenTime", localTime);
        editor.commit();
    }

    /**
     * Reads the committed flag on every call, so it sees changes made by onActivityResult earlier
     * in the same session.
     */
    public boolean isPatternEnabled()
    {
        return defaultPrefs.getBoolean("isPattern", false);
    }

    /**
     * The passcode flag is stored under the key "isPattern22"; it is separate from the pattern
     * flag "isPattern".
     */
    public boolean isPasscodeEnabled()
    {
        return defaultPrefs.getBoolean("isPattern22", false);
    }

    public boolean isTouchLockEnabled()
    {
        return defaultPrefs.getBoolean("is_touch", false);
    }

    /**
     * Opens a full-screen translucent dialog with a colour grid. Tapping a cell saves that colour
     * and closes the dialog. Tapping the surrounding R.id.rl layout closes it without saving.
     */
    protected void showBackgroundColorDialog() {
        colorDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_colorbox, null);
        colorDialog.setContentView(view);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl);
        GridView grid = view.findViewById(R.id.grid);
        colorAdapter =new ColorCircleAdapter(this,backgroundColors);
        grid.setAdapter(colorAdapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                // The shared static index changes first; notifyDataSetChanged then refreshes the
                // grid cells.
                LockerUtils.selectedColorIndex = position;
                colorAdapter.notifyDataSetChanged();

                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // "clr" holds the chosen colour int, and "clr1" set to true records that a custom
                // colour has been chosen.
                editor.putInt("clr", backgroundColors[position]);
                editor.putBoolean("clr1", true);
                editor.commit();

                Toast.makeText(getApplicationContext(), "Lock Background set", Toast.LENGTH_SHORT).show();

                colorDialog.dismiss();


            }
        });

        colorDialog.show();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorDialog.dismiss();
            }
        });
    }

    public void startPasscodeSetup()
    {
        // Request code 987 is handled in onActivityResult, which sets the passcode flag only when
        // the result is RESULT_OK.
        startActivityForResult(new Intent(getApplicationContext(), SetAppPwdActivity.class), 987);
    }

    public void startPatternSetup()
    {
        // ACTION_CREATE_PATTERN asks LockPatternActivity to record a new pattern. Its result comes
        // back under 654, both from the lock type dialog and after a successful pattern check
        // (998).
        Intent intent=new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
        startActivityForResult(intent, 654);
    }

    /**
     * The three lock flags "isPattern", "isPattern22" and
     * "is_touch" are kept mutually exclusive: each success sets one of them and clears the other
     * two.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 121 is the password screen opened after the interstitial. Only a result other than
        // RESULT_OK is reported here, and nothing is written for it.
        if((requestCode == 121)&&(resultCode!=RESULT_OK)){
            Toast.makeText(instance, "Password did not changed ", Toast.LENGTH_LONG).show();
        }
        if(requestCode==987)
        {
            if(resultCode==RESULT_OK)
            {
                Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_LONG).show();
                editor.putBoolean("isPattern", false);
                editor.putBoolean("isPattern22", true);
                editor.putBoolean("is_touch", false);
                editor.commit();
                lockTypeText.setText("Passcode");
                // Switches the visible section at once, so the screen matches the new lock type
                // without a restart.
                patternSection.setVisibility(View.GONE);
                passcodeSection.setVisibility(View.VISIBLE);
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode==654)
        {
            if(resultCode==RESULT_OK)
            {
                editor.putBoolean("isPattern", true);
                editor.putBoolean("isPattern22", false);
                editor.putBoolean("is_touch", false);
                editor.commit();
                lockTypeText.setText("Pattern");
                patternSection.setVisibility(View.VISIBLE);
                passcodeSection.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Pattern has been set",Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode==234)
        {
            if(resultCode==RESULT_OK) {

                // This local editor hides the shared field, but it writes to the same default
                // preferences.
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_touch", true);
                editor.putBoolean("isPattern", false);
                editor.putBoolean("isPattern22", false);
                editor.commit();
                lockTypeText.setText("Touchlock");
                patternSection.setVisibility(View.GONE);
                // Touch lock uses the same visible section as the passcode; only pattern mode
                // shows the pattern section.
                passcodeSection.setVisibility(View.VISIBLE);
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode==resetRequestCode)
        {
            if(resultCode==RESULT_OK)
            {
                startPatternSetup();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);
        // Starts Firebase Analytics for this context. The returned instance is not kept.
        FirebaseAnalytics.getInstance(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ads Loading Please Wait....");
        // The order matters: loadAdMobInterstitial only builds the ad object, and
        // reloadAdMobInterstitial then requests the first ad for it.
        loadAdMobInterstitial(this);
        reloadAdMobInterstitial();

        FrameLayout adMobView=(FrameLayout) findViewById(R.id.adMobView);
        AdBannerLoader.loadBanner(this, adMobView);

        // Keeps the screen on and hides the status bar while the settings screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        nightModeView = findViewById(R.id.viewNightMode);
        // LockerUtils.applyVisibility decides whether the night mode overlay view is shown.
        LockerUtils.applyVisibility(nightModeView);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Set before any listener can fire, because onActivityResult and the onStop timer use it.
        instance = this;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The editor is created once here and reused everywhere, so every later commit goes to
        // defaultPrefs.
        editor = defaultPrefs.edit();
        lockTypeText = (TextView) findViewById(R.id.textView6);
        TextView fakeCoverLabel=(TextView) findViewById(R.id.tvfakecover);
        TextView fakeLabel=(TextView) findViewById(R.id.tvfake);
        TextView intruderLabel=(TextView) findViewById(R.id.tvIntruder);
        TextView unlockPreventLabel=(TextView) findViewById(R.id.tvUnlockPrevent);
        TextView requireLabel=(TextView) findViewById(R.id.tvRequire);
        TextView freezeLabel=(TextView) findViewById(R.id.tvFreeze);
        TextView relockLabel=(TextView) findViewById(R.id.tvRelock);
        TextView lockNewLabel=(TextView) findViewById(R.id.tvLockNew);
        TextView lockNew1Label=(TextView) findViewById(R.id.tvLockNew1);
        TextView accessLabel=(TextView) findViewById(R.id.tvAccess);
        TextView patternLabel=(TextView) findViewById(R.id.tpattren);
        TextView passcodeLabel =(TextView) findViewById(R.id.passcode);
        TextView label41=(TextView) findViewById(R.id.textView41);
        TextView labelV=(TextView) findViewById(R.id.textV);


        // The three checks run in order, and each true flag overwrites the label. If stored flags
        // ever disagree, the last true one wins: with "isPattern" and "is_touch" both true the
        // label reads "Touchlock". With all three false the label keeps its layout text.
        boolean isPattern = defaultPrefs.getBoolean("isPattern", false);
        if(isPattern)
        {
            lockTypeText.setText("Pattern");
        }
        if(defaultPrefs.getBoolean("isPattern22", false))
        {
            lockTypeText.setText("Passcode");
        }
        if(defaultPrefs.getBoolean("is_touch", false))
        {
            lockTypeText.setText("Touchlock");
        }

        changePasswordLayout=(FrameLayout) findViewById(R.id.rl_changePassword);
        View lockTypeLayout=findViewById(R.id.rl_LockType);
        backgroundLayout =(FrameLayout)findViewById(R.id.rlbackground);
        patternSection=findViewById(R.id.llPattern);
        passcodeSection=findViewById(R.id.llPasscode);
        // Visibility depends only on "isPattern": the pattern section shows for a pattern lock,
        // and the passcode section shows for every other case, including when no lock type is
        // stored.
        patternSection.setVisibility(isPattern?View.VISIBLE:View.GONE);
        passcodeSection.setVisibility(isPattern?View.GONE:View.VISIBLE);
        View changePatternLayout=findViewById(R.id.rl_changePattern);
        View lockThemesLayout=findViewById(R.id.rl_lock_themes);
        accessibilityEnabled = LockerUtils.isAccessibilityEnabled(getApplicationContext());
        intruderLayout=(FrameLayout) findViewById(R.id.rl_intruder);
        fakeCoverLayout=(FrameLayout) findViewById(R.id.rl_fakecover);
        accessibilityLayout=(FrameLayout) findViewById(R.id.rlAccess);
        lockNewLayout=(FrameLayout) findViewById(R.id.rlLockNew);
        freezeTimeText=(TextView) findViewById(R.id.tvFreezeTime);
        immediatelyText=(TextView) findViewById(R.id.tvImmediately);
        accessibilityStatus=(TextView) findViewById(R.id.tvAccessibility);
        FrameLayout helpLayout =(FrameLayout) findViewById(R.id.rlHint);
        // Opens the hint layout in a dialog. Tapping its R.id.li container closes it.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog help_intruder = new Dialog(ApplockSettingActivity.this,R.style.MyAlertDialogStyle);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.hint, null);

                LinearLayout li = view1.findViewById(R.id.li);

                help_intruder.setContentView(view1);
                help_intruder.show();


                li.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        help_intruder.dismiss();
                    }
                });
            }
        });

        accessibilityStatus.setText(accessibilityEnabled?"Enabled":"Turn on Accessibility Service");
        newFakeCoverText =(TextView) findViewById(R.id.tvNewFakeCover);
        newIntruderText =(TextView) findViewById(R.id.tvNewIntruder);
        // The "new" badges default to visible. The fake cover and intruder rows store false the
        // first time they are opened, so each badge shows until its row has been visited once.
        newFakeCoverText.setVisibility(defaultPrefs.getBoolean("tvNewFakeCover", true)?View.VISIBLE:View.GONE);
        newIntruderText.setVisibility(defaultPrefs.getBoolean("tvNewIntruder", true)?View.VISIBLE:View.GONE);

        if(defaultPrefs.getBoolean("isFrozen", false))
        {
            // Shows the stored display string from scheduleFreeze. If "frozenTime" was never
            // written, it falls back to an empty string.
            freezeTimeText.setText("Disabled until "+defaultPrefs.getString("frozenTime",""));
        }
        // "immediately" defaults to true, so a fresh install shows "Immediately" until the relock
        // dialog stores false.
        String text = defaultPrefs.getBoolean("immediately", true) ? "Immediately" : "After screen turns off";
        TextView textView = (TextView) findViewById(R.id.setting);
        textView.setTypeface(LockerUtils.fontTypeface);
        TextView textV = (TextView) findViewById(R.id.tvapp);
        immediatelyText.setText(text);

        soundToggle = (ToggleButton) findViewById(R.id.sound_btn);
        vibrationToggle = (ToggleButton) findViewById(R.id.vib_btn);
        stealthToggle = (ToggleButton)findViewById(R.id.stealth_btn);

        // The saved states are applied before the listeners are attached, so restoring them does
        // not commit anything again.
        stealthToggle.setChecked(defaultPrefs.getBoolean("stealthMode", false));
        soundToggle.setChecked(defaultPrefs.getBoolean("sound_flag_app", true));
        vibrationToggle.setChecked(defaultPrefs.getBoolean("vib_flag_app", false));

        soundToggle.setOnCheckedChangeListener(new SoundCheckListener());
        vibrationToggle.setOnCheckedChangeListener(new VibrationCheckListener());
        stealthToggle.setOnCheckedChangeListener(new StealthCheckListener());

        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        findViewById(R.id.rl_stealth).setOnClickListener(new StealthRowClickListener());
        findViewById(R.id.rlSound).setOnClickListener(new SoundRowClickListener());
        findViewById(R.id.rlVib).setOnClickListener(new VibrationRowClickListener());

        uninstallToggle =(ToggleButton) findViewById(R.id.uninstall_btn);
        // Same order as above: the stored state is restored before the change listener is attached
        // below.
        uninstallToggle.setChecked(defaultPrefs.getBoolean("uninstallProtection",false));

        instaLockToggle =(ToggleButton) findViewById(R.id.lock_new_btn);
        instaLockToggle.setChecked(defaultPrefs.getBoolean("instaLock",false));
        instaLockToggle.setOnCheckedChangeListener(new InstaLockListener());

        // Saves the flag, then locks or unlocks the system package installer in AppLockStore. It
        // also updates whichever running service list exists in memory, MyAppLockService first and
        // WindowChangeDetectingService second, so the change works without a restart.
        uninstallToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                editor.putBoolean("uninstallProtection",isChecked);
                editor.commit();

                AppLockStore appLockStore=new AppLockStore(getApplicationContext());
                String packageName;

                // The installer package depends on the platform level: API 23 (M) and later use
                // the Google package installer name, and older releases use the AOSP one.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    packageName="com.google.android.packageinstaller";
                }
                else
                {
                    packageName = "com.android.packageinstaller";
                }

                // AppLockStore takes 1 to lock the package and 0 to unlock it.
                appLockStore.setLockState(packageName, isChecked ? 1 : 0);

                ArrayList<String> lockedPackages = MyAppLockService.lockedPackages;
                if(isChecked)
                {
                    if(lockedPackages==null)
                    {
                        // If neither service has a list loaded, the listener returns early. The
                        // saved flag and AppLockStore still hold the change for when a list is
                        // loaded later.
                        if(WindowChangeDetectingService.lockedPackages==null) {
                            return;
                        }
                        lockedPackages = WindowChangeDetectingService.lockedPackages;

                    }
                    lockedPackages.add(packageName);
                }
                else
                {
                    if(lockedPackages==null)
                    {
                        if(WindowChangeDetectingService.lockedPackages==null) {
                            return;
                        }
                        lockedPackages = WindowChangeDetectingService.lockedPackages;

                    }
                    lockedPackages.remove(packageName);
                }

            }});


        // Freeze dialog: lv1 turns the lock back on at once, and lv2 to lv6 pause it for 1, 3, 6,
        // 9 or 12 hours.
        findViewById(R.id.rlFreeze).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                final Dialog alertDialog=new Dialog(ApplockSettingActivity.this,R.style.MyAlertDialogStyle);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.freeze, null);

                LinearLayout lv1=(LinearLayout) view1.findViewById(R.id.lv1);
                LinearLayout lv2=(LinearLayout) view1.findViewById(R.id.lv2);
                LinearLayout lv3=(LinearLayout) view1.findViewById(R.id.lv3);
                LinearLayout lv4=(LinearLayout) view1.findViewById(R.id.lv4);
                LinearLayout lv5=(LinearLayout) view1.findViewById(R.id.lv5);
                LinearLayout lv6=(LinearLayout) view1.findViewById(R.id.lv6);

                alertDialog.setContentView(view1);
                alertDialog.show();

                lv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds a PendingIntent equal to the one scheduleFreeze registered
                        // (same context, request code 1 and receiver), so the cancels below find
                        // the pending alarm.
                        PendingIntent intent = PendingIntent
                                .getBroadcast(
                                        getApplicationContext(),
                                        1,
                                        new Intent(
                                                getApplicationContext(),
                                                AlarmReciever.class),
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        // Cancels the PendingIntent itself and then removes it from AlarmManager,
                        // so no freeze-end broadcast arrives later.
                        intent.cancel();

                        AlarmManager alarmManager=(AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
                        alarmManager.cancel(intent);
                        freezeTimeText.setText("App Lock Enabled");
                        // "startApplock" true with "isFrozen" false marks the lock as running
                        // again, and onCreate then stops showing a freeze time.
                        editor.putBoolean("startApplock", true);
                        editor.putBoolean("isFrozen", false);
                        editor.commit();

                        // With accessibility off, the lock depends on MyAppLockService, so it is
                        // started here and told to reload its locked apps with
                        // ACTION_REFRESH_LOCKS.
                        if(!accessibilityEnabled)
                        {
                            startService(new Intent(getApplicationContext(),MyAppLockService.class));
                            Intent intent1=new Intent(LockerUtils.ACTION_REFRESH_LOCKS);
                            sendBroadcast(intent1);
                        }

                        alertDialog.dismiss();

                    }
                });

                lv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // 3600000 ms = 60 × 60 × 1000, one hour from now. For example, 10:15 AM
                        // gives an alarm and label of "11:15 AM".
                        scheduleFreeze(System.currentTimeMillis() + 3600000);
                        // These flags are written after scheduleFreeze's own commit, so this
                        // second commit finishes the frozen state before the stop broadcast goes
                        // out.
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();

                        // scheduleFreeze has already committed "frozenTime". This broadcast (the
                        // polling service's stop action) stops the lock until the alarm.
                        Intent intent=new Intent(LockerUtils.ACTION_STOP_SERVICE);
                        sendBroadcast(intent);
                        alertDialog.dismiss();

                    }
                });
                lv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 10800000 ms is three hours; the rest of the steps match the one-hour
                        // option.
                        scheduleFreeze(System.currentTimeMillis() + 10800000);
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();

                        Intent intent=new Intent(LockerUtils.ACTION_STOP_SERVICE);
                        sendBroadcast(intent);
                        alertDialog.dismiss();
                    }
                });
                lv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 21600000 ms is six hours.
                        scheduleFreeze(System.currentTimeMillis() + 21600000);
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();

                        Intent intent=new Intent(LockerUtils.ACTION_STOP_SERVICE);
                        sendBroadcast(intent);
                        alertDialog.dismiss();

                    }
                });

                lv5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 32400000 ms is nine hours.
                        scheduleFreeze(System.currentTimeMillis() + 32400000);
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();

                        Intent intent=new Intent(LockerUtils.ACTION_STOP_SERVICE);
                        sendBroadcast(intent);
                        alertDialog.dismiss();

                    }

                });
                lv6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 43200000 ms is twelve hours, the longest freeze offered.
                        scheduleFreeze(System.currentTimeMillis() + 43200000);
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();

                        Intent intent=new Intent(LockerUtils.ACTION_STOP_SERVICE);
                        sendBroadcast(intent);
                        alertDialog.dismiss();
                    }
                });
            }
        });

        // Relock dialog: tvimm stores "immediately" as true, tvturn stores false ("After screen
        // turns off"), and the label changes to match.
        findViewById(R.id.rlRelock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog alertDialog=new Dialog(ApplockSettingActivity.this,R.style.MyAlertDialogStyle);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.relock, null);

                LinearLayout tvimm=(LinearLayout) view1.findViewById(R.id.tvimm);
                LinearLayout tvturn=(LinearLayout) view1.findViewById(R.id.tvturn);

                alertDialog.setContentView(view1);
                alertDialog.show();
                tvimm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        editor.putBoolean("immediately", true);
                        editor.commit();
                        immediatelyText.setText("Immediately");

                        alertDialog.dismiss();
                    }
                });
                tvturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putBoolean("immediately", false);
                        editor.commit();
                        immediatelyText.setText("After screen turns off");

                        alertDialog.dismiss();
                    }
                });
            }
        });
        uninstallProtectionLayout=(FrameLayout) findViewById(R.id.rlUninstallProtection);
        // The accelerometer listener is registered only when "faceDown" is on. selectedPos is read
        // here and nowhere else, so a change to it takes effect the next time the screen is
        // created.
        try{
            if(defaultPrefs.getBoolean("faceDown",false))
            {
                selectedPos=defaultPrefs.getInt("selectedPos",0);
                sensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);

                // get(0) throws when the device lists no accelerometer. The empty catch then
                // leaves the face-down action inactive instead of crashing.
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

            }
        }catch (Exception ignore){}
        // Lock type dialog: each option starts its setup only when that type is not already the
        // stored one. Otherwise it shows a toast, and the dialog closes in either case.
        lockTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog alertDialog=new Dialog(ApplockSettingActivity.this,R.style.MyAlertDialogStyle);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater.inflate(R.layout.lock_type, null);

                LinearLayout passcode=(LinearLayout) view1.findViewById(R.id.tvpasscode);
                LinearLayout pattern=(LinearLayout) view1.findViewById(R.id.tvpattern);
                LinearLayout touchlock=(LinearLayout) view1.findViewById(R.id.tvtouch);

                alertDialog.setContentView(view1);
                alertDialog.show();
                passcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!isPasscodeEnabled())
                        {
                            startPasscodeSetup();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Passcode Already set", Toast.LENGTH_SHORT).show();
                        }
                        alertDialog.dismiss();

                    }
                });
                touchlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!isTouchLockEnabled())
                        {
                            Intent intent=new Intent(getApplicationContext(), TouchActivity.class);
                            // The shared touchLockRequested flag is cleared before TouchActivity
                            // starts. Its result arrives under request code 234.
                            LockerUtils.touchLockRequested=false;
                            startActivityForResult(intent, 234);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Touchlock Already set", Toast.LENGTH_SHORT).show();
                        }
                        alertDialog.dismiss();

                    }
                });
                pattern.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!isPatternEnabled())
                        {
                            startPatternSetup();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Pattern lock Already set", Toast.LENGTH_SHORT).show();
                        }
                        alertDialog.dismiss();
                    }
                });

            }
        });



        // Opens the fake cover screen, and on the first visit hides and stores away the "new"
        // badge.
        fakeCoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), CoverActivity.class));
                if(newFakeCoverText.getVisibility()==View.VISIBLE)
                {
                    newFakeCoverText.setVisibility(View.GONE);
                    editor.putBoolean("tvNewFakeCover", false);
                    editor.commit();
                }
            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBackgroundColorDialog();
            }
        });

        // Same pattern as the fake cover row: open the intruder screen and clear its "new" badge
        // once.
        intruderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
                if(newIntruderText.getVisibility()==View.VISIBLE)
                {
                    newIntruderText.setVisibility(View.GONE);
                    editor.putBoolean("tvNewIntruder", false);
                    editor.commit();
                }
            }
        });


        uninstallProtectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the toggle, which fires its change listener, so tapping the row saves the
                // setting exactly as tapping the switch does.
                uninstallToggle.setChecked(!uninstallToggle.isChecked());
            }
        });
        lockNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instaLockToggle.setChecked(!instaLockToggle.isChecked());
            }
        });
        accessibilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When accessibility is on, the user is asked before being sent to the settings to
                // turn it off. When it is off, they go straight there, and
                // fromAccessibilitySettings keeps the onStop timer from closing these screens
                // meanwhile.
                if(accessibilityEnabled)
                {
                    showAccessibilityDialog();
                }
                else
                {
                    fromAccessibilitySettings=true;
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    Toast.makeText(getApplicationContext(), "Tap on Calculaltor", Toast.LENGTH_LONG).show();
                }

            }
        });

        changePatternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VERIFY_PATTERN with "fromReset" asks the user to confirm the current
                // pattern before a new one can be set. "isStealthMode" is passed as false.
                Intent intent=new Intent(LockPatternActivity.ACTION_VERIFY_PATTERN, null, getApplicationContext(), LockPatternActivity.class);
                intent.putExtra("isStealthMode", false);
                intent.putExtra("fromReset", true);
                startActivityForResult(intent, resetRequestCode);
            }
        });

        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // The progress dialog covers the wait while the ad loads. The listener in
                // loadFacebookInterstitial dismisses it and opens afterAdIntent.
                progressDialog.show();
                afterAdIntent = new Intent(getApplicationContext(), SetAppPwdActivity.class);
                // "isFromReset" is passed to SetAppPwdActivity as true for the change-password
                // path.
                afterAdIntent.putExtra("isFromReset",true);
                loadFacebookInterstitial();


            }
        });
        lockThemesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The themes screen starts first, and then an AdMob interstitial is shown if one
                // is ready; if none is ready, nothing else happens.
                startActivity(new Intent(getApplicationContext(), BackGroundsActivity.class));
                showAdMobInterstitial();
            }
        });
    }

    /**
     * Request code for the pattern check started from the change-pattern row. As an instance field
     * initialiser it holds 998 before onCreate runs.
     */
    private int resetRequestCode=998;


    @Override
    protected void onDestroy() {
        // With accessibility on, the stop broadcast is sent again when the screen closes.
        // Cancelling the timer keeps a pending check from calling finish on a destroyed activity.
        if(accessibilityEnabled)
        {
            Intent intent=new Intent(LockerUtils.ACTION_STOP_SERVICE);
            sendBroadcast(intent);
        }
        if(lockCheckTimer!=null) {
            lockCheckTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Replaces the default closing animation with R.anim.exit whenever the screen pauses.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // sensorManager is set only when "faceDown" is on, so this check skips re-registering
            // on devices or settings without the feature.
            if(sensorManager!=null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }catch(Exception  ignore){}
    }

    @Override
    protected void onStart() {
        // Re-reads the accessibility state on every start, because the user may have changed it in
        // system settings. The result is also stored under "isAccess".
        accessibilityEnabled = LockerUtils.isAccessibilityEnabled(getApplicationContext());
        accessibilityStatus.setText(accessibilityEnabled?"Enabled":"Turn on Accessibility Service");
        editor.putBoolean("isAccess", accessibilityEnabled);
        editor.commit();
        // On returning from accessibility settings the flag is cleared. If the service is now on,
        // ACTION_STOP_SERVICE is broadcast so the polling service stops.
        if(fromAccessibilitySettings)
        {
            fromAccessibilitySettings=false;
            if(accessibilityEnabled)
                sendBroadcast(new Intent(LockerUtils.ACTION_STOP_SERVICE));
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try{
            if(sensorManager!=null) {
                // Unregistering here and registering again in onResume keeps the accelerometer
                // idle while the screen is not visible.
                sensorManager.unregisterListener(sensorListener);
            }
        }catch(Exception  ignore){}
        // A new single-run check 500 ms after the screen stops replaces any earlier one. The task
        // runs on the Timer's own thread, not the UI thread.
        if(telephonyManager!=null) {
            if(lockCheckTimer!=null) {
                lockCheckTimer.cancel();
            }
            lockCheckTimer=new Timer();
            lockCheckTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try{
                        // If a call is in progress or another app is in front, this screen and the
                        // main, settings and app list screens are closed, unless the user went to
                        // accessibility settings. Any exception thrown during the check is caught
                        // and printed, and the task goes on.
                        if(LockerUtils.isInCall(telephonyManager)||!LockerUtils.getForegroundPackage(instance).equals(getPackageName())) {
                            if(!fromAccessibilitySettings) {
                                if (MainActivity.instance != null) {
                                    MainActivity.instance.finish();
                                }
                                if (SettingActivity.instance != null) {
                                    SettingActivity.instance.finish();
                                }
                                if (ListApplicationActivity.instance != null) {
                                    ListApplicationActivity.instance.finish();
                                }
                                finish();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // This check runs even if the check above threw. With the screen off, the
                    // calculator screen opens and the settings-related screens close, so relocking
                    // starts from the calculator.
                    if(!LockerUtils.isScreenOn(powerManager))
                    {
                        startActivity(new Intent(getApplicationContext(),Calculator_Activity.class));
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                        if (SettingActivity.instance != null) {
                            SettingActivity.instance.finish();
                        }
                        if (ListApplicationActivity.instance != null) {
                            ListApplicationActivity.instance.finish();
                        }
                        finish();
                    }
                }
            }, 500);
        }
        super.onStop();
    }




    /**
     * Saves "instaLock" whenever the toggle changes, whether the user taps the switch or its row.
     */
    class InstaLockListener implements CompoundButton.OnCheckedChangeListener
    {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            editor.putBoolean("instaLock",isChecked);
            editor.commit();

        }
    }

    /**
     * Row taps flip the matching toggle, and that toggle's change listener saves the value; the
     * same holds for the sound and stealth rows below.
     */
    class VibrationRowClickListener implements View.OnClickListener
    {
        public void onClick(View view) {

            vibrationToggle.setChecked(!vibrationToggle.isChecked());
        }
    }

    class SoundRowClickListener implements View.OnClickListener
    {
        public void onClick(View view) {

            soundToggle.setChecked(!soundToggle.isChecked());
        }
    }

    class StealthRowClickListener implements View.OnClickListener
    {
        public void onClick(View view) {

            stealthToggle.setChecked(!stealthToggle.isChecked());
        }
    }

    /**
     * Routes the on-screen back row through onBackPressed, so it behaves like the system back key.
     */
    class BackClickListener implements View.OnClickListener
    {
        public void onClick(View view) {
            onBackPressed();
        }
    }

    /**
     * Saves "stealthMode", which is also restored into the toggle in onCreate.
     */
    class StealthCheckListener implements CompoundButton.OnCheckedChangeListener
    {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            editor.putBoolean("stealthMode", isChecked);
            editor.commit();
        }
    }

    /**
     * Saves "vib_flag_app"; it defaults to false when restored.
     */
    class VibrationCheckListener implements CompoundButton.OnCheckedChangeListener
    {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            editor.putBoolean("vib_flag_app", isChecked);
            editor.commit();
        }
    }

    /**
     * Saves "sound_flag_app"; it defaults to true when restored.
     */
    class SoundCheckListener implements CompoundButton.OnCheckedChangeListener
    {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            editor.putBoolean("sound_flag_app", isChecked);
            editor.commit();
        }
    }

    // Reacts once when the phone is turned face down
    class FaceDetector implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        /**
         * Uses the z-axis reading in m/s². Gravity is about 9.8, so the z value sits near +9.8
         * when the screen faces up and near -9.8 when it faces down.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

            try {
                float z_value = sensorEvent.values[2];
                // The face-up band (between 9 and 10) is left empty so that only the face-down
                // band between -10 and -9 leads to an action. Readings outside both bands do
                // nothing.
                if (z_value > 9 && z_value < 10) {
                }else if(z_value > -10 && z_value < -9)
                {
                    if (!sensorTriggered) {
                        sensorTriggered = true;
                        // Only the branch that matches selectedPos runs. Any value other than 0, 1
                        // or 2 still sets sensorTriggered, so nothing happens later either.
                        if (selectedPos == 1) {
                            LockerUtils.launchApp(getApplicationContext(), getPackageManager(), defaultPrefs.getString("Package_Name", null));

                        }
                        if (selectedPos == 2) {

                            // The URL comes from "URL_Name" at the moment the phone turns over,
                            // and any exception from parsing or starting the viewer is caught and
                            // ignored.
                            url = defaultPrefs.getString("URL_Name", null);
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(viewIntent);
                        }
                        if (selectedPos == 0) {
                            // ACTION_MAIN with CATEGORY_HOME and FLAG_ACTIVITY_NEW_TASK brings up
                            // the home screen and leaves this screen behind it.
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the dialog it closes, so one class serves any dialog's cancel button.
     */
    class DialogCancelListener implements View.OnClickListener {
        private final Dialog dialog;

        DialogCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }
        public void onClick(View view) {
            dialog.dismiss();

        }

    }

    class DialogAccessibilityListener implements View.OnClickListener {
        private final Dialog dialog;

        DialogAccessibilityListener(Dialog dialog) {
            this.dialog = dialog;
        }
        public void onClick(View view) {
            // The flag is set before leaving for the system settings, so the onStop timer does not
            // close these screens, and onStart can react when the user comes back.
            fromAccessibilitySettings=true;
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(getApplicationContext(),"Turn on for Calculator",Toast.LENGTH_LONG).show();
            dialog.dismiss();

        }

    }
}
