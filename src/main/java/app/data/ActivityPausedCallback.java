/*
 * A lifecycle callback that, once dispatched, tells the owner's outer client listener that an
 * activity paused, passing the activity's id from ActivityHelper and this callback's key.
 */
package app.data;

import android.app.Activity;
import helper.ActivityHelper;

final class ActivityPausedCallback extends LifecycleClient.LifecycleCallback {
    private final LifecycleClient.LifecycleOwner owner;
    private final Activity activity;

    ActivityPausedCallback(LifecycleClient.LifecycleOwner owner, Activity activity) {
        // This qualified superclass call binds the inner LifecycleCallback to the owner's outer
        // client instance, which the call to listener in dispatch also goes through.
        owner.outer.super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    final void dispatch() {
        owner.outer.listener.onActivityPaused(ActivityHelper.getId(activity), key);
    }
}
