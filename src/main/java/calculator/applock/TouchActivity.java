package calculator.applock;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;

/**
 * Touch lock on PaintView. Opened by the lock services with "packName" it is the lock screen:
 * PaintView checks the taps against the saved points and calls startSelfieMode on a miss, which
 * photographs the intruder with the front camera. Opened without it (ApplockSettingActivity, for
 * result) it sets the lock up: the user picks one, two or three points and PaintView saves them
 * and returns RESULT_OK.
 */
public class TouchActivity extends Activity implements View.OnClickListener {

    /** Extra holding the PendingIntent that "forgot" fires (it opens ResetActivity). */
    public static final String EXTRA_RESET_PENDING_INTENT = "calculator.applock.TOUCH_RESET_INTENT";
    private static final int[] COUNT_IDS = {R.id.touch_one, R.id.touch_two, R.id.touch_three};
    /** The touch lock showing now, for startSelfieMode. */
    private static TouchActivity lockScreen;
    private SharedPreferences prefs;
    private PaintView paintView;
    private Camera camera;
    private int misses;
    private boolean photoTaken;

    /**
     * Counts a wrong tap; once the misses reach "tryCount" (default 1) the front camera takes one
     * photo, which PaintView saves as an intruder. "isMute" silences the shutter.
     */
    public static void startSelfieMode() {
        TouchActivity activity = lockScreen;
        if (activity == null || activity.camera == null || activity.photoTaken
                || ++activity.misses < activity.prefs.getInt("tryCount", 1)) {
            return;
        }
        activity.photoTaken = true;
        try {
            activity.camera.enableShutterSound(!activity.prefs.getBoolean("isMute", true));
            activity.camera.takePicture(activity.paintView.shutterCallback, null, activity.paintView.pictureCallback);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_touch_lock);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        paintView = findViewById(R.id.touch_paint);
        paintView.setOnTouchListener(paintView);
        TextView prompt = findViewById(R.id.touch_prompt);
        boolean locking = getIntent().hasExtra("packName");
        // PaintView checks taps only while busy; setting up it only saves them.
        LockerUtils.isBusy = locking;
        if (!locking) {
            prefs.edit().putBoolean("one", false).putBoolean("two", false).putBoolean("three", false).commit();
            prompt.setText(R.string.pin_touch_count);
            findViewById(R.id.touch_counts).setVisibility(View.VISIBLE);
            for (int id : COUNT_IDS) {
                findViewById(id).setOnClickListener(this);
            }
            return;
        }
        prompt.setText(R.string.pin_touch_unlock);
        AppLockActivity.showLockBackground(findViewById(R.id.touch_root));
        if (getIntent().getParcelableExtra(EXTRA_RESET_PENDING_INTENT) != null) {
            findViewById(R.id.touch_forgot).setVisibility(View.VISIBLE);
            findViewById(R.id.touch_forgot).setOnClickListener(this);
        }
        lockScreen = this;
        openFrontCamera();
        CoverTrialActivity.showOver(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 131 && resultCode != RESULT_OK) {
            AppLockActivity.goHome(this);
        }
    }

    /** Opens the front camera behind a hidden preview; without one (or without permission) no photo is taken. */
    private void openFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                } catch (Exception e) {
                    return;
                }
                paintView.rotation = info.orientation;
                SurfaceView surfaceView = new SurfaceView(this);
                CameraPreview preview = new CameraPreview(this, surfaceView);
                preview.addView(surfaceView);
                ((ViewGroup) findViewById(R.id.touch_camera)).addView(preview);
                preview.setCamera(camera);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.touch_forgot) {
            try {
                ((PendingIntent) getIntent().getParcelableExtra(EXTRA_RESET_PENDING_INTENT)).send();
            } catch (PendingIntent.CanceledException e) {
            }
            return;
        }
        // One, two or three points: "one"/"two"/"three" tell PaintView what to save now,
        // "one2"/"two2"/"three2" how many points the lock checks later.
        int count = view.getId() == R.id.touch_one ? 1 : view.getId() == R.id.touch_two ? 2 : 3;
        prefs.edit().putBoolean("one", count == 1).putBoolean("two", count == 2).putBoolean("three", count == 3)
                .putBoolean("one2", count == 1).putBoolean("two2", count == 2).putBoolean("three2", count == 3)
                .commit();
        findViewById(R.id.touch_counts).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.touch_prompt)).setText(R.string.pin_touch_place);
    }

    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("packName")) {
            AppLockActivity.goHome(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (lockScreen == this) {
            lockScreen = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
