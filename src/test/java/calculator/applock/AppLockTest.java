package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import teltaza.timerlock.secretphotovideolocker.ResetActivity;

/** The app lock as a user runs it: choosing apps, detection, the lock screens, the radios, the settings. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    static final String APP = "com.example.chat", HOME = "com.example.home";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ComponentName home = new ComponentName(HOME, HOME + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /** An app comes to the front, as the usage stats report it. */
    void bringToFront(String packageName) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                        .setTimeStamp(System.currentTimeMillis() - 5)
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The pattern 0-1-2-4 saved through the create screen. */
    void createPattern() {
        LockPatternActivity create = Robolectric.buildActivity(LockPatternActivity.class,
                new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, app, LockPatternActivity.class)).setup().get();
        create.onPatternDrawn("0124");
        create.onPatternDrawn("0124");
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }

    @Test
    public void pollingLocksWithThePatternAndTheRightOneUnlocksUntilHome() {
        createPattern();
        prefs.edit().putBoolean("isPattern", true).commit();
        new AppLockStore(app).setLockState(APP, 1);
        ServiceController<MyAppLockService> controller = Robolectric.buildService(MyAppLockService.class).create();
        MyAppLockService service = controller.get();
        service.monitorTimer.cancel(); // the polls are run here by hand

        bringToFront(APP);
        service.monitorTask.run();
        Intent lock = nextStarted();
        assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        assertEquals(APP, lock.getStringExtra("packName"));

        LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, lock).setup().get();
        screen.onPatternDrawn("0125");
        assertFalse(screen.isFinishing());
        screen.onPatternDrawn("0124");
        assertTrue(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyAppLockService.lockedPackages.contains(APP));

        bringToFront(APP);
        service.monitorTask.run();
        assertNull(nextStarted());
        bringToFront(HOME);
        service.monitorTask.run();
        assertTrue(MyAppLockService.lockedPackages.contains(APP));
    }
}
