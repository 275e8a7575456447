/*
 * Settings screen for the fake cover, whose two icons switch the isFakeCover preference off, or on
 * after CoverTrialActivity returns RESULT_OK for request 131. When the faceDown preference is set,
 * an accelerometer listener runs while the screen is visible. The first time the device lies face
 * down, the listener acts on the stored selectedPos. On each stop, a timer checks one second later
 * for a call in progress, another app in front or the screen turned off. It then finishes this
 * screen and any other screens held in static instance fields, and starts the calculator screen in
 * the screen-off case.
 */
package calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import teltaza.timerlock.secretphotovideolocker.Calculator_Activity;
import teltaza.timerlock.secretphotovideolocker.MainActivity;
import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.SettingActivity;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(11)
public class CoverActivity extends Activity {
    /**
     * Public static reference set to the newest instance in onCreate.
     */
    public static CoverActivity instance;
    /**
     * Face-down action read from the selectedPos preference: 0 goes to the home screen, 1 launches
     * the package in Package_Name, 2 opens URL_Name; any other value does nothing.
     */
    public int selectedPos;
    String urlName;
    Sensor sensor;
    SharedPreferences.Editor editor;
    FrameLayout iconLayout0;
    FrameLayout iconLayout1;
    ImageView tick0;
    ImageView tick1;
    private SensorEventListener sensorListener = new ShakeListener();
    /**
     * Only ever set to true, so the face-down action runs at most once for the life of this
     * instance.
     */
    boolean sensorTriggered;
    PowerManager powerManager;
    SharedPreferences prefs;
    SensorManager sensorManager;
    TelephonyManager telephonyManager;
    /**
     * Replaced on every stop after the previous timer is cancelled, and cancelled again in
     * onDestroy.
     */
    Timer finishTimer;

    /**
     * Runs once on the timer thread, one second after onStop scheduled it.
     */
    class FinishTask extends TimerTask {

        FinishTask() {
        }

        @Override
        public void run() {
            boolean result;
            try {
                // First check: a call is in progress or another package is in the foreground.
                result = LockerUtils.isInCall(telephonyManager);
                if (result || !LockerUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    CoverActivity.this.finish();
                    if (ListApplicationActivity.instance != null) {
                        ListApplicationActivity.instance.finish();
                    }
                    if (ApplockSettingActivity.instance != null) {
                        ApplockSettingActivity.instance.finish();
                    }
                    if (SettingActivity.instance != null) {
                        SettingActivity.instance.finish();
                    }
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }
                }
                // When the screen is off, those screens are also closed and the calculator screen
                // is started.
                result = LockerUtils.isScreenOn(powerManager);
                if (!result) {
                    CoverActivity.this.finish();
                    if (ListApplicationActivity.instance != null) {
                        ListApplicationActivity.instance.finish();
                    }
                    if (ApplockSettingActivity.instance != null) {
                        ApplockSettingActivity.instance.finish();
                    }
                    if (SettingActivity.instance != null) {
                        SettingActivity.instance.finish();
                    }
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing calculator screen in the task and
                    // clears the activities above it.
                    Intent intent = new Intent(getApplicationContext(), Calculator_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CoverActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
                // An exception from either check is logged, and the rest of this run is skipped.
                e.printStackTrace();
            }
        }
    }

    class ShakeListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                // Z-axis acceleration, about -9.8 when the screen faces the ground. The test below
                // passes only for readings strictly between -10 and -9, e.g. -9.8 passes and -8.5
                // does not.
                float value = sensorEvent.values[2];

                // Fires once when the device lies face down
                if ((value <= 9 || value >= 10) && value > -10 && value < -9 && !sensorTriggered) {
                    // Latched before acting, so a launch that throws, which the catch below
                    // swallows, still uses up the single trigger.
                    sensorTriggered = true;
                    if (selectedPos == 1) {
                        LockerUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }
                    if (selectedPos == 2) {
                        urlName = prefs.getString("URL_Name", null);
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlName)));
                    }
                    if (selectedPos == 0) {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    View nightModeView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 131 is handled. Success stores isFakeCover and moves the tick to the second
        // icon; any other result leaves the preference unchanged.
        if (requestCode == 131 && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), "Fake Cover has been set", Toast.LENGTH_SHORT).show();
            editor.putBoolean("isFakeCover", true);
            editor.commit();
            tick0.setVisibility(View.GONE);
            tick1.setVisibility(View.VISIBLE);
        } else if (requestCode == 131 && resultCode != RESULT_OK) {
            Toast.makeText(getApplicationContext(), "Please complete action to apply cover.", Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_fake_cover);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        nightModeView = findViewById(R.id.viewNightMode);
        LockerUtils.applyVisibility(nightModeView);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
        TextView tv = (TextView) findViewById(R.id.tvfake);
        ImageView ivBack = (ImageView) findViewById(R.id.ivback);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv.setTypeface(LockerUtils.fontTypeface);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        iconLayout0 = (FrameLayout) findViewById(R.id.flIcon0);
        iconLayout1 = (FrameLayout) findViewById(R.id.flIcon1);
        tick0 = (ImageView) findViewById(R.id.ivTick0);
        tick1 = (ImageView) findViewById(R.id.ivTick1);
        // Only the enabled state is applied here; otherwise both ticks keep the visibility set in
        // the layout.
        if (prefs.getBoolean("isFakeCover", false)) {
            tick0.setVisibility(View.GONE);
            tick1.setVisibility(View.VISIBLE);
        }
        try {
            // With no accelerometer, get(0) throws and the exception is swallowed. Face-down
            // detection then stays off.
            if (prefs.getBoolean("faceDown", false)) {
                // Read only when faceDown is on; otherwise selectedPos stays 0, but no listener is
                // registered to use it.
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                try {
                    sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                    // Registered again in onResume and removed in onStop, so readings arrive only
                    // while the screen is visible.
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
        // The first icon disables the cover at once. The second needs a completed trial, reported
        // through request 131, before the flag is set.
        iconLayout0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tick0.setVisibility(View.VISIBLE);
                tick1.setVisibility(View.GONE);
                editor.putBoolean("isFakeCover", false);
                editor.commit();
                Toast.makeText(getApplicationContext(), "Fake Cover Disabled", Toast.LENGTH_SHORT).show();
            }
        });
        iconLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getApplicationContext(), CoverTrialActivity.class), 131);
            }
        });
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // sensorManager is non-null only when faceDown was on in onCreate; sensor may still be
            // null if the lookup failed, and any exception here is swallowed.
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        // A pending check is cancelled and a fresh Timer is made each time, because a cancelled
        // java.util.Timer accepts no new tasks.
        if (telephonyManager != null) {
            if (finishTimer != null) {
                finishTimer.cancel();
            }
            finishTimer = new Timer();
            finishTimer.schedule(new FinishTask(), 1000);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending check so FinishTask does not run after this screen is destroyed.
        if (finishTimer != null) {
            finishTimer.cancel();
        }
        super.onDestroy();
    }
}
