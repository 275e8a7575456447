package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import teltaza.timerlock.secretphotovideolocker.R;

/** The fake cover: tried before it is turned on, then shown before the lock of a locked app. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Runs the cover that activity asked for (request 131); a long press gets through, a tap on OK does not. */
    private static void answerCover(Activity activity, boolean getThrough) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CoverTrialActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(131, asked.requestCode);
        Activity cover = Robolectric.buildActivity(CoverTrialActivity.class, asked.intent).setup().get();
        View ok = cover.findViewById(R.id.cover_ok);
        if (getThrough) {
            ok.performLongClick();
        } else {
            ok.performClick();
        }
        assertTrue(cover.isFinishing());
        shadowOf(activity).receiveResult(asked.intent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
    }

    @Test
    public void onlyACompletedTryTurnsItOnAndOffSaysSo() {
        CoverActivity settings = Robolectric.buildActivity(CoverActivity.class).setup().get();
        settings.findViewById(R.id.flIcon1).performClick();
        answerCover(settings, false);
        assertEquals("Please complete action to apply cover.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isFakeCover", false));

        settings.findViewById(R.id.flIcon1).performClick();
        answerCover(settings, true);
        assertEquals("Fake Cover has been set", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("isFakeCover", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ivTick1).getVisibility());

        settings.findViewById(R.id.flIcon0).performClick();
        assertEquals("Fake Cover Disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isFakeCover", true));
    }

    @Test
    public void aLockedAppShowsTheCoverFirst() {
        prefs.edit().putBoolean("isFakeCover", true).commit();
        Intent over = new Intent(RuntimeEnvironment.getApplication(), AppLockActivity.class);
        Activity pin = Robolectric.buildActivity(AppLockActivity.class, over).setup().get();
        answerCover(pin, false);
        assertTrue(pin.isFinishing());
        assertTrue(shadowOf(pin).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        Activity touch = Robolectric.buildActivity(TouchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TouchActivity.class).putExtra("packName", "com.example.notes")).setup().get();
        answerCover(touch, true);
        assertFalse(touch.isFinishing());

        // With the cover off, the lock shows at once.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        prefs.edit().putBoolean("isFakeCover", false).commit();
        Activity plain = Robolectric.buildActivity(AppLockActivity.class, over).setup().get();
        assertEquals(null, shadowOf(plain).getNextStartedActivity());
    }
}
