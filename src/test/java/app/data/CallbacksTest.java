/*
 * A Robolectric test that a LifecycleClient, registered for application lifecycle callbacks
 * through its LifecycleOwner wrapper, passes pause and stop on to its Listener. Each event must
 * carry the id from ActivityHelper.getId and a key equal to SystemClock.elapsedRealtime.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;

import helper.ActivityHelper;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    @Test
    public void pauseAndStopReachTheListenerWithIdAndKey() {
        List<String> events = new ArrayList<>();
        LifecycleClient client = new LifecycleClient(new LifecycleClient.Listener() {
            @Override
            public void onActivityPaused(int activityId, long key) {
                events.add("paused " + activityId + " " + key);
            }

            @Override
            public void onActivityStopped(int activityId, long key) {
                events.add("stopped " + activityId + " " + key);
            }
        });
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // Registration comes after setup, so only the pause and stop driven below reach the
        // listener.
        activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleClient.LifecycleOwner(client));
        controller.pause().stop();
        // The key is read after the callbacks, so the test relies on the clock reading the same as
        // it did during both events.
        String suffix = ActivityHelper.getId(activity) + " " + SystemClock.elapsedRealtime();
        // The list comparison also fixes the order: paused before stopped.
        assertEquals(List.of("paused " + suffix, "stopped " + suffix), events);
    }
}
