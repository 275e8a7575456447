/*
 * Runs a 60-second countdown that advances only while the activity is resumed. start arms it,
 * resume posts the timer on the main looper for the time left, pause removes that post and
 * subtracts the time spent, and run sets the time left to zero and calls the callback's onFinish.
 */
package droid.timelock.timevault;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

/** Counts down the capture time of an activity while it is resumed. */
public class CountdownTimer implements Runnable {

    static final long DURATION_MS = 60000L;

    private final Handler handler;
    private CacheBase callback;
    private long remaining;
    /**
     * An uptime of -1 means no post is pending.
     */
    private long resumedAt = -1;

    public CountdownTimer(Activity activity) {
        handler = new Handler(activity.getMainLooper());
    }

    /** Arms the countdown; it runs from the next resume(). */
    public void start(CacheBase callback) {
        this.callback = callback;
        remaining = DURATION_MS;
    }

    public void resume() {
        // The check on resumedAt stops a second resume from posting the timer twice.
        if (callback != null && remaining > 0 && resumedAt < 0) {
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(this, remaining);
        }
    }

    public void pause() {
        if (resumedAt >= 0) {
            handler.removeCallbacks(this);
            // Resumed at uptime 1000 and paused at 21000 with 60000 left, 40000 remains.
            remaining -= SystemClock.uptimeMillis() - resumedAt;
            resumedAt = -1;
        }
    }

    @Override
    public void run() {
        // With nothing left, a later resume posts nothing, so onFinish runs only once for each
        // start.
        remaining = 0;
        resumedAt = -1;
        callback.onFinish();
    }
}
