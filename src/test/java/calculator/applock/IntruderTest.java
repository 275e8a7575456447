package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.gallery.IntruderEntry;
import teltaza.timerlock.secretphotovideolocker.AppIntruderActivity;
import teltaza.timerlock.secretphotovideolocker.ExpandIntruderActivity;
import teltaza.timerlock.secretphotovideolocker.IntruderSettingActivity;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.TimeClockActivity6;

/** Intruder selfies: the touch lock photographs a wrong touch, the list shows it, one is kept or deleted. */
@RunWith(RobolectricTestRunner.class)
public class IntruderTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        AppIntruderActivity.instance = null;
        LockerUtils.isBusy = false;
    }

    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void touch(PaintView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void wrongTouchIsPhotographedListedKeptAndDeleted() {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = "com.example.notes";
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        prefs.edit().putBoolean("one2", true).putFloat("x1", 100).putFloat("y1", 100).putFloat("r1", 20).commit();
        MyAppLockService.currentPackage = "com.example.notes";

        // The touch lock over "Notes": a touch away from the point takes the photo.
        TouchActivity lock = Robolectric.buildActivity(TouchActivity.class,
                new Intent(app, TouchActivity.class).putExtra("packName", "com.example.notes")).setup().get();
        PaintView paint = lock.findViewById(R.id.touch_paint);
        final Camera.PictureCallback saver = paint.pictureCallback;
        final byte[] photo = jpeg();
        paint.pictureCallback = (data, camera) -> saver.onPictureTaken(photo, camera); // the device camera's JPEG
        touch(paint, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<IntruderEntry> saved = new IntruderLoader(app).loadIntruders();
        assertEquals(1, saved.size());
        assertTrue(prefs.getBoolean("isNew", false));
        assertFalse(lock.isFinishing());

        // The list shows it (under its header, as it is new) with its time and app.
        AppIntruderActivity list = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        assertFalse(prefs.getBoolean("isNew", true));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows.getAdapter().getItemCount());
        TextView title = rows.getChildAt(1).findViewById(R.id.tvTitle);
        assertEquals("This guy is trying to break in your Notes security. we catch him.", title.getText().toString());
        rows.getChildAt(1).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(ExpandIntruderActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(0, view.getIntExtra("pos", -1));

        // Kept in the vault.
        LockerUtils.createLockerDirectories(app);
        Activity one = Robolectric.buildActivity(ExpandIntruderActivity.class, view).setup().get();
        one.findViewById(R.id.lockiv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        assertEquals("Photo copied to locker", ShadowToast.getTextOfLatestToast());
        File shot = new File(view.getStringExtra("path"));
        assertTrue(new File(app.getFilesDir(), "locker1762/IntruderSelfie/" + shot.getName()).exists());

        // Deleted: record, file and row go.
        one.findViewById(R.id.deleteiv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        assertTrue(one.isFinishing());
        assertTrue(new IntruderLoader(app).loadIntruders().isEmpty());
        assertFalse(shot.exists());
        assertEquals(0, rows.getAdapter().getItemCount());

        // The settings of the list.
        list.findViewById(R.id.setting).performClick();
        assertEquals(IntruderSettingActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClockLocksPhotoJoinsTheList() throws Exception {
        TimeClockActivity6 clock = Robolectric.buildActivity(TimeClockActivity6.class).setup().get();
        clock.onPictureTaken(jpeg()); // as the camera controller hands it over after a lockout
        for (int i = 0; i < 100 && new IntruderLoader(app).loadIntruders().isEmpty(); i++) {
            Thread.sleep(20);
        }
        AppIntruderActivity list = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = rows.getChildAt(1).findViewById(R.id.tvTitle);
        assertEquals("This guy is trying to break in your Clock Vault security. we catch him.", title.getText().toString());
    }
}
