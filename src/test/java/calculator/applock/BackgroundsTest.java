package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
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

/** Lock backgrounds: bundled and saved ones in a grid, or a gallery picture through the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundsTest {
    private File filesDir;

    @Before
    public void setUp() {
        filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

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
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(filesDir, "lock_bg.jpg").exists());
        assertEquals("Applock background changed", ShadowToast.getTextOfLatestToast());
        assertTrue(themes.isFinishing());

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
        shadowOf(themes).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(CropBgActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.intent.getStringExtra("path"));
        Activity cropper = Robolectric.buildActivity(CropBgActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_done).performClick();
        assertTrue(new File(filesDir, "lock_bg.jpg").exists());
        shadowOf(themes).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        assertEquals("Lock Background has been set", ShadowToast.getTextOfLatestToast());
        assertTrue(themes.isFinishing());

        // Opened from a lock screen, the gallery button is hidden.
        Activity fromLock = Robolectric.buildActivity(BackGroundsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BackGroundsActivity.class).putExtra("fromLock", true)).setup().get();
        assertEquals(View.GONE, fromLock.findViewById(R.id.rlBtnGallery).getVisibility());
    }
}
