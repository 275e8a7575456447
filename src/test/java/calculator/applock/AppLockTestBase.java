/*
 * Shared setup and helpers for the app-lock tests. `setUp` runs before each test. It takes the
 * test application and its default preferences, then registers a launcher activity for `HOME` with
 * a MAIN/HOME/DEFAULT filter, so the package manager can resolve a home screen. The helpers act
 * through Robolectric shadows: they push usage events, drain the main looper, click dialog and
 * keypad views, read the next started intent, and save a pattern through the create screen.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import teltaza.timerlock.secretphotovideolocker.R;

/** What the app-lock tests share: a home screen to return to, apps brought to the front, the screens' keys. */
abstract class AppLockTestBase {
    static final String APP = "com.example.chat", HOME = "com.example.home";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Registering the activity alone is not enough: without the filter added below, an
        // `ACTION_MAIN` intent with `CATEGORY_HOME` resolves to nothing.
        ComponentName home = new ComponentName(HOME, HOME + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /** An app comes to the front, as the usage stats report it. */
    void bringToFront(String packageName) {
        // The event is stamped 5 ms before the current time, so a usage query whose window ends
        // now still contains it.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                        .setTimeStamp(System.currentTimeMillis() - 5)
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    void idle() {
        // Robolectric's paused main looper runs posted work only when it is idled, so tests call
        // this after anything that posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the dialog showing now. */
    static void clickInDialog(int id) {
        // Fails with a NullPointerException if no dialog has been shown or the dialog has no view
        // with this id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /**
     * Calls `onTouch` directly with a single `ACTION_DOWN` at (x, y), skipping normal dispatch.
     * The view must be a `PaintView`, or the cast throws.
     */
    static void tap(View view, float x, float y) {
        ((PaintView) view).onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Types digits on the PIN lock's keypad. */
    static void typePin(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            // Each char is boxed to a `Character` and matched by `equals` against the key tags, so
            // every digit in `digits` needs a key tagged with that same character.
            pin.findViewById(R.id.pin_keypad).findViewWithTag(c).performClick();
        }
    }

    Intent nextStarted() {
        // Pops the next queued start and returns null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The pattern 0-1-2-4 saved through the create screen. */
    void createPattern() {
        LockPatternActivity create = Robolectric.buildActivity(LockPatternActivity.class,
                new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, app, LockPatternActivity.class)).setup().get();
        // The same sequence "0124" is drawn twice, and only then is `RESULT_OK` expected.
        create.onPatternDrawn("0124");
        create.onPatternDrawn("0124");
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }
}
