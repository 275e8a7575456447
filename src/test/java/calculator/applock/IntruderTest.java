/*
 * Robolectric tests for intruder photos. `touchLock` registers a front camera, marks "Notes" as
 * the current package, and builds the touch lock. It then wraps the lock's picture callback so
 * every capture saves the fixed bytes from `jpeg()`. `touch` then feeds `ACTION_DOWN` events into
 * that lock. The tests read the saved records through `IntruderLoader`, open `AppIntruderActivity`
 * and `ExpandIntruderActivity` to keep or delete a photo, and check the rows, files and toasts.
 * Several static fields carry state between the pieces, and between tests. `tearDown` clears
 * `AppIntruderActivity.instance` and `LockerUtils.isBusy`, and `setUp` makes AsyncTasks run
 * inline.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.IntruderEntry;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import teltaza.timerlock.secretphotovideolocker.AppIntruderActivity;
import teltaza.timerlock.secretphotovideolocker.ExpandIntruderActivity;
import teltaza.timerlock.secretphotovideolocker.IntruderSettingActivity;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.SettingsTest;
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
        // Static fields can outlive a test inside the same sandbox, so these two are reset after
        // each one.
        AppIntruderActivity.instance = null;
        LockerUtils.isBusy = false;
    }

    /**
     * An 8×6 JPEG at quality 90; real encoded bytes, so a later decode of the "photo" succeeds.
     */
    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void touch(PaintView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Goes through `dispatchTouchEvent`, the view's normal touch path, unlike the base class's
        // `tap`, which calls `onTouch` directly.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** The touch lock over "Notes" with the front camera, which hands over the photo {@link #jpeg()}. */
    private PaintView touchLock() {
        // Camera 0 is registered as front-facing, so the lock finds a front camera to take the
        // photo with.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        MyAppLockService.currentPackage = "com.example.notes";
        PaintView paint = Robolectric.buildActivity(TouchActivity.class,
                new Intent(app, TouchActivity.class).putExtra("packName", "com.example.notes")).setup().get()
                .findViewById(R.id.touch_paint);
        // The activity's own callback is kept and called with `jpeg()` in place of whatever data
        // the shadow camera supplies, so every saved photo has known content.
        final Camera.PictureCallback saver = paint.pictureCallback;
        final byte[] photo = jpeg();
        paint.pictureCallback = (data, camera) -> saver.onPictureTaken(photo, camera);
        return paint;
    }

    @Test
    public void wrongTouchIsPhotographedListedKeptAndDeleted() {
        // Installing "Notes" lets its label appear in the list row's title.
        shadowOf(app.getPackageManager()).installPackage(SettingsTest.app("com.example.notes", "Notes"));
        // Stores one point at (100, 100) with `r1` at 20. The touch at (400, 400) below lies about
        // 424 away from that point.
        prefs.edit().putBoolean("one2", true).putFloat("x1", 100).putFloat("y1", 100).putFloat("r1", 20).commit();

        // The touch lock over "Notes": a touch away from the point takes the photo.
        PaintView paint = touchLock();
        touch(paint, 400, 400);
        // The save completes through posted work, so the looper is drained before loading the
        // records.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<IntruderEntry> saved = new IntruderLoader(app).loadIntruders();
        assertEquals(1, saved.size());
        assertTrue(prefs.getBoolean("isNew", false));
        // A wrong touch records a photo but leaves the lock screen open.
        assertFalse(((Activity) paint.getContext()).isFinishing());

        // The list shows it (under its header, as it is new) with its app.
        AppIntruderActivity list = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        // Opening the list clears the `isNew` mark that the save set.
        assertFalse(prefs.getBoolean("isNew", true));
        RecyclerView rows = rows(list);
        // Three items: the header shown for a new entry, the one row, and a footer.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(title("Notes"), title(rows, 1));
        rows.getChildAt(1).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(ExpandIntruderActivity.class.getName(), view.getComponent().getClassName());
        // `pos` indexes the records, not the adapter: the first row (adapter position 1) sends 0.
        assertEquals(0, view.getIntExtra("pos", -1));

        // Kept in the vault.
        LockerUtils.createLockerDirectories(app);
        Activity one = Robolectric.buildActivity(ExpandIntruderActivity.class, view).setup().get();
        one.findViewById(R.id.lockiv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        assertEquals("Photo copied to locker", ShadowToast.getTextOfLatestToast());
        File shot = new File(view.getStringExtra("path"));
        // The kept copy keeps the shot's file name inside the locker's `IntruderSelfie` folder.
        assertTrue(new File(app.getFilesDir(), "locker1762/IntruderSelfie/" + shot.getName()).exists());

        // Deleted: record, file and row go.
        one.findViewById(R.id.deleteiv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        assertTrue(one.isFinishing());
        assertTrue(new IntruderLoader(app).loadIntruders().isEmpty());
        assertFalse(shot.exists());
        // The list fetched earlier already shows 0 items, header included, without being rebuilt
        // after the delete.
        assertEquals(0, rows.getAdapter().getItemCount());

        // The settings of the list.
        list.findViewById(R.id.setting).performClick();
        assertEquals(IntruderSettingActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aThreePointGuessThatMissesTheSecondPointIsPhotographedAndTheRightThreeUnlock() {
        MyAppLockService.lockedPackages = null; // the polling service has not run (accessibility detection)
        // Three points stored: (100, 100), (300, 300) and (500, 500).
        prefs.edit().putBoolean("three2", true).putFloat("x1", 100).putFloat("y1", 100)
                .putFloat("x2", 300).putFloat("y2", 300).putFloat("x3", 500).putFloat("y3", 500).commit();
        PaintView paint = touchLock();
        touch(paint, 100, 100);
        touch(paint, 400, 400);
        touch(paint, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        // One wrong guess gives one record.
        assertEquals(1, new IntruderLoader(app).loadIntruders().size());

        paint = touchLock(); // the lock again: right, right, then a miss on the third
        touch(paint, 100, 100);
        touch(paint, 300, 300);
        touch(paint, 400, 400);
        touch(paint, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        // The second wrong guess adds exactly one more record, bringing the count to 2.
        assertEquals(2, new IntruderLoader(app).loadIntruders().size());

        // On the same lock, the three right points in order unlock it and it finishes.
        touch(paint, 100, 100);
        touch(paint, 300, 300);
        touch(paint, 500, 500);
        assertTrue(((Activity) paint.getContext()).isFinishing());
    }

    /** Runs {@link #before} once, at the next decode of a photo. */
    @Implements(BitmapFactory.class)
    public static class DecodeHook extends ShadowBitmapFactory {
        /**
         * Read and cleared by `decodeByteArray`, so each assignment fires at most once.
         */
        static Runnable before;

        /**
         * Runs the hook and clears it before decoding, then hands the call to Robolectric's own
         * `BitmapFactory` shadow.
         */
        @Implementation
        protected static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options options) {
            if (before != null) {
                before.run();
                before = null;
            }
            return ShadowBitmapFactory.decodeByteArray(data, offset, length, options);
        }
    }

    @Test
    @Config(shadows = DecodeHook.class)
    public void aPhotoWhoseFileCouldNotBeMadeAtFirstIsSavedOnTheRetry() throws Exception {
        // Only the `x1`/`y1` point is set; the touch at (400, 400) is still a miss.
        prefs.edit().putBoolean("one2", true).putFloat("x1", 100).putFloat("y1", 100).commit();
        PaintView paint = touchLock();
        final File vault = new File(app.getFilesDir(), "selfieVault");
        assertTrue(vault.createNewFile()); // a file where the folder belongs, until the retry
        // At the next photo decode, the hook swaps the plain file for a folder, so a later write
        // into `selfieVault` can succeed. A failing swap throws inside the decode.
        DecodeHook.before = () -> assertTrue(vault.delete() && vault.mkdirs());
        touch(paint, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new IntruderLoader(app).loadIntruders().size());
        // The file in the folder holds the photo's bytes, not an empty placeholder.
        assertTrue(vault.listFiles()[0].length() > 0);
    }

    @Test
    public void theClockLocksPhotoJoinsTheList() throws Exception {
        TimeClockActivity6 clock = Robolectric.buildActivity(TimeClockActivity6.class).setup().get();
        clock.onPictureTaken(jpeg()); // as the camera controller hands it over after a lockout
        // The saver thread records the photo, then sets the new-intruder mark last.
        for (int i = 0; i < 500 && !prefs.getBoolean("isNew", false); i++) {
            // Waits at most 500 × 20 ms, or 10 seconds, then goes on even if the mark never
            // appears.
            Thread.sleep(20);
        }
        RecyclerView rows = rows(Robolectric.buildActivity(AppIntruderActivity.class).setup().get());
        // The clock's photo is listed under the name "Clock Vault".
        assertEquals(title("Clock Vault"), title(rows, 1));
    }

    private static RecyclerView rows(AppIntruderActivity list) {
        // Drains posted work first, so the adapter is filled and its rows are laid out before the
        // caller looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewById(R.id.recyclerview);
    }

    private static String title(RecyclerView rows, int child) {
        // `child` counts laid-out children; while a header is shown, child 0 is that header and
        // child 1 the first record.
        return title(rows.getChildAt(child));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static String title(String app) {
        // The exact title text a row must show for the given app name.
        return "This guy is trying to break in your " + app + " security. we catch him.";
    }

    @Test
    public void newestFirstDeleteByPathAndTheEmptyList() {
        IntruderLoader loader = new IntruderLoader(app);
        loader.addIntruder("/x/1.jpg", "t1", "Mail");
        loader.addIntruder("/x/2.jpg", "t2", "Chat");
        loader.addIntruder("/x/3.jpg", "t3", "Maps");
        // Deleting by path leaves "Mail" and "Maps".
        loader.deleteByPath("/x/2.jpg");

        // New, so under the header, newest on top; removing the last shows the empty view alone.
        prefs.edit().putBoolean("isNew", true).commit();
        AppIntruderActivity list = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        RecyclerView rows = rows(list);
        // Four items: the header, the two records, and the footer.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.llDemo).getVisibility());
        // Newest first: "Maps", added last, is the first row.
        assertEquals(title("Maps"), title(rows, 1));
        // Index 0 is the newest record, "Maps", leaving "Mail" on top.
        list.removeIntruder(0);
        assertEquals(title("Mail"), title(rows(list), 1));
        list.removeIntruder(0);
        // With no records left, the adapter drops the header and footer too, and the empty view
        // `llDemo` appears.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llDemo).getVisibility());
    }

    @Test
    public void afterADeleteTheListBindsItsRowsAndTheRateFooter() {
        IntruderLoader loader = new IntruderLoader(app);
        loader.addIntruder("/x/1.jpg", "t1", "Mail");
        loader.addIntruder("/x/2.jpg", "t2", "Chat");
        prefs.edit().putBoolean("isNew", true).commit();
        AppIntruderActivity list = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        // Child 1 is the newest record, "Chat", which the delete below removes.
        rows(list).getChildAt(1).performClick();
        Activity one = Robolectric.buildActivity(ExpandIntruderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        one.findViewById(R.id.deleteiv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();

        // Back on the list, scrolled to its end: the one left (no rate views in it), then the rate footer.
        rows(list).scrollToPosition(2);
        RecyclerView rows = rows(list);
        assertEquals(title("Mail"), title(rows.findViewHolderForAdapterPosition(1).itemView));
        // The record row has no `button1`; only the footer carries it.
        assertNull(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button1));
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.button1).performClick();
        // The footer's button starts an `ACTION_VIEW` intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aDeleteWithNoListScreenStillDeletes() throws Exception {
        File shot = new File(app.getFilesDir(), "1.jpg");
        assertTrue(shot.createNewFile());
        new IntruderLoader(app).addIntruder(shot.getPath(), "t1", "Mail");
        AppIntruderActivity.instance = null; // the list screen was reclaimed
        // The extras match the stored record (path, time and app name), so the delete can find it
        // even with no list screen to update.
        Activity one = Robolectric.buildActivity(ExpandIntruderActivity.class, new Intent(app, ExpandIntruderActivity.class)
                .putExtra("path", shot.getPath()).putExtra("time", "t1").putExtra("appName", "Mail")).setup().get();
        one.findViewById(R.id.deleteiv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        assertTrue(one.isFinishing());
        assertFalse(shot.exists());
        assertTrue(new IntruderLoader(app).loadIntruders().isEmpty());
    }

    @Test
    public void eachColourCircleKeepsItsColourAndOnlyThePickedOneIsMarked() {
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        // The picked index is static shared state; it is set to -1 again at the end of this test.
        LockerUtils.selectedColorIndex = 1;
        ColorCircleAdapter adapter = new ColorCircleAdapter(app, colours);
        ViewGroup[] cells = new ViewGroup[3];
        for (int i = 0; i < 3; i++) {
            // A null `convertView` makes the adapter build each cell fresh.
            cells[i] = (ViewGroup) adapter.getView(i, null, null);
        }
        for (int i = 0; i < 3; i++) {
            // Child 0's background carries the circle's colour; child 1 is the mark, visible only
            // on the picked cell.
            GradientDrawable circle = (GradientDrawable) cells[i].getChildAt(0).getBackground();
            assertEquals(colours[i], circle.getColor().getDefaultColor());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, cells[i].getChildAt(1).getVisibility());
        }
        LockerUtils.selectedColorIndex = -1;
    }
}
