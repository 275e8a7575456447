/*
 * Shows one intruder photo full screen and zoomable, using the "path", "time", "appName" and "pos"
 * extras from the launching intent, and lets the user delete it or copy it into the locker's
 * private intruder folder through confirmation dialogs. When the "faceDown" preference is on, an
 * accelerometer listener is registered in onCreate and again in onResume, and runs the
 * preference-chosen action once the phone lies face down. onStop unregisters that listener and
 * schedules a one-shot check a second later. That check finishes this screen and the app's other
 * open screens when a call is active, another app is in front, or the screen is off. onDestroy
 * cancels the pending check.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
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
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.ApplockSettingActivity;
import calculator.applock.IntruderLoader;
import calculator.applock.ListApplicationActivity;

import com.calculatorvault.PhotoView.PhotoView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.bumptech.glide.Glide;

/**
 * Displays expanded Photo
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExpandIntruderActivity extends Activity {

    /**
     * File path of the shown photo from the "path" extra; the image load, the copy and the delete
     * all use it.
     */
    String photoPath;

    ImageView backButton;
    ImageView deleteButton;
    ImageView lockButton;

    PowerManager powerManager;
    TelephonyManager telephonyManager;
    /**
     * Index of this photo in the intruder list screen, from the "pos" extra (default 0), which
     * DeletePhotoListener passes to removeIntruder.
     */
    int photoPos;
    // face-down sensor
    SensorManager sensorManager;
    Sensor faceSensor;
    /**
     * Set on the first face-down reading and never reset in this class, so the face-down action
     * runs at most once per instance of this screen.
     */
    boolean sensorTriggered;
    SharedPreferences prefs;
    /**
     * Copied from the "selectedPos" preference: 0 sends the user to the home screen, 1 launches
     * the app stored under "Package_Name", 2 opens the address stored under "URL_Name"; any other
     * value does nothing.
     */
    public int faceDownAction;
    String url;

    /**
     * One listener object is kept so that the same instance is passed to registerListener and
     * unregisterListener.
     */
    private SensorEventListener sensorListener = new FaceDownSensorListener();
    /**
     * Timer for the delayed LockCheckTask; onStop replaces it and onDestroy cancels it.
     */
    private Timer lockCheckTimer;

    @Override
    public void onBackPressed() {
        // The on-screen back button also routes here, so both paths close the screen the same way.
        super.onBackPressed();
    }

    /**
     * Detects when the phone is turned face down.
     */
    class FaceDownSensorListener implements
            android.hardware.SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Classifies the phone's orientation from the z axis of each accelerometer reading and
         * triggers the configured action the first time it reads face down; any exception is
         * swallowed.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {

            try {
                float[] values = event.values;
                // values[2] is acceleration along the z axis in m/s², about +9.8 when lying face
                // up and about -9.8 face down. For example, -9.7 falls in (-10, -9) and counts as
                // face down, while a tilted reading of 5 matches neither branch and is ignored.
                float currentValue = values[2];
                if (currentValue > 9 && currentValue < 10) {
                    // phone is facing up
                } else if (currentValue > -10 && currentValue < -9) {

                    // phone is facing down
                    if (!sensorTriggered) {
                        // Set before starting any activity so that later readings, which keep
                        // arriving while the phone stays face down, do not start the action again.
                        sensorTriggered = true;
                        if (faceDownAction == 1) {
                            LockerUtils.launchApp(
                                    getApplicationContext(),
                                    getPackageManager(),
                                    prefs.getString("Package_Name", null));
                        }
                        if (faceDownAction == 2) {

                            // The stored address is kept in the url field before being opened with
                            // a view intent.
                            url = prefs.getString("URL_Name", null);

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(intent);
                        }

                        if (faceDownAction == 0) {
                            // Sends the user to the home screen; NEW_TASK is added because the
                            // launcher runs in its own task.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_selfie);

        FrameLayout adLayout = (FrameLayout) findViewById(R.id.ll_adView);

        // Keeps the display awake and hides the status bar while the photo is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String time = getIntent().getStringExtra("time");
        String appName = getIntent().getStringExtra("appName");
        photoPath = getIntent().getStringExtra("path");

        photoPos = getIntent().getIntExtra("pos", 0);

        backButton = (ImageView) findViewById(R.id.backiv);
        deleteButton = (ImageView) findViewById(R.id.deleteiv);
        lockButton = (ImageView) findViewById(R.id.lockiv);

        TextView tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime.setText(time);

        TextView tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvAppName.setText("This guy is trying to break in your " + appName
                + ". we catch him.");

        // Glide loads the file path asynchronously into the PhotoView, which supports zooming.
        Glide.with(this).load(photoPath)
                .into((PhotoView) findViewById(R.id.ivImage));

        try {
            // setup face sensor
            if (prefs.getBoolean("faceDown", false)) {
                // Read only when face-down is enabled, so faceDownAction stays 0 otherwise.
                faceDownAction = prefs.getInt("selectedPos", 0);

                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> accelerometers = sensorManager
                        .getSensorList(Sensor.TYPE_ACCELEROMETER);
                if (accelerometers.size() <= 0) {
                } else {

                    // The first accelerometer is used; with none, faceSensor stays null and
                    // nothing is registered here.
                    faceSensor = accelerometers.get(0);
                    sensorManager.registerListener(sensorListener, faceSensor,
                            SensorManager.SENSOR_DELAY_NORMAL);

                }
            }
        } catch (Exception e) {
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens a confirmation dialog; confirm runs DeletePhotoListener and cancel only dismisses
        // it.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(ExpandIntruderActivity.this, R.style.MyAlertDialogStyle);

                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.delete_dialog, null);

                TextView textView1 = (TextView) view.findViewById(R.id.textView1);

                textView1.setTypeface(LockerUtils.fontTypeface);

                TextView tv_dialogText = (TextView) view.findViewById(R.id.tv_dialogText);
                tv_dialogText.setText("Delete this intruder selfie picture?");
                tv_dialogText.setTypeface(LockerUtils.fontTypeface);

                dialog.setContentView(view);

                View rlConfirm = view.findViewById(R.id.rlConfirm);
                rlConfirm.setOnClickListener(new DeletePhotoListener(dialog));

                View rlCancel = view.findViewById(R.id.rlCancel);
                rlCancel.setOnClickListener(new CancelDeleteListener(dialog));

                dialog.show();
            }
        });
        // Reuses the delete dialog layout with a new title and text; confirm copies the photo into
        // the locker through CopyPhotoListener.
        lockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(ExpandIntruderActivity.this, R.style.MyAlertDialogStyle);

                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.delete_dialog, null);

                TextView textView1 = (TextView) view.findViewById(R.id.textView1);
                textView1.setTypeface(LockerUtils.fontTypeface);
                textView1.setText("Lock Selfie");

                TextView tv_dialogText = (TextView) view.findViewById(R.id.tv_dialogText);
                tv_dialogText.setText("Save and lock this intruder photo with your locked picture albums?");
                tv_dialogText.setTypeface(LockerUtils.fontTypeface);

                dialog.setContentView(view);

                View rlConfirm = view.findViewById(R.id.rlConfirm);
                rlConfirm.setOnClickListener(new CopyPhotoListener(dialog));

                View rlCancel = view.findViewById(R.id.rlCancel);
                rlCancel.setOnClickListener(new CancelLockListener(dialog));

                dialog.show();


            }
        });

    }

    /**
     * Runs once on the Timer's background thread one second after onStop. It makes two independent
     * checks, so both can act on the same run.
     */
    class LockCheckTask extends TimerTask {

        @Override
        public void run() {
            try {
                // True during a call or when another package is in the foreground. Pressing home,
                // for example, brings the launcher to the front, so this screen and every
                // still-open screen referenced through a static instance are finished.
                if (LockerUtils.isInCall(telephonyManager)
                        || !LockerUtils
                        .getForegroundPackage(getApplicationContext())
                        .equals(getPackageName())) {
                    finish();

                    if (ListApplicationActivity.instance != null) {
                        ListApplicationActivity.instance.finish();
                    }
                    if (ApplockSettingActivity.instance != null) {
                        ApplockSettingActivity.instance.finish();
                    }

                    if (AppIntruderActivity.instance != null) {
                        AppIntruderActivity.instance.finish();
                    }
                    if (SettingActivity.instance != null) {
                        SettingActivity.instance.finish();
                    }
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }

                }

                // When the screen has turned off, the same screens are finished and
                // Calculator_Activity is started with CLEAR_TOP, so the app is reopened through
                // that activity.
                if (!LockerUtils.isScreenOn(powerManager)) {
                    finish();

                    if (ListApplicationActivity.instance != null) {
                        ListApplicationActivity.instance.finish();
                    }
                    if (ApplockSettingActivity.instance != null) {
                        ApplockSettingActivity.instance.finish();
                    }

                    if (AppIntruderActivity.instance != null) {
                        AppIntruderActivity.instance.finish();
                    }
                    if (SettingActivity.instance != null) {
                        SettingActivity.instance.finish();
                    }
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }

                    Intent intent = new Intent(getApplicationContext(), Calculator_Activity.class);
                    // Closing all the Activities
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onPause() {
        // Plays the exit animation whenever this screen leaves the foreground.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // sensorManager is non-null only when face-down was enabled in onCreate.
            // Re-registering here restores the listener that onStop removed.
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, faceSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // unregister sensor listener
        try {
            if (sensorManager != null) {
                // Stops the accelerometer while the screen is not visible; onResume registers it
                // again.
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // Any earlier pending check is cancelled first, so at most one LockCheckTask is
            // waiting at a time.
            if (lockCheckTimer != null) {
                lockCheckTimer.cancel();
            }
            lockCheckTimer = new Timer();
            // The one-second delay lets the foreground app and screen state settle before the
            // check reads them.
            lockCheckTimer.schedule(new LockCheckTask(), 1000);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops a check still pending from onStop so it cannot act after this screen is destroyed.
        if (lockCheckTimer != null) {
            lockCheckTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Copies the shown photo into the app's internal intruder folder, keeps its file name, and
     * reports the result in a toast.
     */
    class CopyPhotoListener implements View.OnClickListener {
        private final Dialog dialog;

        CopyPhotoListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            File intruderPhotoDir = new File(getFilesDir()
                    + "/locker1762/IntruderSelfie");
            // Recorded before the folder is created, so the main screen is told about the folder
            // only on the copy that creates it.
            boolean folderExisted = intruderPhotoDir.exists();
            if (!folderExisted) {
                // mkdir makes only the final IntruderSelfie directory.
                intruderPhotoDir.mkdir();
            }

            try {
                LockerUtils.copyFile(new File(photoPath), new File(
                        intruderPhotoDir, new File(photoPath).getName()));
                Toast.makeText(getApplicationContext(), "Photo copied to locker", Toast.LENGTH_SHORT).show();
                // Registers the new folder with the main screen's album list, but only when that
                // screen is open and the folder did not exist before this copy.
                if (MainActivity.instance != null && !folderExisted) {
                    MainActivity.instance
                            .addIntruderSelfie(intruderPhotoDir.getAbsolutePath());
                }
            } catch (IOException e) {
                // On a failed copy the user gets an error toast, and the dialog is still dismissed
                // below.
                Toast.makeText(getApplicationContext(), "error, not copied", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }
    }

    class CancelDeleteListener implements View.OnClickListener {
        private final Dialog dialog;

        CancelDeleteListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only closes the dialog; the photo is left untouched.
            dialog.dismiss();
        }
    }

    class CancelLockListener implements View.OnClickListener {
        private final Dialog dialog;

        CancelLockListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only closes the dialog; nothing is copied.
            dialog.dismiss();
        }
    }

    class DeletePhotoListener implements View.OnClickListener {
        private final Dialog dialog;

        DeletePhotoListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Order matters here. The loader's record is removed first, then the file on disk,
            // then the list entry at photoPos if there is a list screen. The screen is finished
            // before the dialog is dismissed.
            new IntruderLoader(getApplicationContext()).deleteByPath(photoPath);
            new File(photoPath).delete();
            if (AppIntruderActivity.instance != null) {
                // Relies on photoPos still matching this photo's index in the list screen, as
                // passed in the "pos" extra at launch.
                AppIntruderActivity.instance.removeIntruder(photoPos);
            }
            finish();
            dialog.dismiss();
        }
    }
}
