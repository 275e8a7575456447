/*
 * Runs a clock-face lock screen whose secret is a 12-hour time set by dragging the hour and minute
 * hands, with an optional draggable alarm hand, shake and fingerprint shortcuts, and growing
 * lockouts after wrong entries. Taps, drags and lifecycle callbacks mostly set requestState and
 * the shared ClockTime objects. ClockTicker, posted 16 ms later on clockBaseView, reads that state
 * and animates the hands and digits, and the end of a hand animation posts it again. An entered
 * time becomes an MD5 code via generateHashedCode and is compared with the code kept in
 * SharedPreferences. onPause saves the code, alarm and failure counters, and onResume reloads
 * them.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import teltaza.timerlock.secretphotovideolocker.ui.LauncherActivity;
import teltaza.timerlock.secretphotovideolocker.ui.PolicyActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import droid.timelock.timevault.MediaCaptureActivity;
import droid.timelock.timevault.TimeLockApplication;
import droid.timelock.timevault.TimeStartSetPasswordActivity;
import droid.timelock.timevault.MediaDatabase;
import droid.timelock.timevault.CacheCleaner;
import droid.timelock.timevault.FileCleaner;
import droid.timelock.timevault.PreferenceKeys;
import droid.timelock.timevault.SqliteCacheStore;
import droid.timelock.timevault.AngleUtils;
import droid.timelock.timevault.TimeResetActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * NewApi lint checks are suppressed for the whole class, which covers the fingerprint and keystore
 * calls made in onCreate. The class relies on MediaCaptureActivity for setLockMode and
 * executeTask.
 */
@SuppressLint("NewApi")
public class ClockLockActivity extends MediaCaptureActivity {

    /**
     * Indexed by digit value, so DIGIT_IMAGES[7] is the drawable for 7. getDigitDrawables and
     * setDigitImage depend on this order.
     */
    static final int[] DIGIT_IMAGES = new int[]{
            R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3,
            R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
            R.drawable.num_8, R.drawable.num_9 };

    /**
     * Mirrors whether the lockout banner is on screen, so setHackerBlock can skip view updates
     * when nothing changes.
     */
    boolean hackerBlockVisible = false;
    /**
     * True while the user is entering a time. The touch listener then moves the hour and minute
     * hands instead of the alarm hand, and the ticker's zero-animation step waits for it to be
     * false before finishing or resetting.
     */
    protected boolean settingMode = false;
    int hourSentinel = 10;
    int minuteSentinel = 10;
    /**
     * Shared by every hand animation that drives the tick loop. When such an animation ends, it
     * posts the next tick.
     */
    private final Animation.AnimationListener animationEndListener = new AnimationEndListener(this);
    /**
     * Alarm position in dial units, saved under alarmCurrentValue. computeNextAlarmTime reads it
     * as floor(value / 5) hours and (value % 5) × 12 minutes, so 37 means 7:24. It changes only on
     * release or when the ticker applies a touch-up.
     */
    private float alarmValue;
    /**
     * Live value of the alarm hand during a drag: ClockTouchListener writes it on every move, and
     * the ticker's alarm states render it. updateAlarmTouchListener and exitSettingMode copy
     * alarmValue into it, so the touch-up state snaps the hand to the stored alarm.
     */
    private float savedAlarmValue;
    /**
     * Ordinal of the ClockRequest for the next tick. postTickIfEnabled copies it into the ticker
     * at posting time, so a change made between posts is seen on the following tick.
     */
    protected int requestState;
    /**
     * Set to -1 until first use. getCenterX and getCenterY recompute while the value is not
     * positive, which covers calls made before layout has given the views a size.
     */
    private float centerX = -1.0f;
    private float centerY = -1.0f;
    /**
     * Set on clockBaseView only in setting mode or while the alarm is on, and removed otherwise,
     * so the dial ignores drags in plain clock mode.
     */
    private final View.OnTouchListener touchListener = new ClockTouchListener(this);
    /**
     * A single Runnable is reposted for every tick, so at most the latest state snapshot set by
     * setState is used when it runs.
     */
    private final ClockTicker tickRunnable = new ClockTicker(this);

    /**
     * The pivot Y for all hand rotations is half the hour-hand view's height. It is cached once
     * that height is positive.
     */
    private float getCenterY() {
        if (centerY <= 0.0f) {
            centerY = (float) findViewById(R.id.clockHourView).getHeight() / 2.0f;
        }
        return centerY;
    }

    /**
     * Marks the loop as running, requests a wall-clock update and posts the first tick. Later
     * ticks come from resumeCountdown, either directly or via the animation end listener.
     */
    private void resumeTimeUpdates() {
        updatePending = true;
        requestState = ClockRequest.RequestUpdateTime.ordinal();
        postTickIfEnabled();
    }

    /**
     * Stops the loop lazily: a tick already posted still runs, but postTickIfEnabled will not post
     * another.
     */
    private void pauseTimeUpdates() {
        updatePending = false;
    }

    /**
     * Stored by ordinal in requestState and ClockTicker.state, and resolved with values()[state]
     * in ClockTicker.run. The constant order is what maps those numbers back to cases.
     */
    enum ClockRequest {
        Nothing,
        RequestUpdateTime,
        RequestZeroTimeAnimation,
        RequestCurrentTimeMoving,
        RequestCurrentTimeTouchUp,
        RequestCurrentAlarmMoving,
        RequestCurrentAlarmTouchUp,
        Finish,
        RESET
    }

    /**
     * A hand position on a 12-hour dial: hour as Calendar.HOUR gives it (0 to 11) plus isAm.
     * Values may be fractional while a hand is dragged.
     */
    static class ClockTime {

        public float hour;

        public float minute;

        public float second;

        public boolean isAm;

        /**
         * When true, animateHands adds the seconds' share to the minute hand and the minutes'
         * share to the hour hand. The touch handler clears it on the user time so dragged hands
         * sit on whole values.
         */
        public boolean useAnim;

        ClockTime () {
        }

        /**
         * Copies all five fields. It is used to snapshot userTime into dragTime when a drag starts
         * and after a touch-up, and to record userTime after an animation.
         */
        void copyFrom (ClockTime other) {
            this.hour = other.hour;
            this.minute = other.minute;
            this.second = other.second;
            this.isAm = other.isAm;
            this.useAnim = other.useAnim;
        }

        /**
         * Noon and midnight give hour 0 because Calendar.HOUR is used. For example, 15:07:30 gives
         * hour 3, minute 7, second 30 and isAm false.
         */
        void setFromCalendar (Calendar calendar, boolean useAnim) {
            this.hour = calendar.get(Calendar.HOUR);
            this.minute = calendar.get(Calendar.MINUTE);
            this.second = calendar.get(Calendar.SECOND);
            this.isAm = calendar.get(Calendar.AM_PM) == Calendar.AM;
            this.useAnim = useAnim;
        }

        /**
         * Compares every field, including useAnim, by exact float equality. A dragged time and the
         * same calendar time therefore differ whenever their useAnim flags differ.
         */
        boolean equalsTime (ClockTime other) {
            return this.hour == other.hour && this.minute == other.minute
                    && this.second == other.second && this.isAm == other.isAm
                    && this.useAnim == other.useAnim;
        }
    }

    /**
     * Working copy changed during drags. onDialAngleChanged also writes the alarm's hour and
     * minute into it so the digits show the alarm time.
     */
    private ClockTime dragTime;

    private ClockTime getDragTime() {
        if (dragTime == null) {
            dragTime = new ClockTime();
        }
        return dragTime;
    }

    /**
     * Reused on every RequestUpdateTime tick to hold the current wall-clock time, so no ClockTime
     * is allocated per frame.
     */
    private ClockTime calendarTime;

    private ClockTime getCalendarTime() {
        if (calendarTime == null) {
            calendarTime = new ClockTime();
        }
        return calendarTime;
    }

    /**
     * The position the hands were last animated to. moveHands compares against it to skip repeat
     * animations, and validatePassword reads the entered hour and minute from it.
     */
    private ClockTime userTime;

    private ClockTime getUserTime() {
        if (userTime == null) {
            userTime = new ClockTime();
        }
        return userTime;
    }

    ClockTime alarmTime;

    /**
     * Lazily set to 0:00:00 AM with useAnim on. The ticker's RequestZeroTimeAnimation step
     * animates the hands to this position, resetting the dial before each entry.
     */
    ClockTime getAlarmTime() {
        if (alarmTime == null) {
            alarmTime = new ClockTime();
            alarmTime.hour = 0.0f;
            alarmTime.minute = 0.0f;
            alarmTime.second = 0.0f;
            alarmTime.isAm = true;
            alarmTime.useAnim = true;
        }
        return alarmTime;
    }

    /**
     * Chosen on touch-down from whichever hand is angularly nearer. It decides whether move and up
     * events write the hour or the minute.
     */
    boolean draggingHour;
    /**
     * A dragged hand's angle is dragBaseAngle + (current touch angle − touchStartAngle). Grabbing
     * a hand away from its exact line therefore does not make it jump to the finger.
     */
    float dragBaseAngle;
    float touchStartAngle;
    boolean alarmEnabled;
    /**
     * Outcome of validatePassword: 1 for a matching or newly confirmed code, 0 while registering
     * or after a registration mismatch, -1 for a wrong entry or an active lockout, and -2 for
     * 10:10 when a code exists.
     */
    int validationResult;
    Drawable[] digitDrawableCache;
    /**
     * These start at -1, which matches no digit, so the first updateDigitViews call draws all four
     * images.
     */
    private int shownHourTens = -1;
    private int shownHourOnes = -1;
    private int shownMinuteTens = -1;
    private int shownMinuteOnes = -1;
    /**
     * Epoch milliseconds until which entries are refused, or 0 for none. It is persisted under
     * passwordAttemptDate4Delay.
     */
    private long lockoutUntil;
    /**
     * failCount counts toward the self-destruct at 5, and attemptCount picks the lockout length.
     * Both are cleared on a correct entry, and failCount is also cleared by the self-destruct.
     */
    private int failCount;
    private int attemptCount;
    /**
     * The stored code is the MD5 hex of the entered time; null or empty means no code has been
     * set. repeatPassword holds the first entry during registration, and a copy of the stored code
     * afterwards.
     */
    private String storedPassword;
    private String repeatPassword;
    Vibrator vibrator;
    /**
     * Both this and prefs come from getDefaultSharedPreferences, so they read and write the same
     * store.
     */
    SharedPreferences settingsPrefs;
    Boolean shakeEnabled;
    ShakeDetector shakeDetector;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Gate for the tick loop: postTickIfEnabled posts only while this is true.
     */
    protected boolean updatePending;
    /**
     * The last entered time, handed to MainActivity as extras by openMainScreen.
     */
    int hour;
    int minute;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;
    FingerprintHelper fingerprintHelper;
    private ProgressDialog progressDialog;
    /**
     * Built before showFbInterstitial is called, because that ad's dismissed and error callbacks
     * start it.
     */
    private Intent resetIntent;
    private InterstitialAd fbInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;

    /**
     * When the alarm is off, passing 0 makes scheduleAlarm cancel, so turning the alarm off also
     * removes a pending ring.
     */
    private void updateAlarmSchedule () {
        long triggerTime = 0;
        if (alarmEnabled) {
            triggerTime = computeNextAlarmTime((int) alarmValue);
        }
        scheduleAlarm(triggerTime);
    }

    /** Schedules the alarm's ring (ClockAlarmReceiver) at alarmTime; 0 cancels it. */
    private void scheduleAlarm(long alarmTime) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The request code 0 and the same intent are used every time, so setExact replaces the
        // earlier alarm and cancel matches it.
        PendingIntent ring = PendingIntent.getBroadcast(this, 0, new Intent(this, ClockAlarmReceiver.class), 0);
        if (alarmTime == 0L) {
            alarmManager.cancel(ring);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, ring);
        }
    }

    /**
     * Returns the earliest future moment among today at h:m, today at h+12:m, and tomorrow at h:m.
     * The hour and minute come from the field alarmValue.
     */
    private long computeNextAlarmTime(int alarmValue) {
        // For example, alarmValue 37 gives hour floor(7.4) = 7 and minute (37 % 5 = 2) × 12 = 24.
        int hour = (int) Math.floor((double) (this.alarmValue / 5.0F));
        int minute = (int) (this.alarmValue % 5.0F) * 12;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If today's 7:24 has passed, 19:24 is tried. If that has passed too, the result is
        // today's 7:24 plus one INTERVAL_DAY.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.set(Calendar.HOUR_OF_DAY, hour + 12);
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                return calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
            }
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Passes the entered hour and minute as extras, then finishes, so this lock screen is not left
     * on the back stack.
     */
    private void openMainScreen() {
        Intent intent = new Intent(ClockLockActivity.this, MainActivity.class);
        intent.putExtra("intent_cache_passcode1", this.hour);
        intent.putExtra("intent_cache_passcode2", this.minute);
        this.startActivity(intent);
        this.finish();
        // Checked after the main screen is started; when isSoundSafeEnabled() is true,
        // setLockMode(4) runs.
        if (((TimeLockApplication) this.getApplication()).isSoundSafeEnabled()) {
            this.setLockMode(4);
        }
    }

    /**
     * Calls c() only when the AdMob interstitial exists and b() returns true.
     */
    private void showAdMobInterstitial() {
        if (admobInterstitial != null) {
            if (admobInterstitial.b()) {
                admobInterstitial.c();
            }
        }
    }

    /**
     * Returns true for null or an empty string, and false for any string with at least one
     * character.
     */
    private static boolean isBlank(String value) {
        boolean result;
        if (value != null && !value.isEmpty()) {
            if (value.length() > 0) {
                result = false;
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * Each of the four digit images is redrawn only when it differs from the value last shown, so
     * a tick touches only the ImageViews that changed.
     */
    private void updateDigitViews(int hourTens, int hourOnes, int minuteTens, int minuteOnes) {
        boolean changed = false;

        ImageView hourTensView;
        if (hourTens != shownHourTens) {
            hourTensView = (ImageView) findViewById(R.id.clockHour0);
            setDigitImage(hourTensView, hourTens);
            shownHourTens = hourTens;
            changed = true;
        }

        ImageView hourOnesView;
        if (hourOnes != shownHourOnes) {
            hourOnesView = (ImageView) findViewById(R.id.clockHour1);
            setDigitImage(hourOnesView, hourOnes);
            shownHourOnes = hourOnes;
            changed = true;
        }

        ImageView minuteTensView;
        if (minuteTens != shownMinuteTens) {
            minuteTensView = (ImageView) findViewById(R.id.clockMinute0);
            setDigitImage(minuteTensView, minuteTens);
            shownMinuteTens = minuteTens;
            changed = true;
        }

        ImageView minuteOnesView;
        if (minuteOnes != shownMinuteOnes) {
            minuteOnesView = (ImageView) findViewById(R.id.clockMinute1);
            setDigitImage(minuteOnesView, minuteOnes);
            shownMinuteOnes = minuteOnes;
            changed = true;
        }

        // While a hand is dragged in setting mode with the sound indicator on, each change of the
        // shown digits calls setLockMode(1).
        if (changed && ringing && settingMode && requestState == ClockRequest.RequestCurrentTimeMoving.ordinal()) {
            setLockMode(1);
        }

    }

    /**
     * Loaded in onResume from isSoundIndicatorEnabled.
     */
    private boolean ringing = false;

    /**
     * Returns degrees clockwise from 12 o'clock with screen y growing downward. For a touch 100 px
     * right and 100 px above the centre (dx 100, dy -100), atan(100/100) gives 45. For dx 100, dy
     * 100 it gives 45 + 90 = 135, and for dx -100, dy 100 it gives 45 + 180 = 225.
     */
    private static float angleOf(float dx, float dy) {
        if (dx != 0.0f && dy != 0.0f) {
            return dx > 0.0f && dy > 0.0f ? (float) Math.toDegrees(Math.atan((double) (dy / dx))) + 90.0f : (dx > 0.0f && dy < 0.0f
                    ? (float) Math.toDegrees(Math.atan((double) (dx / -dy))) :
                    (!(dx >= 0.0f) && !(dy <= 0.0f) ? (float) Math.toDegrees(Math.atan((double) (-dx / dy))) + 180.0f :
                            (float) Math.toDegrees(Math.atan((double) (-dy / -dx))) + 270.0f));
        } else {
            // On an axis: straight up (dx 0, dy < 0) is 0, down is 180, right is 90, left is 270,
            // and the exact centre gives 0.
            return dx == 0.0f ? (dy > 0.0f ? 180.0f : 0.0f) : (dx < 0.0f ? 270.0f : 90.0f);
        }
    }

    /**
     * Showing the banner clears its text, which the tick loop then fills with the seconds left.
     * The centre button is disabled, so no entry can be started during the lockout.
     */
    private void showHackerBlock(boolean visible) {
        hackerBlockVisible = visible;
        ImageView centerButton = (ImageView) this.findViewById(R.id.clockCenterButton);
        TextView blockView;
        if (visible) {
            blockView = (TextView) this.findViewById(R.id.hackerBlock);
            blockView.setText("");
            blockView.setVisibility(View.VISIBLE);
            centerButton.setEnabled(false);
        } else {
            this.findViewById(R.id.hackerBlock).setVisibility(View.GONE);
            centerButton.setEnabled(true);
        }
    }

    /**
     * Acts only when the requested state differs from hackerBlockVisible, so calling it on every
     * tick costs nothing extra.
     */
    private void setHackerBlock(boolean switchOn) {
        boolean isBlockVisible = hackerBlockVisible;
        if (switchOn != isBlockVisible) {
            showHackerBlock(switchOn);
        }
    }

    private void setTimeState(int state) {
        requestState = state;
    }

    /**
     * The second-hand view is hidden while the alarm hand or setting mode uses the dial, and shown
     * again for plain clock mode.
     */
    private void setSecondHandVisible(boolean state) {
        View view = this.findViewById(R.id.clockSecondView);
        this.setViewVisibilityCompat(state, view);
    }

    private void setAlarmHandVisible(boolean state) {
        View view = this.findViewById(R.id.clockAlarmView);
        this.setViewVisibilityCompat(state, view);
    }

    /**
     * Every branch ends in applyVisibility, whatever the SDK level.
     */
    private void setViewVisibilityCompat (boolean visible, View view) {
        if (Build.VERSION.SDK_INT < 11) {
            this.applyVisibility(visible, view);
        } else if (Build.VERSION.SDK_INT < 11) {
            this.applyVisibilityLegacy(visible, view);
        } else {
            this.setViewVisibility(visible, view);
        }
    }

    private void setViewVisibility(boolean visibility, View view) {
        this.applyVisibility(visibility, view);
    }

    /**
     * Hiding first clears the view's animation, which drops the rotation kept by fillAfter. A hand
     * shown again keeps its default angle until the next animation starts on it.
     */
    private void applyVisibility(boolean visible, View view) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            view.clearAnimation();
            visibility = View.GONE;
        }

        view.setVisibility(visibility);
    }

    private void applyVisibilityLegacy(boolean visible, View view) {
        this.applyVisibility(visible, view);
    }

    /**
     * The progress dialog is shown and resetIntent carries the hour and minute saved at
     * registration. showFbInterstitial starts TimeResetActivity once its ad is dismissed or fails.
     */
    private void startResetFlow() {
        progressDialog.show();
        resetIntent = new Intent(this, TimeResetActivity.class);
        resetIntent.putExtra("intent_cache_passcode1", prefs.getInt("hour", 0));
        resetIntent.putExtra("intent_cache_passcode2", prefs.getInt("minute", 0));
        showFbInterstitial();
        if (((TimeLockApplication)getApplication()).isSoundSafeEnabled()) {
            setLockMode(4);
        }
    }

    /**
     * Ignored in setting mode, so the alarm cannot be toggled mid-entry. Turning it off also
     * cancels notification id 0.
     */
    private void setAlarmEnabled(boolean enabled) {
        if (!settingMode) {
            if (!enabled) {
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(0);
            }

            alarmEnabled = enabled;
            updateAlarmTouchListener();
            updateAlarmSchedule();
        }

    }

    /**
     * With the alarm on, the dial accepts drags on the alarm hand, and the touch-up state snaps
     * that hand to savedAlarmValue. With it off, touches are detached and the ticker returns to
     * showing the current time.
     */
    private void updateAlarmTouchListener() {
        ClockRequest request;
        if (alarmEnabled) {
            this.findViewById(R.id.clockBaseView).setOnTouchListener(touchListener);
            this.findViewById(R.id.alarmView).setEnabled(true);
            this.setSecondHandVisible(false);
            this.setAlarmHandVisible(true);
            savedAlarmValue = alarmValue;
            request = ClockRequest.RequestCurrentAlarmTouchUp;
        } else {
            this.findViewById(R.id.clockBaseView).setOnTouchListener(null);
            this.findViewById(R.id.alarmView).setEnabled(false);
            this.setAlarmHandVisible(false);
            this.setSecondHandVisible(true);
            request = ClockRequest.RequestUpdateTime;
        }

        this.setTimeState(request.ordinal());
    }

    /**
     * For example, 59,500 ms left gives 59,500 / 1000 + 1 = 60 seconds, so the banner counts down
     * to 1, never 0. The text is set only when it changes.
     */
    private void updateLockoutCountdown() {
        if (System.currentTimeMillis() < lockoutUntil) {
            int secondsLeft = (int) ((lockoutUntil - System.currentTimeMillis()) / 1000L + 1L);
            TextView blockView = (TextView) this.findViewById(R.id.hackerBlock);
            if (!blockView.getText().toString().equals(Integer.toString(secondsLeft))) {
                blockView.setText(Integer.toString(secondsLeft));
            }
        } else {
            // Once the lockout time has passed, the text is cleared and setHackerBlock hides the
            // banner, re-enabling the centre button.
            TextView blockView = (TextView) this.findViewById(R.id.hackerBlock);
            blockView.setText("");
            this.setHackerBlock(false);
        }

    }

    /**
     * With a negative previousValue, the hand jumps with a 0 ms animation; otherwise it turns over
     * 300 ms from the old angle. Either way the end listener posts the next tick, but only when
     * clockAlarmView is not GONE.
     */
    private void setAlarmHand (float value, float previousValue) {
        float toAngle = AngleUtils.valueToAngle(value) + 90.0f;
        long duration = 0;
        float fromAngle = toAngle;
        if (previousValue >= 0.0f) {
            fromAngle = AngleUtils.valueToAngle(previousValue) + 90.0f;
            duration = 300;
        }

        Animation animation = this.createShortestRotation(fromAngle, toAngle, this.getCenterX(),
                this.getCenterY(), (int) duration);
        animation.setAnimationListener(animationEndListener);
        View alarmView = this.findViewById(R.id.clockAlarmView);
        if (alarmView.getVisibility() != View.GONE) {
            alarmView.startAnimation(animation);
        }

    }

    private void setAlarmHandAlt(float value, float previousValue) {
        this.setAlarmHand(value, previousValue);
    }

    private void setAlarmHandVariant(float value, float previousValue) {
        this.setAlarmHand(value, previousValue);
    }

    /**
     * For example, going from 350 to 10 compares 350 − 10 = 340 with 10 + 360 − 350 = 20. It
     * therefore animates from -10 to 10, turning 20° forward instead of 340° back.
     */
    private Animation createShortestRotation(float fromDegrees, float toDegrees, float pivotX, float pivotY, int duration) {
        // Starts a full turn earlier when that is the shorter way round
        return createRotation(fromDegrees - toDegrees > toDegrees + 360.0f - fromDegrees ? fromDegrees - 360.0f : fromDegrees,
                toDegrees, pivotX, pivotY, duration);
    }

    /**
     * The pivot is given in absolute pixels inside the rotated view. setFillAfter keeps the final
     * angle once the animation ends, which is what holds each hand in place between ticks.
     */
    private Animation createRotation(float fromDegrees, float toDegrees, float pivotX, float pivotY, int duration) {
        Animation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Reached from the centre button and from a shake. Entering starts a new entry; leaving judges
     * the time currently set on the hands.
     */
    private void toggleSettingMode() {
        if (settingMode) {
            exitSettingMode();
        } else {
            enterSettingMode();
        }
    }

    /**
     * Each tap flips the alarm on or off through setAlarmEnabled, which does nothing while in
     * setting mode.
     */
    class AlarmClickListener implements View.OnClickListener {

        final ClockLockActivity activity;

        AlarmClickListener(ClockLockActivity clockLockactivity) {
            activity = clockLockactivity;
        }

        @Override
        public void onClick(View view) {
            activity.setAlarmEnabled(!activity.alarmEnabled);
        }
    }

    /**
     * Binds AlarmClickListener to the alarmClick view; it is called once from onCreate, after
     * setContentView.
     */
    private void setupAlarmClick() {
        View alarmClick = this.findViewById(R.id.alarmClick);
        alarmClick.setOnClickListener(new AlarmClickListener(this));
    }

    /**
     * Every branch ends in setAlarmHand with the same arguments.
     */
    private void animateAlarmHandByVersion(float value, float previousValue) {
        if (Build.VERSION.SDK_INT < 11) {
            this.setAlarmHand(value, previousValue);
        } else if (Build.VERSION.SDK_INT < 12) {
            this.setAlarmHandVariant(value, previousValue);
        } else {
            this.setAlarmHandAlt(value, previousValue);
        }

    }

    /**
     * A previousValue of zero or more means a committed release: the hand animates from the old
     * value, and the alarm is stored and rescheduled. A negative previousValue renders a live
     * drag, and the digits always show the value as hours and minutes.
     */
    void onDialAngleChanged(float value, float previousValue) {
        if (previousValue >= 0.0f) {
            this.animateAlarmHandByVersion(value, previousValue);
            alarmValue = value;
            this.updateAlarmSchedule();
        } else if (alarmValue == value) {
            this.resumeCountdown();
        } else {
            this.animateAlarmHandByVersion(value, -1.0f);
            alarmValue = value;
        }

        // For example, value 37.4 rounds to 37, showing hour 7 and minute 24. isAm is forced true
        // so the digits stay between 00 and 11 hours.
        value = (float) Math.round(value);
        this.getDragTime().isAm = true;
        ClockTime time = this.getDragTime();
        time.hour = (float) Math.floor((double) (value / 5.0f));
        time = this.getDragTime();
        time.minute = value % 5.0f * 12.0f;
        this.displayTime(this.getDragTime());
    }

    /**
     * Touches go to the hour and minute hands, blinking and the other hands stop, and the
     * zero-animation state turns the dial to 12:00 for a fresh entry.
     */
    private void enterSettingMode() {
        settingMode = true;
        this.findViewById(R.id.clockBaseView).setOnTouchListener(touchListener);
        this.setSeparatorBlinking(false);
        this.setAlarmHandVisible(false);
        this.setSecondHandVisible(false);
        this.setTimeState(ClockRequest.RequestZeroTimeAnimation.ordinal());
    }

    /**
     * Checks the time on the hands with validatePassword, then routes by validationResult. A
     * positive result unlocks, -2 starts the reset flow, -1 counts a failure, and 0 either
     * continues registration or returns to the clock.
     */
    private void exitSettingMode() {
        if (settingMode) {
            this.validatePassword();
            if (validationResult <= 0) {
                // For -2, settingMode stays true and the next tick runs startResetFlow.
                if (validationResult == -2) {
                    this.setTimeState(ClockRequest.RESET.ordinal());
                } else if (validationResult != 0) {
                    this.handleFailedAttempt();
                } else if (isBlank(storedPassword)) {
                    this.setTimeState(ClockRequest.RequestZeroTimeAnimation.ordinal());
                } else {
                    // This branch is reached when the result is 0 but a code already exists; the
                    // dial returns to clock or alarm mode without counting a failure.
                    this.setSeparatorBlinking(true);
                    ClockRequest request;
                    if (alarmEnabled) {
                        this.setAlarmHandVisible(true);
                        savedAlarmValue = alarmValue;
                        request = ClockRequest.RequestCurrentAlarmTouchUp;
                    } else {
                        findViewById(R.id.clockBaseView).setOnTouchListener(null);
                        this.setSecondHandVisible(true);
                        request = ClockRequest.RequestUpdateTime;
                    }

                    this.setTimeState(request.ordinal());
                    settingMode = false;
                }
            } else {
                // After a correct entry, all counters are cleared. With settingMode false and
                // validationResult positive, the next zero-animation tick switches to Finish,
                // which opens the main screen.
                failCount = 0;
                attemptCount = 0;
                lockoutUntil = 0L;
                findViewById(R.id.clockBaseView).setOnTouchListener(null);
                this.setTimeState(ClockRequest.RequestZeroTimeAnimation.ordinal());
                settingMode = false;
            }
        }

    }

    /**
     * Leaves setting mode the same way as the 0-result branch of exitSettingMode, and is used
     * after a failure that starts or meets a lockout.
     */
    private void restoreHandsAfterAttempt() {
        ClockRequest request;
        this.setSeparatorBlinking(true);
        if (alarmEnabled) {
            this.setAlarmHandVisible(true);
            savedAlarmValue = alarmValue;
            request = ClockRequest.RequestCurrentAlarmTouchUp;
        } else {
            this.findViewById(R.id.clockBaseView).setOnTouchListener(null);
            this.setSecondHandVisible(true);
            request = ClockRequest.RequestUpdateTime;
        }

        this.setTimeState(request.ordinal());
        settingMode = false;
    }

    /**
     * Called after each counted failure; it is protected and empty here, so it does nothing unless
     * overridden.
     */
    protected void onLockoutEnd() {
    }

    private void handleFailedAttempt() {
        // During an active lockout the entry is not counted: the banner is shown and the clock
        // returns to normal mode.
        if (System.currentTimeMillis() < lockoutUntil) {
            this.setHackerBlock(true);
            this.restoreHandsAfterAttempt();
        } else {

            this.setLockMode(2);
            ++failCount;
            ++attemptCount;

            // Checked before the lockout schedule: the fifth counted failure, with the
            // PreferenceKeys.keys[0] feature and self-destruction both enabled, clears the code
            // and runs InitTask instead of locking out.
            if (failCount >= 5 && ((TimeLockApplication) this.getApplication()).isFeatureEnabled(PreferenceKeys.keys[0])
                    && ((TimeLockApplication) this.getApplication()).isSelfDestructionEnabled()) {
                this.setTimeState(ClockRequest.RequestZeroTimeAnimation.ordinal());
                AlertDialog dialog = (new AlertDialog.Builder(this))
                        .setTitle(R.string.clock_password_destruction_title)
                        .setMessage(R.string.clock_password_destruction)
                        .setNeutralButton(R.string.btn_ok1, new DialogOkListener(this)).create();
                dialog.show();
                failCount = 0;
                // Saving an empty code means the next onResume finds it blank and starts a new
                // registration.
                storedPassword = "";
                repeatPassword = storedPassword;
                savePassword((TimeLockApplication) this.getApplication(), storedPassword);
                // Runs on a background thread through MediaCaptureActivity.executeTask, handing
                // the vault's stores to the application's purgeStorage.
                MediaCaptureActivity.executeTask(new InitTask(this));
                return;
            } else if (attemptCount < 3) {
                Toast.makeText(this, R.string.clock_password_fail, Toast.LENGTH_SHORT).show();
                this.setTimeState(ClockRequest.RequestZeroTimeAnimation.ordinal());
            } else {
                // Counted failures 3, 4 and 5 lock entries for 60, 120 and 240 seconds; every
                // later failure locks for 600. attemptCount is cleared only by a correct entry.
                int delaySeconds;
                switch (attemptCount) {
                    case 3:
                        delaySeconds = 60;
                        break;
                    case 4:
                        delaySeconds = 120;
                        break;
                    case 5:
                        delaySeconds = 240;
                        break;
                    default:
                        delaySeconds = 600;
                        break;
                }

                // For example, the fourth counted failure sets lockoutUntil to now + 120 × 1000
                // ms, and the dialog's message is formatted with 120.
                lockoutUntil = System.currentTimeMillis() + (long) delaySeconds * 1000L;
                String message = String.format(getString(R.string.clock_password_hacker_protection), delaySeconds);
                AlertDialog dialog = (new AlertDialog.Builder(this))
                        .setTitle(R.string.clock_password_hacker_protection_title)
                        .setMessage(message)
                        .setNeutralButton(R.string.btn_ok1, null).create();
                dialog.show();
                this.setHackerBlock(true);
                this.restoreHandsAfterAttempt();
            }

            this.onLockoutEnd();
        }

    }

    /**
     * The pivot X for hand rotations is half of clockBaseView's width, cached once positive.
     */
    private float getCenterX() {
        if (centerX <= 0.0f) {
            centerX = (float) this.findViewById(R.id.clockBaseView).getWidth() / 2.0f;
        }

        return centerX;
    }

    /**
     * Every branch ends in blinkSeparator with the same flag.
     */
    void setSeparatorBlinking(boolean state) {
        if (Build.VERSION.SDK_INT < 11) {
            this.blinkSeparator(state);
        } else if (Build.VERSION.SDK_INT < 11) {
            this.blinkSeparatorLegacy(state);
        } else {
            this.blinkSeparatorAlt(state);
        }

    }

    void blinkSeparatorAlt(boolean state) {
        this.blinkSeparator(state);
    }

    void blinkSeparatorLegacy(boolean state) {
        this.blinkSeparator(state);
    }

    /**
     * Fades the separator from opaque to clear over 400 ms and back, repeating without end, which
     * gives an 800 ms blink cycle. Passing false stops it by clearing the animation.
     */
    void blinkSeparator(boolean state) {
        if (state) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(-1);
            animation.setDuration(400);
            this.findViewById(R.id.clockSeparator).startAnimation(animation);
        } else {
            this.findViewById(R.id.clockSeparator).clearAnimation();
        }

    }

    /**
     * A tap on the centre button enters or leaves setting mode. While a lockout banner is shown,
     * showHackerBlock disables this button.
     */
    class CenterClickListener implements View.OnClickListener {

        final ClockLockActivity activity;

        CenterClickListener(ClockLockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.toggleSettingMode();
        }
    }

    /**
     * num must be 0 to 9, because it indexes the ten cached drawables directly.
     */
    void setDigitImage(ImageView imageView, int num) {
        Drawable[] drawables = getDigitDrawables();
        Drawable drawable = drawables[num];
        imageView.setImageDrawable(drawable);
    }

    /**
     * PM adds 12, and an AM hour that rounds to 12 wraps to 0, so 11.6 AM shows 00 and 3 PM shows
     * 15. A minute that rounds to 60 shows as 00; for 15:07 the digits passed are 1, 5, 0 and 7.
     */
    void displayTime(ClockTime time) {
        int displayHour = (time.isAm ? 0 : 12) + Math.round(time.hour);
        if (time.isAm && displayHour > 11) {
            displayHour -= 12;
        }
        int displayMinute = Math.round(time.minute);
        if (displayMinute > 59) {
            displayMinute -= 60;
        }
        updateDigitViews(displayHour / 10, displayHour % 10, displayMinute / 10, displayMinute % 10);
    }

    /**
     * When the target equals the last animated time (and equals previous, if given), nothing is
     * animated and the next tick is posted directly. Otherwise the hands animate and the target
     * becomes the new userTime.
     */
    void moveHands (ClockTime time, ClockTime previous) {
        if (time != null) {
            if (previous == null) {
                if (getUserTime().equalsTime(time)) {
                    this.resumeCountdown();
                    return;
                }

                previous = null;
            } else if (getUserTime().equalsTime(time) && time.equalsTime(previous)) {
                this.resumeCountdown();
                return;
            }

            // userTime is updated only after the animations are started, so the next tick compares
            // against the position the hands are now heading to.
            this.animateTimeHands(time, previous);
            getUserTime().copyFrom(time);
        }

    }

    /**
     * Every branch ends in animateHands; the digit display is updated after the hands.
     */
    void animateTimeHands(ClockTime time, ClockTime previous) {
        if (time != null) {
            if (Build.VERSION.SDK_INT < 11) {
                this.animateHands(time, previous);
            } else if (Build.VERSION.SDK_INT < 12) {
                this.animateHandsVariant(time, previous);
            } else {
                this.animateHandsAlt(time, previous);
            }
            this.displayTime(time);
        }
    }

    /**
     * Target angles come from AngleUtils plus 90. Start angles are computed here at 6° per minute
     * or second and 30° per hour, plus the same 90. With useAnim, the bigger hands include the
     * progress of the smaller unit.
     */
    void animateHands(ClockTime time, ClockTime previous) {
        if (time != null) {
            float secondAngle = AngleUtils.secondToAngle(time.second) + 90.0f;
            float minuteAngle = AngleUtils.valueToAngle(time.minute) + 90.0f;
            float hourAngle = AngleUtils.hourToAngle(time.hour) + 90.0f;
            if (time.useAnim) {
                minuteAngle = AngleUtils.minuteSecondToAngle(time.minute, time.second) + 90.0f;
                hourAngle = AngleUtils.hourMinuteToAngle(time.hour, time.minute) + 90.0f;
            }
            float fromSecond;
            float fromMinute;
            float fromHour;
            int duration;
            // When a different previous time is given, the hands turn over 300 ms from it. For
            // example, previous 3:30 with useAnim gives fromHour = 3 × 30 + 90 + 30/60 × 30 = 195.
            if (previous != null && !previous.equalsTime(time)) {
                float previousSecond = previous.second;
                fromSecond = previousSecond * 6.0f + 90.0f;
                float previousMinute = previous.minute;
                fromMinute = previousMinute * 6.0f + 90.0f;
                fromHour = previous.hour * 5.0f * 6.0f + 90.0f;
                if (previous.useAnim) {
                    fromMinute += previousSecond / 60.0f * 6.0f;
                    fromHour += previousMinute / 60.0f * 5.0f * 6.0f;
                }
                duration = 300;
            } else {
                fromMinute = minuteAngle;
                fromSecond = secondAngle;
                fromHour = hourAngle;
                duration = 0;
            }
            Animation secondAnimation = createShortestRotation(fromSecond, secondAngle, getCenterX(), getCenterY(), duration);
            Animation minuteAnimation = createShortestRotation(fromMinute, minuteAngle, getCenterX(), getCenterY(), duration);
            Animation hourAnimation = createShortestRotation(fromHour, hourAngle, getCenterX(), getCenterY(), duration);
            // The end listener sits on the hour animation because that hand is always started; the
            // second hand may be GONE and skipped.
            hourAnimation.setAnimationListener(animationEndListener);
            View secondView = findViewById(R.id.clockSecondView);
            if (secondView.getVisibility() != View.GONE) {
                secondView.startAnimation(secondAnimation);
            }
            findViewById(R.id.clockMinuteView).startAnimation(minuteAnimation);
            findViewById(R.id.clockHourView).startAnimation(hourAnimation);
        }
    }

    void animateHandsVariant(ClockTime time, ClockTime previous) {
        this.animateHands(time, previous);
    }

    void animateHandsAlt(ClockTime time, ClockTime previous) {
        this.animateHands(time, previous);
    }

    /**
     * Loads the ten digit drawables on first use and reuses them for every later digit update.
     */
    Drawable[] getDigitDrawables() {
        if (digitDrawableCache == null) {
            digitDrawableCache = new Drawable[DIGIT_IMAGES.length];

            for (int index = 0; index < DIGIT_IMAGES.length; ++index) {
                digitDrawableCache[index] = this.getResources().getDrawable(DIGIT_IMAGES[index]);
            }
        }

        return digitDrawableCache;
    }

    /**
     * The bitmap is written to lock_bg.jpg on a background thread by BackgroundSaveTask.
     */
    void saveLockBackground(Context context, Bitmap bitmap) {
        (new BackgroundSaveTask(this, bitmap)).execute();
    }

    /**
     * Fits the clock to the shorter screen side using a 640 px design. For a 1080 × 1920 screen at
     * 480 dpi, padding = floor(1080 / 480 × 10) = 22 and scale = (1080 − 44) / 640 ≈ 1.619. That
     * gives a 145 px centre and 76 × 101 px digits.
     */
    public static void layoutClockViews(Activity activity) {
        // Looks up the platform's status_bar_height dimension; if it is not found, 0 is used. It
        // is subtracted only when the screen is wider than tall.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        float padding = (float) Math.floor((widthPixels < heightPixels ? (float) widthPixels : heightPixels) * 1.0F
                / displayMetrics.densityDpi * 10.0F);
        setViewPadding(activity.findViewById(R.id.clockPage), padding, padding, padding, padding);
        // Sizes are laid out for a 640 px wide clock face
        float scale = (widthPixels < heightPixels ? widthPixels - padding * 2.0F
                : heightPixels - padding * 2.0F - statusBarHeight) / 640.0F;
        float centerSize = 90.0F * scale;
        setViewSize(activity.findViewById(R.id.clockCenter), centerSize, centerSize);
        setViewSize(activity.findViewById(R.id.clockCenterButton), centerSize, centerSize);
        // setViewMargins takes top first, so the number row gets a top margin of 20 × scale.
        setViewMargins(activity.findViewById(R.id.clockNumbers), 20.0F * scale, 0.0F, 0.0F, 0.0F);
        float digitWidth = 47.0F * scale;
        float digitHeight = 63.0F * scale;
        setViewSize(activity.findViewById(R.id.clockSeparator), 24.0F * scale, scale * 70.0F);
        setViewSize(activity.findViewById(R.id.clockHour0), digitWidth, digitHeight);
        setViewSize(activity.findViewById(R.id.clockHour1), digitWidth, digitHeight);
        setViewSize(activity.findViewById(R.id.clockMinute0), digitWidth, digitHeight);
        setViewSize(activity.findViewById(R.id.clockMinute1), digitWidth, digitHeight);
    }

    /**
     * Casts truncate, so a width of 145.69 becomes 145. The view must already have layout params.
     */
    public static void setViewSize(View view, float width, float height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        view.setLayoutParams(layoutParams);
    }

    public static void setViewPadding(View view, float left, float top, float right, float bottom) {
        view.setPadding((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * The parameter order is top, left, bottom, right. The view's layout params must be
     * MarginLayoutParams, or the cast throws.
     */
    public static void setViewMargins(View view, float top, float left, float bottom, float right) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = (int) top;
        layoutParams.leftMargin = (int) left;
        layoutParams.bottomMargin = (int) bottom;
        layoutParams.rightMargin = (int) right;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Deterministic: seeds java.util.Random with the hour and then the minute, and joins each
     * generator's first nextInt as decimal text. The MD5 hex of that text is returned, so the same
     * time always gives the same 32-character code.
     */
    public static String generateHashedCode(int hourSeed, int minuteSeed) {
        Random hourRandom = new Random(hourSeed);
        String hourPart = Integer.toString(hourRandom.nextInt());
        Random minuteRandom = new Random(minuteSeed);
        String minutePart = Integer.toString(minuteRandom.nextInt());
        return md5Hex(hourPart + minutePart);
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns two lowercase hex digits
     * per byte. Any exception yields an empty string.
     */
    public static final String md5Hex (String text) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte[] hash = digest.digest();
            StringBuffer buffer = new StringBuffer();
            int length = hash.length;

            String hex;
            for (int index = 0; index < length; ++index) {
                byte value = hash[index];

                // Masking with 255 maps negative bytes to 0 to 255, and the loop left-pads to two
                // digits. For example, byte -1 becomes ff and byte 5 becomes 05.
                for (hex = Integer.toHexString(value & 255); hex.length() < 2; hex = "0" + hex) {
                }

                buffer.append(hex);
            }

            result = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Writes the given bitmap as JPEG at quality 100 to lock_bg.jpg in the app's files directory,
     * off the UI thread.
     */
    class BackgroundSaveTask extends AsyncTask<Void, Void, Void> {
        private final Bitmap bitmap;
        final ClockLockActivity activity;

        BackgroundSaveTask(ClockLockActivity activity, Bitmap bitmap) {
            this.activity = activity;
            this.bitmap = bitmap;
        }

        protected Void compressInBackground(Void... params) {
            // try-with-resources closes the stream even if compress throws. An IOException is only
            // printed, so a failed write leaves no file or a partial file.
            try (FileOutputStream out = new FileOutputStream(new File(this.activity.getFilesDir() + "/lock_bg.jpg"))) {
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return this.compressInBackground(params);
        }
    }

    /**
     * commit writes synchronously before returning, so the code is on disk before the caller
     * continues.
     */
    public static void savePassword(TimeLockApplication application, String password) {
        SharedPreferences preferences = application.getSharedPreferences("passcode", Context.MODE_PRIVATE);
        preferences.edit().putString("storedPassword", password).commit();
    }

    /**
     * This is a small state machine over repeatPassword and storedPassword: first a registration
     * entry, then a confirmation, then comparisons once a code exists. The result is left in
     * validationResult for exitSettingMode.
     */
    protected void validatePassword() {
        // During a lockout, the entry is rejected before the hands are read.
        if (System.currentTimeMillis() < lockoutUntil) {
            validationResult = -1;
            return;
        }
        // Truncation to int is harmless here because the touch-up tick has already rounded the
        // user time.
        hour = (int) getUserTime().hour;
        minute = (int) getUserTime().minute;
        String code = generateHashedCode((int) getUserTime().hour, (int) getUserTime().minute);
        generateHashedCode(hourSentinel, minuteSentinel);
        // With no pending first entry, this entry is kept as repeatPassword and the user is asked
        // to enter it again; the result falls through to 0.
        if (isBlank(repeatPassword)) {
            Toast.makeText(this, R.string.clock_password_repeat, Toast.LENGTH_SHORT).show();
            repeatPassword = code;
        } else {
            // Once a code exists, a match unlocks and hands the hour, minute and code to applyKey.
            // A mismatch at 10:10 gives -2, and any other mismatch gives -1.
            if (!isBlank(storedPassword)) {
                if (code.equals(storedPassword)) {
                    validationResult = 1;
                    ((TimeLockApplication) getApplication()).applyKey(hour, minute, storedPassword);
                    return;
                }
                // 10:10 opens the password reset
                if (hour == 10 && minute == 10) {
                    validationResult = -2;
                    return;
                }
                validationResult = -1;
                return;
            }
            // A second registration entry matching the first becomes the stored code. The plain
            // hour and minute are also saved for the reset flow's extras.
            if (code.equals(repeatPassword)) {
                Toast.makeText(this, R.string.clock_password_success, Toast.LENGTH_SHORT).show();
                storedPassword = code;
                validationResult = 1;
                TimeLockApplication application = (TimeLockApplication) getApplication();
                application.applyKey(hour, minute, storedPassword);
                prefsEditor.putInt("hour", hour);
                prefsEditor.putInt("minute", minute);
                prefsEditor.commit();
                return;
            }

            // On a mismatch the registration restarts, so the next entry is treated as a new first
            // entry.
            repeatPassword = null;
            Toast.makeText(this, R.string.clock_password_retry, Toast.LENGTH_SHORT).show();
        }
        validationResult = 0;
    }

    /**
     * The Finish state of ClockTicker calls this.
     */
    protected void onUnlockSuccess() {
        openMainScreen();
    }

    /**
     * The tick body: it refreshes the lockout banner, then performs one step for the ClockRequest
     * snapshot in state. Most steps end by animating hands or posting again, and the end of that
     * animation posts the next tick.
     */
    class ClockTicker implements Runnable {

        int state;
        final ClockLockActivity activity;

        ClockTicker(ClockLockActivity activity) {
            this.activity = activity;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Finish, RESET and Nothing return without posting again, so the loop halts in those
         * states until resumeTimeUpdates or another post restarts it.
         */
        @Override
        public void run() {
            this.activity.updateLockoutCountdown();
            switch (ClockRequest.values()[this.state]) {
                // Reads the wall clock with useAnim on, so the minute and hour hands creep between
                // whole values. With previous null, each change jumps with a 0 ms animation.
                case RequestUpdateTime:
                    this.activity.getCalendarTime().setFromCalendar(Calendar.getInstance(), true);
                    this.activity.moveHands(this.activity.getCalendarTime(), null);
                    return;
                case RequestZeroTimeAnimation:
                    // This is where a correct entry becomes Finish: exitSettingMode has already
                    // cleared settingMode and left a positive result. validationResult is reset to
                    // -1 so the switch happens once.
                    if (!this.activity.settingMode && this.activity.validationResult > 0) {
                        this.activity.validationResult = -1;
                        this.activity.setTimeState(ClockRequest.Finish.ordinal());
                    }

                    if (!this.activity.settingMode && this.activity.validationResult == -2) {
                        this.activity.validationResult = -1;
                        this.activity.setTimeState(ClockRequest.RESET.ordinal());
                    }

                    // Turns the hands from userTime to 0:00. After the first pass both are equal,
                    // so later ticks only repost.
                    this.activity.moveHands(this.activity.getAlarmTime(), this.activity.getUserTime());
                    return;
                case RequestCurrentTimeMoving:
                    this.activity.moveHands(this.activity.getDragTime(), null);
                    return;
                case RequestCurrentTimeTouchUp:
                    // For example, a released hour of 11.7 rounds to 12 and wraps to 0, and a
                    // minute of 59.6 rounds to 60 and wraps to 0.
                    ClockTime time = this.activity.getDragTime();
                    time.hour = (float) Math.round(time.hour);
                    if (time.hour > 11.0F) {
                        time.hour -= 12.0F;
                    }

                    time.minute = (float) Math.round(time.minute);
                    if (time.minute > 59.0F) {
                        time.minute -= 60.0F;
                    }

                    this.activity.moveHands(time, this.activity.getUserTime());
                    // Returns to the moving state and resyncs dragTime with the committed
                    // userTime, so the next drag starts from the rounded position.
                    this.activity.setTimeState(ClockRequest.RequestCurrentTimeMoving.ordinal());
                    this.activity.getDragTime().copyFrom(this.activity.getUserTime());
                    return;
                case RequestCurrentAlarmMoving:
                    // A negative previous value makes onDialAngleChanged render the live drag
                    // without storing it as the alarm.
                    this.activity.onDialAngleChanged(this.activity.savedAlarmValue, -1.0F);
                    return;
                case RequestCurrentAlarmTouchUp:
                    // For example, 59.6 rounds to 60 and wraps to 0. Passing alarmValue as the
                    // previous value makes the hand animate and the alarm be rescheduled.
                    int rounded = Math.round(this.activity.savedAlarmValue);
                    if (rounded > 59) {
                        rounded -= 60;
                    }

                    this.activity.onDialAngleChanged(rounded, this.activity.alarmValue);
                    this.activity.setTimeState(ClockRequest.RequestUpdateTime.ordinal());
                    return;
                case Finish:
                    this.activity.onUnlockSuccess();
                    return;
                case RESET:
                    this.activity.startResetFlow();
                    return;
                // Nothing lands here: no step runs and nothing posts, so the loop stops.
                default:
                    return;
            }
        }
    }

    /**
     * Snapshots requestState into the runnable and runs it about 16 ms later on the UI thread
     * through clockBaseView.
     */
    private void postTickIfEnabled() {
        if (updatePending) {
            tickRunnable.setState(requestState);
            findViewById(R.id.clockBaseView).postDelayed(tickRunnable, 16);
        }

    }

    /**
     * Only onAnimationEnd acts: it continues the tick loop after each hand animation finishes.
     */
    class AnimationEndListener implements Animation.AnimationListener {

        final ClockLockActivity activity;

        AnimationEndListener(ClockLockActivity activity) {
            this.activity = activity;
        }

        public void onAnimationEnd(Animation animation) {
            this.activity.resumeCountdown();
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Generates an AES key named sample_key in AndroidKeyStore for CBC with PKCS7 padding, usable
     * only after user authentication. Any failure in generation is rethrown as a RuntimeException.
     */
    @SuppressLint("WrongConstant")
    protected void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder("sample_key",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes("CBC")
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings("PKCS7Padding")
                    .build());
            keyGenerator.generateKey();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depends on createKey having set keyStore and made sample_key. It returns false with a toast
     * if the key cannot be loaded or the cipher cannot be initialised for encryption.
     */
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("sample_key", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), "Faile to init cifer", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * The single entry point for continuing the tick loop; it posts only while updatePending is
     * true.
     */
    void resumeCountdown() {
        this.postTickIfEnabled();
    }

    /**
     * Background job run after the self-destruct. It opens the four stores and passes them to the
     * application's purgeStorage, then closes them.
     */
    class InitTask extends AsyncTask<Void, Void, Integer> {

        final ClockLockActivity activity;

        InitTask(ClockLockActivity activity) {
            this.activity = activity;
        }

        /**
         * Each step has its own try, so a failure, including a null left by a failed constructor,
         * skips only that step. The result is 0 in every case.
         */
        protected Integer initDatabases(Void... voids) {
            MediaDatabase mediaDatabase = null;
            CacheCleaner cacheCleaner = null;
            FileCleaner fileCleaner = null;
            SqliteCacheStore sqliteCacheStore = null;
            try {
                mediaDatabase = new MediaDatabase(this.activity.getApplicationContext());
            } catch (Exception ignored) {
            }
            try {
                mediaDatabase.init();
            } catch (Exception ignored) {
            }
            try {
                cacheCleaner = new CacheCleaner(this.activity.getApplicationContext());
            } catch (Exception ignored) {
            }
            try {
                cacheCleaner.init();
            } catch (Exception ignored) {
            }
            try {
                fileCleaner = new FileCleaner(this.activity.getApplicationContext());
            } catch (Exception ignored) {
            }
            try {
                fileCleaner.init();
            } catch (Exception ignored) {
            }
            try {
                sqliteCacheStore = new SqliteCacheStore(this.activity.getApplicationContext());
            } catch (Exception ignored) {
            }
            try {
                sqliteCacheStore.init();
            } catch (Exception ignored) {
            }
            try {
                ((TimeLockApplication) this.activity.getApplication()).purgeStorage(mediaDatabase, cacheCleaner, fileCleaner, sqliteCacheStore);
            } catch (Exception ignored) {
            }
            try {
                mediaDatabase.close();
            } catch (Exception ignored) {
            }
            try {
                cacheCleaner.close();
            } catch (Exception ignored) {
            }
            try {
                fileCleaner.close();
            } catch (Exception ignored) {
            }
            try {
                sqliteCacheStore.close();
                return 0;
            } catch (Exception ignored) {
                return 0;
            }
        }

        /**
         * The result is passed here on the UI thread, and this default body ignores it.
         */
        protected void onInitDone(Integer num) {
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return initDatabases(voids);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onInitDone(result);
        }
    }

    /**
     * Both the constructor and onClick are empty, so the button only closes the dialog.
     */
    class DialogOkListener implements DialogInterface.OnClickListener {

        DialogOkListener(ClockLockActivity activity) {
        }

        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Wired to FingerprintHelper in onCreate: a recognised finger opens the main screen directly,
     * and a rejected one vibrates for 100 ms.
     */
    class FingerprintListener implements FingerprintHelper.FingerprintCallback {
        @Override
        public void onFingerprintSuccess() {
            openMainScreen();
        }

        @Override
        public void onFingerprintFailure() {
            vibrator.vibrate(100);
        }
    }

    /**
     * Request 143 is the first-run password setup started in onCreate. Success creates the locker
     * folders and clears isFirstTime; any other result closes the lock screen, so the app cannot
     * be used without a code.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (requestCode == 143 && resultCode == RESULT_OK) {
            SharedPreferences.Editor editor = this.prefs.edit();
            LockerUtils.createLockerDirectories(this);
            editor.putBoolean("isFirstTime", false);
            editor.commit();
        } else if (requestCode == 143 && resultCode != RESULT_OK) {
            Toast.makeText(this, "You have to set password to start Application", Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    /**
     * The empty body never calls super, so the back key does not close the lock screen.
     */
    @Override
    public void onBackPressed () {

    }

    /**
     * Detects a shake from accelerometer samples: one axis must swing past ±threshold at least
     * minCount times in each direction. register keeps the latest instance in a static field.
     */
    public static class ShakeDetector implements SensorEventListener {
        private static ShakeDetector instance;
        private Calculator_Activity.OnShakeListener listener;
        /**
         * The threshold is compared with raw axis values from the accelerometer event; minCount is
         * the number of crossings needed each way.
         */
        private float threshold = 2.0f;
        private int minCount = 3;
        private int[] axisState;
        private int[] currentCounts;
        private ArrayList<ShakeDetector.SensorBundle> samples;
        /**
         * Guards samples, which onSensorChanged appends to and checkShake reads and clears.
         */
        private Object lock;
        private static SensorManager sensorManager;

        private ShakeDetector (Calculator_Activity.OnShakeListener listener) {
            if (listener == null) {
                throw new IllegalArgumentException("Shake listener must not be null");
            } else {
                this.listener = listener;
                this.samples = new ArrayList<>();
                this.lock = new Object();
            }
        }

        /**
         * Rescans every kept sample from a neutral state on each call. Samples pile up until a
         * shake is found, which then clears them.
         */
        private void checkShake () {
            synchronized (this.lock) {
                this.axisState = new int[3];
                // Positive and negative crossings per axis
                int[][] counts = {new int[2], new int[2], new int[2]};
                for (ShakeDetector.SensorBundle sample : this.samples) {
                    // A crossing counts only when the axis comes from the opposite side or from
                    // neutral. A hand held past +2 counts once, not once per sample.
                    if (sample.getX() > this.threshold && this.axisState[0] < 1) {
                        this.axisState[0] = 1;
                        counts[0][0]++;
                    }

                    if (sample.getX() < -this.threshold && this.axisState[0] > -1) {
                        this.axisState[0] = -1;
                        currentCounts = counts[0];
                        ++currentCounts[1];
                    }

                    if (sample.getY() > this.threshold && this.axisState[1] < 1) {
                        this.axisState[1] = 1;
                        currentCounts = counts[1];
                        ++currentCounts[0];
                    }

                    if (sample.getY() < -this.threshold && this.axisState[1] > -1) {
                        this.axisState[1] = -1;
                        currentCounts = counts[1];
                        ++currentCounts[1];
                    }

                    if (sample.getZ() > this.threshold && this.axisState[2] < 1) {
                        this.axisState[2] = 1;
                        currentCounts = counts[2];
                        ++currentCounts[0];
                    }

                    if (sample.getZ() < -this.threshold && this.axisState[2] > -1) {
                        this.axisState[2] = -1;
                        currentCounts = counts[2];
                        ++currentCounts[1];
                    }
                }

                // A shake: some axis crossed the threshold minCount times each way
                for (int[] axisCounts : counts) {
                    // Fires onShake once and drops the samples, so the same motion is not reported
                    // twice.
                    if (axisCounts[0] >= this.minCount && axisCounts[1] >= this.minCount) {
                        this.listener.onShake();
                        this.samples.clear();
                        return;
                    }
                }
            }
        }

        public void onAccuracyChanged (Sensor sensor, int accuracy) {
        }

        /**
         * Keeps a sample only if it is more than 200e6 ns (200 ms) after the last kept one, then
         * checks for a shake on every event.
         */
        public void onSensorChanged (SensorEvent event) {
            ShakeDetector.SensorBundle bundle = new ShakeDetector.SensorBundle(event.values[0], event.values[1], event.values[2], event.timestamp);
            synchronized (this.lock) {
                if (this.samples.size() == 0) {
                    this.samples.add(bundle);
                } else if (bundle.getTimestamp() - this.samples.get(this.samples.size() - 1).getTimestamp() > 200e6) {
                    this.samples.add(bundle);
                }
            }

            this.checkShake();
        }

        /**
         * Reuses one static SensorManager and creates a new detector on each call. It returns
         * whether the accelerometer listener was registered at game rate.
         */
        public static boolean register (Context context, Calculator_Activity.OnShakeListener listener) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            } else {
                if (ShakeDetector.sensorManager == null) {
                    ShakeDetector.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                }

                // The static instance is overwritten, so only the latest detector can be read back
                // through ShakeDetector.instance.
                instance = new ShakeDetector(listener);
                return sensorManager.registerListener(instance, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
            }
        }

        /**
         * Immutable snapshot of one accelerometer reading and its event timestamp in nanoseconds.
         */
        private class SensorBundle {

            private final float x;
            private final float y;
            private final float z;
            private final long timestamp;

            public SensorBundle (float x, float y, float z, long timestamp) {
                this.x = x;
                this.y = y;
                this.z = z;
                this.timestamp = timestamp;
            }

            public long getTimestamp () {
                return this.timestamp;
            }

            public float getX () {
                return this.x;
            }

            public float getY () {
                return this.y;
            }

            public float getZ () {
                return this.z;
            }

            public String toString () {
                return "SensorBundle{mXAcc=" + this.x + ", mYAcc=" + this.y + ", mZAcc=" + this.z + ", mTimestamp=" + this.timestamp + "}";
            }
        }
    }

    /**
     * Sets up preferences, shake and fingerprint shortcuts, the first-run password flow, the clock
     * layout, ads and button listeners. Password state is loaded later in onResume.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(ClockLockActivity.this);
        prefsEditor = prefs.edit();
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A shake toggles setting mode just as a tap on the centre button does.
        shakeEnabled = settingsPrefs.getBoolean("shake", false);
        if (shakeEnabled) {
            generateHashedCode((int) getUserTime().hour, (int) getUserTime().minute);
            ShakeDetector.register(this, new Calculator_Activity.OnShakeListener() {
                @Override
                public void onShake() {
                    toggleSettingMode();
                }
            });
            // Captured right after register so onDestroy can unregister this activity's detector.
            shakeDetector = ShakeDetector.instance;
        }
        Boolean fingerprintEnabled = settingsPrefs.getBoolean("isFinger", false);
        if (fingerprintEnabled) {
            try {
                keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
                fingerprintManager = (FingerprintManager) this.getSystemService(FINGERPRINT_SERVICE);
            } catch (Exception e) {

            }
            // Fingerprint unlock starts only with fingerprint hardware, a secure keyguard and at
            // least one enrolled finger; otherwise a toast explains what is missing.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
            } else if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
                // Show a message that the user hasn't set up a fingerprint or lock screen.
                Toast.makeText(this,
                        "Register at least one fingerprint in Settings",
                        Toast.LENGTH_LONG).show();
            } else {
                // The order matters: createKey fills keyStore, initCipher reads it, and the
                // initialised cipher is wrapped in the CryptoObject passed to the helper.
                createKey();
                boolean cipherReady = this.initCipher();
                if (cipherReady) {
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    fingerprintHelper = new FingerprintHelper(this);
                    fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintListener());
                    // This is read through settingsPrefs but written through prefsEditor; both use
                    // the same default store, so the hint shows once.
                    if (settingsPrefs.getBoolean("isFirstFinger", true)) {
                        prefsEditor.putBoolean("isFirstFinger", false);
                        prefsEditor.commit();
                        Toast.makeText(getApplicationContext(), "Hint: you can also use fingerprint", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        LockerUtils.setNightMode(getApplicationContext(), prefs.getBoolean("isNightMode", false));
        LockerUtils.fontTypeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
        LockerUtils.currentFolder = getFilesDir() + "/locker1762";
        String externalPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        // With the default 000, the length is not 4, so the default wallpaper is written once if
        // lock_bg.jpg is missing.
        String password = prefs.getString("password", "000");
        if (password.length() != 4) {
            File file = new File(getFilesDir() + "/lock_bg.jpg");
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (!file.exists()) {
                saveLockBackground(this, LockerUtils.decodeSampledAssetBitmap(this, "bg/wallpaper1.png", displayMetrics.widthPixels, displayMetrics.heightPixels));
            }
        }
        // On first run the set-password screen is started with request 143, and onActivityResult
        // handles its result.
        if (prefs.getBoolean("isFirstTime", true)) {
            Intent setPasswordIntent = new Intent(getApplicationContext(), TimeStartSetPasswordActivity.class);
            this.startActivityForResult(setPasswordIntent, 143);
            showAdMobInterstitial();
        }
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // Views exist only after setContentView, so every findViewById call below must follow it.
        this.setContentView(R.layout.activity_clock);

        layoutClockViews(this);
        this.setupAlarmClick();
        FirebaseAnalytics.getInstance(this);
        // Shared by both reset paths, whose ad callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ads Loading Please Wait....");
        ImageView policyButton = (ImageView) this.findViewById(R.id.iv_policy);
        loadAdMobInterstitial(this);
        loadAdMobAd();
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                ClockLockActivity.this.startActivity(new Intent(ClockLockActivity.this, PolicyActivity.class));
            }
        });
        View centerButton = this.findViewById(R.id.clockCenterButton);
        centerButton.setOnClickListener(new CenterClickListener(this));
        ImageView forgotButton = (ImageView) this.findViewById(R.id.btn_setfrgt);
        // Does the same as startResetFlow: it shows the dialog, builds resetIntent from the saved
        // hour and minute, and lets the ad callbacks start the reset screen.
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                progressDialog.show();
                resetIntent = new Intent(getApplicationContext(), TimeResetActivity.class);
                resetIntent.putExtra("intent_cache_passcode1", prefs.getInt("hour", 0));
                resetIntent.putExtra("intent_cache_passcode2", prefs.getInt("minute", 0));
                showFbInterstitial();
                if (((TimeLockApplication) ClockLockActivity.this.getApplication()).isSoundSafeEnabled()) {
                    ClockLockActivity.this.setLockMode(4);
                }
            }
        });
    }

    /**
     * Stops the tick loop, then saves the alarm state, failure counters and lockout time to the
     * alarm store and the code to the passcode store. This is so onResume can restore them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseTimeUpdates();
        // A null code is saved as an empty string, which onResume reads back as blank.
        if (isBlank(storedPassword)) {
            storedPassword = "";
        }
        getSharedPreferences("alarm", Context.MODE_PRIVATE).edit().putBoolean("alarmState", alarmEnabled)
                .putFloat("alarmCurrentValue", alarmValue)
                .putInt("passwordFailCount", failCount).putInt("passwordAttemptCount4Delay", attemptCount)
                .putLong("passwordAttemptDate4Delay", lockoutUntil).commit();
        savePassword((TimeLockApplication) getApplication(), storedPassword);
        // Any half-made entry is dropped; onResume decides the mode again from the stored code.
        settingMode = false;
        setSeparatorBlinking(false);
    }

    /**
     * Restarts the tick loop, restores the alarm and counters saved by onPause, and picks the
     * mode. With no stored code, registration starts in setting mode; otherwise the clock shows
     * and any active lockout banner returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((TimeLockApplication) getApplication()).resetKey();
        ((TimeLockApplication) getApplication()).wipeMediaFiles();
        resumeTimeUpdates();
        alarmEnabled = getSharedPreferences("alarm", Context.MODE_PRIVATE).getBoolean("alarmState", false);
        alarmValue = getSharedPreferences("alarm", Context.MODE_PRIVATE).getFloat("alarmCurrentValue", 0.0F);
        // Runs after the alarm fields are restored, so the touch listener, hand visibility and
        // ticker state match the saved alarm.
        updateAlarmTouchListener();
        updateAlarmSchedule();
        storedPassword = getSharedPreferences("passcode", Context.MODE_PRIVATE).getString("storedPassword", "");
        failCount = getSharedPreferences("alarm", Context.MODE_PRIVATE).getInt("passwordFailCount", 0);
        attemptCount = getSharedPreferences("alarm", Context.MODE_PRIVATE).getInt("passwordAttemptCount4Delay", 0);
        lockoutUntil = getSharedPreferences("alarm", Context.MODE_PRIVATE).getLong("passwordAttemptDate4Delay", 0L);
        TimeLockApplication application = (TimeLockApplication) getApplication();
        if (isBlank(storedPassword)) {
            Toast.makeText(this, R.string.clock_password_require, Toast.LENGTH_SHORT).show();
            // Clearing both codes makes the next validatePassword take the first-entry branch.
            repeatPassword = null;
            storedPassword = null;
            enterSettingMode();
        } else {
            // Setting repeatPassword to the code makes validatePassword skip registration and
            // compare entries against the stored code.
            repeatPassword = storedPassword;
            setSeparatorBlinking(true);
            if (System.currentTimeMillis() < lockoutUntil) {
                showHackerBlock(true);
            }
        }
        // Read on every resume, so a change to the sound indicator setting applies from the next
        // drag.
        ringing = application.isSoundIndicatorEnabled();
    }

    @Override
    protected void onDestroy() {
        // shakeDetector is set only when shake was enabled in onCreate, so only then is the
        // listener removed.
        if (shakeDetector != null) {
            ShakeDetector.sensorManager.unregisterListener(shakeDetector);
        }
        super.onDestroy();
    }

    /**
     * Creates the AdMob interstitial with the unit from LauncherActivity.adConfig; its a()
     * callback requests a new ad through loadAdMobAd.
     */
    private void loadAdMobInterstitial(Context context) {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        admobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void a() {
                ClockLockActivity.this.loadAdMobAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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
     * Builds a request with AdRequest.Builder().a() and loads only when b() returns false.
     */
    private void loadAdMobAd() {
        if (admobInterstitial != null && !admobInterstitial.b()) {
            com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().a();
            admobInterstitial.loadAd(request);
        }
    }

    /**
     * Creates a new interstitial each call. When it loads it is shown; when it is dismissed or
     * fails, the dialog closes and resetIntent is started, so resetIntent must already be set.
     */
    private void showFbInterstitial() {
        fbInterstitial = new InterstitialAd(this, LauncherActivity.adConfig.getFbInter());
        InterstitialAdListener fbInterListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("hello", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                startActivity(resetIntent);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("hello", "Interstitial ad failed to load: " + adError.getErrorMessage());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                startActivity(resetIntent);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("hello", "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                fbInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("hello", "Interstitial ad impression logged!");
            }
        };
        fbInterstitial.setAdListener(fbInterListener);
        fbInterstitial.loadAd();
    }

    /**
     * Turns drags on the dial into hand positions. In setting mode it moves the hour or minute
     * hand; otherwise it moves the alarm hand when the alarm is on. Move events only update
     * working values, and the up event commits them and sets a touch-up state for the ticker.
     */
    class ClockTouchListener implements View.OnTouchListener {

        final ClockLockActivity activity;
        private float currentAngle;

        ClockTouchListener(ClockLockActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch (View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The touch angle is measured around the dial centre with angleOf, clockwise from
                // 12 o'clock.
                float touchAngle = ClockLockActivity.angleOf(event.getX() - this.activity.getCenterX(),
                        event.getY() - this.activity.getCenterX());
                this.activity.touchStartAngle = touchAngle;
                ClockRequest request;
                if (this.activity.settingMode) {
                    float hourAngle = AngleUtils.hourToAngle(this.activity.getUserTime().hour);
                    float minuteAngle = AngleUtils.valueToAngle(this.activity.getUserTime().minute);
                    float difference = hourAngle - touchAngle;
                    // The smallest distance around the circle is used, so a hand at 350° and a
                    // touch at 5° are 15° apart: 345, 705 and -15 give 15.
                    float hourDistance = Math.min(Math.abs(difference),
                            Math.min(Math.abs(difference + 360.0f), Math.abs(difference - 360.0f)));
                    difference = minuteAngle - touchAngle;
                    float minuteDistance = Math.min(Math.abs(difference),
                            Math.min(Math.abs(difference + 360.0f), Math.abs(difference - 360.0f)));
                    // Only the nearer hand can be grabbed, and only within 15° of it. Otherwise
                    // false is returned and the gesture is ignored.
                    if (hourDistance < minuteDistance) {
                        if (hourDistance > 15.0f) {
                            return false;
                        }

                        this.activity.draggingHour = true;
                        this.activity.dragBaseAngle = hourAngle;
                    } else {
                        if (minuteDistance > 15.0f) {
                            return false;
                        }

                        this.activity.draggingHour = false;
                        this.activity.dragBaseAngle = minuteAngle;
                        // Grabbing the minute hand cancels any scheduled alarm ring.
                        this.activity.scheduleAlarm(0L);
                    }

                    // Hands dragged from here ignore seconds and minute drift, and dragTime starts
                    // as a copy of the current position.
                    this.activity.getUserTime().useAnim = false;
                    this.activity.getDragTime().copyFrom(this.activity.getUserTime());
                    request = ClockRequest.RequestCurrentTimeMoving;
                } else {
                    // Outside setting mode, only an enabled alarm hand within 15° of the touch can
                    // be dragged.
                    if (!this.activity.alarmEnabled) {
                        return false;
                    }

                    float alarmAngle = AngleUtils.valueToAngle(this.activity.alarmValue);
                    float difference = alarmAngle - touchAngle;
                    if (Math.min(Math.abs(difference), Math.min(Math.abs(difference + 360.0f),
                            Math.abs(difference - 360.0f))) > 15.0f) {
                        return false;
                    }

                    // Blinking stops during an alarm drag, and savedAlarmValue starts from the
                    // stored alarm so the first move has a base.
                    this.activity.setSeparatorBlinking(false);
                    this.activity.dragBaseAngle = alarmAngle;
                    this.activity.savedAlarmValue = this.activity.alarmValue;
                    request = ClockRequest.RequestCurrentAlarmMoving;
                }

                this.activity.setTimeState(request.ordinal());
                return true;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float touchAngle = ClockLockActivity.angleOf(event.getX() - this.activity.getCenterX(),
                        event.getY() - this.activity.getCenterX());

                // The angle is normalised into [0, 360). For example, a touch at 30°, a start at
                // 20° and a base of 355° give 365, which wraps to 5.
                for (this.currentAngle = touchAngle - this.activity.touchStartAngle + this.activity.dragBaseAngle; this.currentAngle < 0.0f; this.currentAngle += 360.0f) {
                }

                while (this.currentAngle >= 360.0f) {
                    this.currentAngle -= 360.0f;
                }

                if (this.activity.settingMode) {
                    if (this.activity.draggingHour) {
                        this.activity.getDragTime().hour = AngleUtils.angleToHour(currentAngle);
                    } else {
                        this.activity.getDragTime().minute = AngleUtils.angleToMinute(currentAngle);
                    }
                } else if (this.activity.alarmEnabled) {
                    this.activity.savedAlarmValue = AngleUtils.angleToMinute(currentAngle);
                }

                return true;
            } else if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                return false;
            } else {
                float touchAngle = ClockLockActivity.angleOf(event.getX() - this.activity.getCenterX(),
                        event.getY() - this.activity.getCenterX());

                for (this.currentAngle = touchAngle - this.activity.touchStartAngle + this.activity.dragBaseAngle; this.currentAngle < 0.0f; this.currentAngle += 360.0f) {
                }

                while (this.currentAngle >= 360.0f) {
                    this.currentAngle -= 360.0f;
                }

                // On release, the dragged value is written to userTime, and the touch-up tick
                // rounds it, animates to it and prepares the next drag.
                if (this.activity.settingMode) {
                    if (this.activity.draggingHour) {
                        this.activity.getUserTime().hour = AngleUtils.angleToHour(currentAngle);
                    } else {
                        this.activity.getUserTime().minute = AngleUtils.angleToMinute(currentAngle);
                    }

                    this.activity.setTimeState(ClockRequest.RequestCurrentTimeTouchUp.ordinal());
                } else if (this.activity.alarmEnabled) {
                    // Releasing the alarm hand stores the alarm value. The touch-up tick then
                    // animates to it, reschedules the alarm and returns to showing the current
                    // time.
                    this.activity.alarmValue = AngleUtils.angleToMinute(currentAngle);
                    this.activity.setTimeState(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
                    this.activity.setSeparatorBlinking(true);
                }

                return true;
            }
        }
    }
}
