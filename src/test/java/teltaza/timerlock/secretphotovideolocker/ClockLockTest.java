/*
 * Runs the clock-face lock under Robolectric as a user would. Drags on the face set hands by
 * angle, taps on the centre button enter and submit codes, and shakes and fingerprint results come
 * through the shadowed services. The main looper and the system clock are advanced by hand, so
 * lockout countdowns and posted work run only when a test moves time on. The tests check started
 * activities, toasts, dialogs, preferences, the stored code hash, files and database rows. The
 * started, type, accelerometerFor and shake helpers are also used by CalculatorTest.
 */
package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import calculator.applock.IntruderLoader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import droid.timelock.timevault.CacheDatabaseHelper;
import droid.timelock.timevault.PreferenceKeys;
import droid.timelock.timevault.TimeLockApplication;
import droid.timelock.timevault.TimeResetActivity;
import droid.timelock.timevault.TimeStartSetPasswordActivity;
import teltaza.timerlock.secretphotovideolocker.ui.PolicyActivity;

/**
 * The clock lock as a user runs it. The app's package is instrumented so that its
 * System.currentTimeMillis follows Robolectric's clock, which the lockouts count down on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "teltaza.timerlock.secretphotovideolocker")
public class ClockLockTest {
    private TimeLockApplication app;
    private SharedPreferences prefs;
    /**
     * Held so tests can pause and destroy the activity built by start().
     */
    private ActivityController<TimeClockActivity6> controller;

    @Before
    public void setUp() {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Runs the main-looper tasks that fall due within ms, advancing the looper clock by that much.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves the clock on at once; the ticker then runs on the new time. */
    private static void later(long ms) {
        // advanceBy moves the clock without running anything. So a 60 s countdown, after advancing
        // 58 s, shows 2 only once idle has let the ticker run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        idle(100);
    }

    /** A lock whose first run is done and whose clock code is h:m. */
    private TimeClockActivity6 lockWithCode(int h, int m) {
        // The hour and minute preferences and the saved hash must all be in place before start()
        // builds the activity.
        prefs.edit().putBoolean("isFirstTime", false).putInt("hour", h).putInt("minute", m).commit();
        ClockLockActivity.savePassword(app, ClockLockActivity.generateHashedCode(h, m));
        return start();
    }

    private TimeClockActivity6 start() {
        controller = Robolectric.buildActivity(TimeClockActivity6.class).setup();
        // Lets startup work posted in the first half second run before a test touches the face.
        idle(500);
        return controller.get();
    }

    private static void touch(View face, int action, float degrees) {
        // Uses the view's width for both axes, taking the face as square; every touch lies on a
        // circle of 70% of the half-width around the centre.
        float c = face.getWidth() / 2f, r = c * 0.7f;
        // Degrees run clockwise from 12 and screen y grows downwards, hence x = c + r·sin and y =
        // c − r·cos. For 90° on a face 200 px wide that gives (170, 100), the 3 o'clock point.
        double a = Math.toRadians(degrees);
        face.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                c + (float) (r * Math.sin(a)), c - (float) (r * Math.cos(a)), 0));
        // Gives the view a short slice of looper time after each event.
        idle(50);
    }

    /**
     * Drags a hand that rests at 12 to the given angle, as a finger does. It first waits, as a user
     * does, until the hands that showed the wall-clock time have come to rest at 12.
     */
    private static void drag(View face, float to) {
        idle(500);
        // Starting at 0° and passing through the half-way angle makes the finger sweep an arc
        // rather than jump; for 90° it goes 0°, 45°, 90°.
        touch(face, MotionEvent.ACTION_DOWN, 0);
        touch(face, MotionEvent.ACTION_MOVE, to / 2);
        touch(face, MotionEvent.ACTION_MOVE, to);
        touch(face, MotionEvent.ACTION_UP, to);
        idle(500);
    }

    /** From 00:00 in the setting mode: the minute hand, then the hour hand, then a tap on the centre. */
    private static void enterCode(ClockLockActivity clock, int h, int m) {
        View face = clock.findViewById(R.id.clockBaseView);
        // Minutes are 6° apart and hours 30°, so 3:10 becomes a drag to 60° and then one to 90°.
        drag(face, m * 6);
        drag(face, h * 30);
        tapCentre(clock);
    }

    private static void tapCentre(ClockLockActivity clock) {
        clock.findViewById(R.id.clockCenterButton).performClick();
        idle(500);
    }

    /** Submits 00:00, a wrong code, entering the setting mode first where needed. */
    private static void wrongCode(ClockLockActivity clock) {
        // settingMode is read straight from the activity to decide whether a tap to enter it comes
        // first.
        if (!clock.settingMode) {
            tapCentre(clock);
        }
        tapCentre(clock);
    }

    static Intent started(Activity activity, Class<?> type) {
        Intent intent;
        // Intents are consumed as they are read: those of other classes are dropped, and a later
        // call sees only intents queued after the match.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String storedCode() {
        // Reads storedPassword from the "passcode" preferences file, where the code hash is kept.
        return app.getSharedPreferences("passcode", 0).getString("storedPassword", "");
    }

    @Test
    public void firstRunSetsThePasswordAndQuestionThenTheClockCodeTwice() {
        TimeClockActivity6 clock = start();
        // No isFirstTime is stored, so starting the clock opens the first-run password screen.
        Intent setup = started(clock, TimeStartSetPasswordActivity.class);
        assertNotNull(setup);
        TimeStartSetPasswordActivity screen = Robolectric.buildActivity(TimeStartSetPasswordActivity.class, setup)
                .setup().get();
        type(screen, R.id.new_pwd, "2468");
        type(screen, R.id.repeat_pwd, "2468");
        screen.findViewById(R.id.create_btn).performClick();
        // Two seconds of looper time pass before llOp2 is checked for visibility.
        idle(2000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llOp2).getVisibility());
        type(screen, R.id.et_que, "Pet?");
        type(screen, R.id.et_ans, "Rex");
        screen.findViewById(R.id.save_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("2468", prefs.getString("mpass", null));
        assertEquals("Rex", prefs.getString("seq_answer", null));
        // The result is delivered by hand; afterwards isFirstTime is false and the locker1762
        // directory exists.
        shadowOf(clock).receiveResult(setup, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertFalse(prefs.getBoolean("isFirstTime", true));
        assertTrue(new File(app.getFilesDir(), "locker1762").isDirectory());

        assertTrue(clock.settingMode);
        // The first code is asked for twice. Entering 3:10 and then 3:20 fails the repeat and
        // starts over; the next two matching entries save it, open the vault and store hour 3 and
        // minute 10.
        enterCode(clock, 3, 10);
        assertEquals(clock.getString(R.string.clock_password_repeat), lastToast());
        enterCode(clock, 3, 20);
        assertEquals(clock.getString(R.string.clock_password_retry), lastToast());
        enterCode(clock, 3, 10);
        assertEquals(clock.getString(R.string.clock_password_repeat), lastToast());
        enterCode(clock, 3, 10);
        assertEquals(clock.getString(R.string.clock_password_success), lastToast());
        assertNotNull(started(clock, MainActivity.class));
        assertEquals(3, prefs.getInt("hour", -1));
        assertEquals(10, prefs.getInt("minute", -1));
        // Drains what the success left posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongCodesLockTheClockLongerEachTimeAndTakeTheIntruderPhoto() throws Exception {
        // spy_camera_activated, the registered key and a front-facing camera are all put in place
        // before any wrong code is entered.
        app.getSharedPreferences("setting", 0).edit().putBoolean("spy_camera_activated", true).commit();
        app.registerKey(PreferenceKeys.keys[4], true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        TimeClockActivity6 clock = lockWithCode(3, 10);
        TextView block = clock.findViewById(R.id.hackerBlock);
        View centre = clock.findViewById(R.id.clockCenterButton);
        // The first two wrong codes only warn, and the block counter stays hidden.
        wrongCode(clock);
        assertEquals(clock.getString(R.string.clock_password_fail), lastToast());
        wrongCode(clock);
        assertEquals(View.GONE, block.getVisibility());
        // From the third wrong code on, each one locks the centre button for 60, 120, 240 and then
        // 600 seconds, shown in a dialog and counted down in hackerBlock.
        int[] steps = {60, 120, 240, 600};
        for (int seconds : steps) {
            wrongCode(clock);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(clock.getString(R.string.clock_password_hacker_protection, seconds),
                    shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            assertEquals(View.VISIBLE, block.getVisibility());
            assertEquals(Integer.toString(seconds), block.getText().toString());
            assertFalse(centre.isEnabled());
            // Advancing all but 2 s leaves the counter at 2; the last 2 s hide it and re-enable
            // the centre.
            later(seconds * 1000L - 2000);
            assertEquals("2", block.getText().toString());
            later(2000);
            assertEquals(View.GONE, block.getVisibility());
            assertTrue(centre.isEnabled());
        }
        // The hidden preview surface comes up: the photo waiting for it is taken and recorded.
        SurfaceView surface = clock.findViewById(R.id.hiddenSurface);
        SurfaceHolder holder = surface.getHolder();
        // Each callback registered with the shadow's surface holder is called with the view's own
        // holder, as the system would call it once the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The saver thread records the photo, then sets the new-intruder mark last.
        for (int i = 0; i < 500 && !prefs.getBoolean("isNew", false); i++) {
            // The saver is a separate thread not run by the looper, so the test sleeps in real
            // time, at most 500 × 20 ms = 10 s.
            Thread.sleep(20);
        }
        assertTrue(prefs.getBoolean("isNew", false));
        // One intruder record is present once isNew is set.
        assertEquals(1, new IntruderLoader(app).loadIntruders().size());

        // With the surface up, the next wrong code is photographed at once.
        wrongCode(clock);
        // The second photo is polled for with the same 10 s limit.
        for (int i = 0; i < 500 && new IntruderLoader(app).loadIntruders().size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, new IntruderLoader(app).loadIntruders().size());
    }

    @Test
    public void theFifthWrongCodeWipesTheVaultWhenSelfDestructIsOn() {
        // Only files listed in the contents and cache tables are expected to go; kept.txt is
        // listed in neither and must survive.
        app.getSharedPreferences("setting", 0).edit().putBoolean("self_destruction_activate", true).commit();
        File vaultFile = new File(app.getFilesDir(), "locker1762/photo.jpg");
        File cached = new File(app.getFilesDir(), "cached.jpg");
        File kept = new File(app.getFilesDir(), "kept.txt");
        SQLiteDatabase db = new CacheDatabaseHelper(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("file_path", vaultFile.getPath());
        db.insert("contents", null, row);
        ContentValues cache = new ContentValues();
        cache.put("path", cached.getPath());
        db.insert("cache", null, cache);
        db.close();
        TimeClockActivity6 clock = lockWithCode(3, 10);
        try {
            vaultFile.getParentFile().mkdirs();
            assertTrue(vaultFile.createNewFile() && cached.createNewFile() && kept.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Runs AsyncTasks synchronously on the calling thread, so the wipe has finished before the
        // next assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Four wrong codes, each followed by 600 s. That outlasts the 60 s and 120 s lockouts set
        // by the third and fourth, so the centre is usable for the next code.
        for (int i = 0; i < 4; i++) {
            wrongCode(clock);
            later(600_000);
        }
        assertTrue(vaultFile.exists());
        wrongCode(clock);
        assertEquals(clock.getString(R.string.clock_password_destruction),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The fifth wrong code clears the stored code hash along with the listed files and the
        // rows of both tables.
        assertEquals("", storedCode());
        assertFalse(vaultFile.exists());
        assertFalse(cached.exists());
        assertTrue(kept.exists());
        db = new CacheDatabaseHelper(app).getReadableDatabase();
        assertEquals(0, db.rawQuery("SELECT * FROM contents", null).getCount());
        assertEquals(0, db.rawQuery("SELECT * FROM cache", null).getCount());
        db.close();
    }

    @Test
    public void tenPastTenOrForgotOpensTheResetThatSetsANewCode() {
        prefs.edit().putString("seq_question", "Pet?").putString("seq_answer", "Rex").commit();
        TimeClockActivity6 clock = lockWithCode(3, 10);
        // Enters setting mode; entering 10:10 there opens the reset screen instead of checking the
        // code.
        tapCentre(clock);
        enterCode(clock, 10, 10);
        Intent reset = started(clock, TimeResetActivity.class);
        assertNotNull(reset);
        // The extras carry the stored code's hour and minute, 3 and 10, not the 10:10 just
        // entered.
        assertEquals(3, reset.getIntExtra("intent_cache_passcode1", -1));
        assertEquals(10, reset.getIntExtra("intent_cache_passcode2", -1));

        TimeResetActivity screen = Robolectric.buildActivity(TimeResetActivity.class, reset).setup().get();
        assertEquals("Pet?", ((TextView) screen.findViewById(R.id.droid_question)).getText().toString());
        type(screen, R.id.droid_answer, "Cat");
        screen.findViewById(R.id.droid_reset_ok).performClick();
        assertEquals(screen.getString(R.string.vault_wrong_answer), lastToast());
        // Lower-case "rex" matches the stored "Rex", so the answer is compared without regard to
        // case.
        type(screen, R.id.droid_answer, "rex");
        screen.findViewById(R.id.droid_reset_ok).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.droid_code_row).getVisibility());
        NumberPicker hour = screen.findViewById(R.id.droid_hour);
        NumberPicker minute = screen.findViewById(R.id.droid_minute);
        // The pickers start at the current code, 3:10.
        assertEquals(3, hour.getValue());
        assertEquals(10, minute.getValue());
        hour.setValue(5);
        minute.setValue(25);
        screen.findViewById(R.id.droid_reset_ok).performClick();
        assertTrue(screen.isFinishing());
        // Saving 5:25 stores its hash and hour 5, so the forgot button later passes 5 as
        // intent_cache_passcode1.
        assertEquals(ClockLockActivity.generateHashedCode(5, 25), storedCode());
        assertEquals(5, prefs.getInt("hour", -1));

        clock.findViewById(R.id.btn_setfrgt).performClick();
        idle(100);
        assertEquals(5, started(clock, TimeResetActivity.class).getIntExtra("intent_cache_passcode1", -1));
    }

    @Test
    public void policyAndTheAlarmHand() {
        TimeClockActivity6 clock = lockWithCode(3, 10);
        // The policy icon opens PolicyActivity, and the page built from that intent carries the
        // policy title.
        clock.findViewById(R.id.iv_policy).performClick();
        Intent policy = started(clock, PolicyActivity.class);
        assertNotNull(policy);
        Activity page = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        assertEquals(page.getString(R.string.vault_policy_title), page.getTitle().toString());

        View alarmHand = clock.findViewById(R.id.clockAlarmView);
        View secondHand = clock.findViewById(R.id.clockSecondView);
        // The first alarm tap shows the alarm hand in place of the second hand and enables
        // alarmView.
        clock.findViewById(R.id.alarmClick).performClick();
        idle(500);
        assertEquals(View.VISIBLE, alarmHand.getVisibility());
        assertEquals(View.GONE, secondHand.getVisibility());
        assertTrue(clock.findViewById(R.id.alarmView).isEnabled());
        // A drag to 90° sets the alarm for 3 o'clock, read back as a 12-hour Calendar.HOUR of 3
        // with minute 0.
        drag(clock.findViewById(R.id.clockBaseView), 90);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = clockAlarm(alarms);
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(alarm.getTriggerAtMs());
        // The ":0" prefix turns minute 0 into "00".
        assertEquals("3:00", ring.get(Calendar.HOUR) + ":0" + ring.get(Calendar.MINUTE));
        // Registering the default alarm sound with a 1000 ms duration gives the shadowed player
        // media to prepare, and the create listener collects each player the app makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Firing the alarm plays the sound, so the newest player ends in STARTED.
        alarms.fireAlarm(alarm);
        idle(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // A second tap cancels the broadcast alarm and restores the second hand; after a third
        // tap, pausing leaves alarmState true in the "alarm" preferences.
        clock.findViewById(R.id.alarmClick).performClick();
        idle(500);
        assertNull(clockAlarm(alarms));
        assertEquals(View.GONE, alarmHand.getVisibility());
        assertEquals(View.VISIBLE, secondHand.getVisibility());
        clock.findViewById(R.id.alarmClick).performClick();
        controller.pause();
        assertTrue(app.getSharedPreferences("alarm", 0).getBoolean("alarmState", false));
    }

    /** The clock alarm's ring, the one broadcast among the alarms that the lock schedules. */
    private static ShadowAlarmManager.ScheduledAlarm clockAlarm(ShadowAlarmManager alarms) {
        // Returns the first scheduled alarm whose PendingIntent is a broadcast, skipping other
        // kinds; returns null when there is none.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isBroadcast()) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void shakingAlongAnyAxisSetsAndSubmitsTheCode() throws Exception {
        prefs.edit().putBoolean("shake", true).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor manager goes into ShakeDetector before lockWithCode builds the activity.
        Sensor accelerometer = accelerometerFor(ClockLockActivity.ShakeDetector.class, sensors);
        TimeClockActivity6 clock = lockWithCode(3, 10);
        // Along y, readings 20 ms apart are ignored, while readings 300 ms apart enter setting
        // mode.
        shake(sensors, accelerometer, 1, 20);
        assertFalse(clock.settingMode);
        shake(sensors, accelerometer, 1, 300);
        assertTrue(clock.settingMode);
        View face = clock.findViewById(R.id.clockBaseView);
        // A drag to 60° sets minute 10 and one to 90° sets hour 3; a shake along z then submits
        // 3:10, which opens the vault.
        drag(face, 60);
        drag(face, 90);
        shake(sensors, accelerometer, 2, 300);
        idle(500);
        assertNotNull(started(clock, MainActivity.class));
        controller.pause().stop().destroy();
        // Destroying the activity leaves no sensor listener registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aFingerprintOpensTheVaultWhereEnabled() {
        prefs.edit().putBoolean("isFinger", true).commit();
        // The provider from CalculatorTest answers for the "AndroidKeyStore" keystore while this
        // test runs; finally removes it by that name.
        Security.insertProviderAt(new CalculatorTest.KeyStoreStandIn(), 1);
        try {
            ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
            fingerprints.setIsHardwareDetected(true);
            shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
            // With no enrolled fingerprint, only the enrolment toast appears; after one is
            // enrolled, a fresh lock opens the vault on success.
            lockWithCode(3, 10);
            assertEquals("Register at least one fingerprint in Settings", lastToast());
            fingerprints.setDefaultFingerprints(1);
            TimeClockActivity6 clock = lockWithCode(3, 10);
            fingerprints.authenticationSucceeds();
            assertNotNull(started(clock, MainActivity.class));
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    @Test
    public void withoutAFingerprintServiceTheClockStillStarts() {
        prefs.edit().putBoolean("isFinger", true).commit();
        // Without the fingerprint service the lock still builds and only shows a toast.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        lockWithCode(3, 10);
        assertEquals("FingerPrint Hardware not found", lastToast());
    }

    /** A minute hand at 59 (354°) is taken by a touch 4° or 8° clockwise of it, either side of 12. */
    @Test
    public void aHandNear12IsTakenFromEitherSideOfIt() {
        for (float at : new float[]{358, 2}) {
            TimeClockActivity6 clock = lockWithCode(3, 9);
            // Enters setting mode; the next two drags then set 3:59.
            tapCentre(clock);
            View face = clock.findViewById(R.id.clockBaseView);
            drag(face, 354);
            drag(face, 90);
            // The hand moves by how far the finger turns, not to where the finger stops. 59 (354°)
            // plus a 60° drag is 414°, that is 54°, minute 9, whether the finger goes from 358° to
            // 58° or from 2° to 62°; the hour stays 3.
            touch(face, MotionEvent.ACTION_DOWN, at);
            touch(face, MotionEvent.ACTION_MOVE, at + 60);
            touch(face, MotionEvent.ACTION_UP, at + 60);
            idle(500);
            tapCentre(clock);
            assertEquals("3:9", clock.hour + ":" + clock.minute);
        }
    }

    /** Hands the given shake detector class the sensor manager, with an accelerometer added to it. */
    static Sensor accelerometerFor(Class<?> detector, SensorManager sensors) throws Exception {
        // Sets the class's static sensorManager field, hence the null target, so the detector uses
        // the shadowed manager; this must run before the activity is built.
        Field field = detector.getDeclaredField("sensorManager");
        field.setAccessible(true);
        field.set(null, sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adding the accelerometer to the shadow makes it available from this manager.
        shadowOf(sensors).addSensor(accelerometer);
        return accelerometer;
    }

    /** Three swings each way along one axis (0 x, 1 y, 2 z), the readings msApart apart. */
    static void shake(SensorManager sensors, Sensor accelerometer, int axis, long msApart) {
        // Sensor timestamps are in nanoseconds: each reading comes msApart × 1,000,000 ns after
        // the last, so 300 ms is 300,000,000 ns.
        long time = 1_000_000_000L;
        for (int i = 0; i < 6; i++) {
            float[] values = new float[3];
            // Even readings put +5 and odd ones −5 on the chosen axis, with the other two axes
            // staying 0.
            values[axis] = i % 2 == 0 ? 5f : -5f;
            time += msApart * 1_000_000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(values).setTimestamp(time).build());
        }
    }

    @Test
    public void theCodeHashIsTheMd5OfTheSeededRandoms() {
        // Pins the exact hash for 3:10, so any change in generateHashedCode shows up here.
        assertEquals("d80ff3d5b49999497bfd05b6513efc74", ClockLockActivity.generateHashedCode(3, 10));
    }

    @Test
    public void dragAnglesInEachQuarterBecomeTheStoredCodeThatOpensTheVault() {
        // Minutes 5 to 55 span angles 30° to 330° and hours 2 to 11 span 60° to 330°, so the drags
        // fall in each quarter of the face.
        int[][] codes = {{2, 5}, {3, 15}, {5, 20}, {7, 40}, {9, 50}, {11, 55}};
        for (int[] code : codes) {
            TimeClockActivity6 clock = lockWithCode(code[0], code[1]);
            // The second hand shows on the running clock and is hidden once the centre tap enters
            // setting mode.
            assertEquals(View.VISIBLE, clock.findViewById(R.id.clockSecondView).getVisibility());
            tapCentre(clock);
            assertEquals(View.GONE, clock.findViewById(R.id.clockSecondView).getVisibility());
            enterCode(clock, code[0], code[1]);
            assertEquals(code[0] + ":" + code[1], clock.hour + ":" + clock.minute);
            Intent vault = started(clock, MainActivity.class);
            assertNotNull(vault);
            // The vault intent carries the hour and minute that were entered.
            assertEquals(code[0], vault.getIntExtra("intent_cache_passcode1", -1));
            assertEquals(code[1], vault.getIntExtra("intent_cache_passcode2", -1));
            assertTrue(clock.isFinishing());
        }
    }
}
