/*
 * LifecycleOwner takes Application activity events and acts only on pause and stop, building a
 * callback object for each and running its dispatch() straight away. LifecycleCallback is an inner
 * class, so each instance belongs to a LifecycleClient and its listener, and its key is taken the
 * moment the object is built.
 */
package app.data;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

// Forwards activity pauses and stops to a listener.
final class LifecycleClient {
    final Listener listener;

    LifecycleClient(Listener listener) {
        this.listener = listener;
    }

    interface Listener {
        void onActivityPaused(int activityId, long key);

        void onActivityStopped(int activityId, long key);
    }

    abstract class LifecycleCallback {
        // When the callback was made (elapsed realtime).
        final long key = SystemClock.elapsedRealtime();

        /**
         * Runs the work of one event; the key is already fixed when this is called.
         */
        abstract void dispatch();
    }

    // Registered with the Application, it turns pauses and stops into callbacks.
    static final class LifecycleOwner implements Application.ActivityLifecycleCallbacks {
        final LifecycleClient outer;

        LifecycleOwner(LifecycleClient outer) {
            this.outer = outer;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            new ActivityPausedCallback(this, activity).dispatch();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            new ActivityStoppedCallback(this, activity).dispatch();
        }

        /**
         * Creation, start, resume, save-state and destroy events are not forwarded.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
