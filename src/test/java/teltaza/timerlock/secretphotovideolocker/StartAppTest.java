/*
 * Drives the app's first start under Robolectric. It builds the launcher, follows the intent the
 * launcher starts to the clock lock screen, then follows that screen's started intents until one
 * names the password setup screen. Afterwards it prints the clock screen's visible view tree to
 * standard output and draws the decor view into a PNG under target, so each run leaves a text and
 * an image record of the first screen. Native graphics mode makes that drawing produce real
 * pixels.
 */
package teltaza.timerlock.secretphotovideolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import droid.timelock.timevault.TimeStartSetPasswordActivity;
import teltaza.timerlock.secretphotovideolocker.ui.LauncherActivity;

/** The start: the launcher opens the clock lock, which on a first run asks for the password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void launcherOpensTheClockLock() throws Exception {
        // setup() takes the activity through create, start and resume, so whatever the launcher
        // starts while coming up is already queued on its shadow.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher is expected to hand off to the clock lock and then finish itself.
        assertEquals(TimeClockActivity6.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // The clock is built with the launcher's intent, so it sees the same extras a real start
        // would pass it.
        Activity clock = Robolectric.buildActivity(TimeClockActivity6.class, next).setup().get();
        Intent firstRun = shadowOf(clock).getNextStartedActivity();
        // Intents without a component, such as an implicit permission request, are skipped. If the
        // queue runs out first, getNextStartedActivity returns null and the next getComponent call
        // throws, so the loop cannot spin forever.
        while (firstRun.getComponent() == null) { // the permission request comes first
            firstRun = shadowOf(clock).getNextStartedActivity();
        }
        assertEquals(TimeStartSetPasswordActivity.class.getName(), firstRun.getComponent().getClassName());

        // Layout has run during setup, so the decor view already has its measured size.
        View screen = clock.getWindow().getDecorView();
        System.out.println("Screen: " + clock.getClass().getSimpleName());
        print(screen, "  ");
        // Both sizes are clamped to at least 1 because createBitmap rejects a zero width or
        // height, which an unmeasured view would report.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Prints one line per visible view, indented two more spaces per level, with a TextView's text
     * in quotes. An invisible or gone view is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
