/*
 * Robolectric tests for the fake cover and the lock-screen backgrounds. `answerCover` drives the
 * `CoverTrialActivity` that a screen started for a result, then hands its result back. The tests
 * use it to check the settings screen's toasts, the shared `isFakeCover` preference, and how each
 * lock screen reacts to passing or failing the cover. The background tests write a small JPEG into
 * the files directory and pick it either from the themes grid or through a gallery pick and the
 * crop screen. They then check that `lock_bg.jpg` exists and that the PIN lock gets a background.
 * `setUp` makes AsyncTasks run inline so those writes finish before the assertions.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import teltaza.timerlock.secretphotovideolocker.R;

/** The fake cover and the lock backgrounds: how the lock screens look to whoever opens a locked app. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    /**
     * `isFakeCover` is the switch that the settings screen writes and the lock screens read in
     * these tests.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Runs the cover that activity asked for (request 131); a long press gets through, a tap on OK does not. */
    private static void answerCover(Activity activity, boolean getThrough) {
        // Takes the most recent start-for-result; a NullPointerException follows below if the
        // screen started nothing.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CoverTrialActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(131, asked.requestCode);
        // The cover is built from the very intent that was asked for, so it sees the same extras.
        Activity cover = Robolectric.buildActivity(CoverTrialActivity.class, asked.intent).setup().get();
        View ok = cover.findViewById(R.id.cover_ok);
        if (getThrough) {
            ok.performLongClick();
        } else {
            ok.performClick();
        }
        // Both the long press and the tap are expected to finish the cover; only the result code
        // differs.
        assertTrue(cover.isFinishing());
        // Hands the cover's code and data to the asking activity's `onActivityResult`, as the
        // framework would on return.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
    }

    @Test
    public void onlyACompletedTryTurnsItOnAndOffSaysSo() {
        CoverActivity settings = Robolectric.buildActivity(CoverActivity.class).setup().get();
        // `flIcon1` only opens the trial; the preference changes once the result comes back.
        settings.findViewById(R.id.flIcon1).performClick();
        answerCover(settings, false);
        assertEquals("Please complete action to apply cover.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isFakeCover", false));

        settings.findViewById(R.id.flIcon1).performClick();
        answerCover(settings, true);
        assertEquals("Fake Cover has been set", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("isFakeCover", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ivTick1).getVisibility());

        // Turning the cover off needs no trial: no `answerCover` call follows this click.
        settings.findViewById(R.id.flIcon0).performClick();
        assertEquals("Fake Cover Disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isFakeCover", true));
    }

    @Test
    public void aLockedAppShowsTheCoverFirst() {
        // `commit` writes synchronously, so the activity built next already reads the new value.
        prefs.edit().putBoolean("isFakeCover", true).commit();
        // The same intent is reused for the plain lock at the end of this test.
        Intent over = new Intent(RuntimeEnvironment.getApplication(), AppLockActivity.class);
        Activity pin = Robolectric.buildActivity(AppLockActivity.class, over).setup().get();
        answerCover(pin, false);
        // Failing the cover over the PIN lock closes it and sends the user to a home-category
        // screen.
        assertTrue(pin.isFinishing());
        assertTrue(shadowOf(pin).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        Activity touch = Robolectric.buildActivity(TouchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TouchActivity.class).putExtra("packName", "com.example.notes")).setup().get();
        answerCover(touch, true);
        assertFalse(touch.isFinishing());

        // A compare-mode pattern lock with `isFromLock` set. This is the third kind of lock screen
        // the cover is put in front of.
        Activity pattern = Robolectric.buildActivity(LockPatternActivity.class, new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
                null, RuntimeEnvironment.getApplication(), LockPatternActivity.class).putExtra("isFromLock", true)).setup().get();
        answerCover(pattern, true);
        assertFalse(pattern.isFinishing());

        // With the cover off, the lock shows at once.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        prefs.edit().putBoolean("isFakeCover", false).commit();
        Activity plain = Robolectric.buildActivity(AppLockActivity.class, over).setup().get();
        // The started-activity queue belongs to the whole application, which is why it was cleared
        // above. Null here means the plain lock started nothing, so there is no cover.
        assertEquals(null, shadowOf(plain).getNextStartedActivity());
    }

    private File filesDir;

    @Before
    public void setUp() {
        filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        // With this executor, AsyncTask background work runs synchronously on the calling thread
        // instead of being queued.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes a 30×60 JPEG at quality 90, creating the parent folders first because
     * `FileOutputStream` does not create them.
     */
    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void aPickedBackgroundIsSavedAndTheLockShowsIt() throws Exception {
        writeImage(new File(filesDir, "BackGround/saved.jpg"));
        Activity themes = Robolectric.buildActivity(BackGroundsActivity.class).setup().get();
        GridView grid = themes.findViewById(R.id.gridView1);
        assertEquals(3, grid.getAdapter().getCount()); // bg7.jpg, wallpaper1.png, saved.jpg
        assertEquals(View.VISIBLE, themes.findViewById(R.id.rlBtnGallery).getVisibility());
        // Clicks grid position 0 with no row view. The later checks need only the position.
        grid.performItemClick(null, 0, 0);
        // The choice finishes through posted main-thread work, so the looper is drained before
        // checking the file and toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(filesDir, "lock_bg.jpg").exists());
        assertEquals("Applock background changed", ShadowToast.getTextOfLatestToast());
        assertTrue(themes.isFinishing());

        // The PIN lock is built with no intent, yet it shows the saved `lock_bg.jpg` as its root
        // background.
        Activity pin = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        assertNotNull(pin.findViewById(R.id.pin_root).getBackground());
    }

    @Test
    public void aGalleryPictureGoesThroughTheCropScreen() throws Exception {
        File picture = new File(filesDir, "Pictures/beach.jpg");
        writeImage(picture);
        Activity themes = Robolectric.buildActivity(BackGroundsActivity.class).setup().get();
        themes.findViewById(R.id.rlBtnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Answers the gallery pick with a file URI for the picture written above.
        shadowOf(themes).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(CropBgActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen receives the picked file's path as a plain string extra, not as the URI.
        assertEquals(picture.getPath(), crop.intent.getStringExtra("path"));
        Activity cropper = Robolectric.buildActivity(CropBgActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_done).performClick();
        // `lock_bg.jpg` exists straight after the click, before any result reaches the themes
        // screen.
        assertTrue(new File(filesDir, "lock_bg.jpg").exists());
        // No result data is sent back; only the crop screen's result code is passed on.
        shadowOf(themes).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        assertEquals("Lock Background has been set", ShadowToast.getTextOfLatestToast());
        assertTrue(themes.isFinishing());

        // Opened from a lock screen, the gallery button is hidden.
        Activity fromLock = Robolectric.buildActivity(BackGroundsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BackGroundsActivity.class).putExtra("fromLock", true)).setup().get();
        assertEquals(View.GONE, fromLock.findViewById(R.id.rlBtnGallery).getVisibility());
    }
}
